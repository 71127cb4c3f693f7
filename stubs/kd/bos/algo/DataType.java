// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo;

public class DataType {
	public static final DataType StringType = new DataType();
	public static final DataType IntegerType = new DataType();
	public static final DataType LongType = new DataType();

	private DataType() {
	}

	/** The value as a column of this type holds it: "123" in a LongType column becomes 123L. */
	Object convert(Object value) {
		if (value == null || this == StringType) {
			return value == null ? null : String.valueOf(value);
		}
		long number = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
		return this == IntegerType ? (Object) Math.toIntExact(number) : (Object) number;
	}
}
