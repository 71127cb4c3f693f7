// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo;

public class Row {
	private final DataSet dataSet;
	private final Object[] values;

	Row(DataSet dataSet, Object[] values) {
		this.dataSet = dataSet;
		this.values = values;
	}

	public Object get(int index) {
		return values[index];
	}

	public String getString(String field) {
		Object value = values[dataSet.index(field)];
		return value == null ? null : String.valueOf(value);
	}

	public Long getLong(String field) {
		Object value = values[dataSet.index(field)];
		return value == null ? null
				: value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
	}
}
