// Stand-in for the platform.
package kd.bos.print.core.data.field;

public class ImageField extends Field {
	public ImageField(String path) {
		super(path);
	}
}
