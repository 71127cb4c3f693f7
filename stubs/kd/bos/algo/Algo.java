// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.input.CollectionInput;

public class Algo {
	public static Algo create(String algoKey) {
		return new Algo();
	}

	/** The rows of all inputs, in the columns of the first; a value not of its column's type fails. */
	public DataSet createDataSet(Input[] inputs) {
		Field[] fields = ((CollectionInput) inputs[0]).getRowMeta().getFields();
		List<Object[]> rows = new ArrayList<>();
		for (Input input : inputs) {
			for (Object[] row : ((CollectionInput) input).getRows()) {
				for (int i = 0; i < fields.length; i++) {
					if (row[i] != null && !row[i].equals(fields[i].getDataType().convert(row[i]))) {
						throw new IllegalArgumentException(fields[i].getName() + " can't hold " + row[i].getClass().getSimpleName());
					}
				}
				rows.add(row);
			}
		}
		return new DataSet(fields, rows);
	}

	public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
		return new DataSetBuilder(rowMeta);
	}
}
