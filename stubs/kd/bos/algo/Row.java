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
		return (String) DataType.StringType.convert(values[dataSet.index(field)]);
	}

	public Integer getInteger(String field) {
		return (Integer) DataType.IntegerType.convert(values[dataSet.index(field)]);
	}

	public Long getLong(String field) {
		return (Long) DataType.LongType.convert(values[dataSet.index(field)]);
	}
}
