// Stand-in for the platform.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isBlank(String text) {
		return text == null || text.isBlank();
	}
}
