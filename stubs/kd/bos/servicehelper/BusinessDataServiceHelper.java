// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	/** The first record of the entity that all non-null filters match, or null. */
	public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
		return QueryServiceHelper.STORE.getOrDefault(entityName, List.of()).stream()
				.filter(record -> Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(record)))
				.findFirst().orElse(null);
	}

	public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
		return loadSingle(entityName, selectProperties, new QFilter[] { new QFilter("id", "=", pk) });
	}
}
