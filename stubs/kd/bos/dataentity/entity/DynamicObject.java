// Stand-in for the platform.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class DynamicObject extends HashMap<String, Object> {
	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public Boolean getBoolean(String name) {
		return (Boolean) get(name);
	}
}
