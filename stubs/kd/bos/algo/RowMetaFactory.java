// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo;

public class RowMetaFactory {
	public static RowMeta createRowMeta(String[] names, DataType[] dataTypes) {
		Field[] fields = new Field[names.length];
		for (int i = 0; i < names.length; i++) {
			fields[i] = new Field(names[i], dataTypes[i]);
		}
		return new RowMeta(fields);
	}
}
