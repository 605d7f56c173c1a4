// Stand-in for the platform: an in-memory table per entity.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	private static final Map<String, DynamicObjectCollection> TABLES = new HashMap<>();

	public static DynamicObjectCollection table(String entity) {
		return TABLES.computeIfAbsent(entity, name -> new DynamicObjectCollection());
	}

	/**
	 * Ignores fields and returns the stored rows themselves, whereas platform queries read only
	 * the selected fields.
	 */
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
		return table(entity).stream().filter(row -> Arrays.stream(filters).allMatch(f -> f.test(row)))
				.collect(Collectors.toCollection(DynamicObjectCollection::new));
	}

	public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
		return query(entity, fields, filters).stream().findFirst().orElse(null);
	}
}
