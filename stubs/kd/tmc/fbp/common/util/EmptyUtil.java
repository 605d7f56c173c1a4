// Stand-in for the maker's other module.
package kd.tmc.fbp.common.util;

public class EmptyUtil {
	public static boolean isEmpty(Object value) {
		return value == null || "".equals(value);
	}

	public static boolean isNoEmpty(String value) {
		return !isEmpty(value);
	}
}
