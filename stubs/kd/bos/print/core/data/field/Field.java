// Stand-in for the platform.
package kd.bos.print.core.data.field;

public class Field {
	private final Object value;

	public Field(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
