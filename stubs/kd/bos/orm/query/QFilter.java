// Stand-in for the platform: only "=" is used.
package kd.bos.orm.query;

import java.util.Map;
import java.util.Objects;

public class QFilter {
	private final String property;
	private final Object value;

	/**
	 * cp is ignored here, so every filter tests equality; the platform's QFilter applies it.
	 */
	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.value = value;
	}

	public QFilter[] toArray() {
		return new QFilter[]{this};
	}

	public boolean test(Map<String, Object> row) {
		return Objects.equals(row.get(property), value);
	}
}
