// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo;

public class Field {
	private final String name;
	private final DataType dataType;

	/** A null dataType leaves the column's values as they come. */
	public Field(String name, DataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public DataType getDataType() {
		return dataType;
	}
}
