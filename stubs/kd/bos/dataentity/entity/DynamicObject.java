// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * A record held in memory: a Map value is a referenced record (id, number, name, ...), a List of
 * Maps an entry collection. A path "a.b" reads through referenced records; a path that ends on a
 * referenced record gives its id. A property the record lacks reads as null.
 */
public class DynamicObject {
	private final Map<String, Object> values;

	public DynamicObject(Map<String, Object> values) {
		this.values = values;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public Object get(String path) {
		Object value = values;
		for (String name : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(name);
		}
		// A path that ends on a reference gives its id here; the platform gives that record.
		return value instanceof Map ? ((Map<?, ?>) value).get("id") : value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : String.valueOf(value);
	}

	public long getLong(String path) {
		Object value = get(path);
		return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public Object getPkValue() {
		return get("id");
	}
}
