// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.input.CollectionInput;

public class Algo {
	public static Algo create(String algoKey) {
		return new Algo();
	}

	/** The rows of all inputs, in the columns of the first. */
	public DataSet createDataSet(Input[] inputs) {
		List<Object[]> rows = new ArrayList<>();
		for (Input input : inputs) {
			rows.addAll(((CollectionInput) input).getRows());
		}
		return new DataSet(((CollectionInput) inputs[0]).getRowMeta().getFields(), rows);
	}

	public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
		return new DataSetBuilder(rowMeta);
	}
}
