// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;

/** A left join: every left row stays, with nulls in the right columns where no right row matches. */
public class JoinDataSet {
	private final DataSet left;
	private final DataSet right;
	private String leftKey;
	private String rightKey;
	private final List<Field> selected = new ArrayList<>();
	/** For each selected column, its index in the left row followed by the right row. */
	private final List<Integer> sources = new ArrayList<>();

	JoinDataSet(DataSet left, DataSet right) {
		this.left = left;
		this.right = right;
	}

	public JoinDataSet on(String leftField, String rightField) {
		leftKey = leftField;
		rightKey = rightField;
		return this;
	}

	/** Each item is "name" or "name as alias", read from the left side when it has the name, else from the right. */
	public JoinDataSet select(String[] fields) {
		for (String item : fields) {
			String name = item.trim().split("\\s+as\\s+")[0];
			boolean onLeft = Arrays.stream(left.fields).anyMatch(field -> field.getName().equals(name));
			take(onLeft ? left : right, onLeft ? 0 : left.fields.length, item);
		}
		return this;
	}

	public JoinDataSet select(String[] leftFields, String[] rightFields) {
		for (String item : leftFields) {
			take(left, 0, item);
		}
		for (String item : rightFields) {
			take(right, left.fields.length, item);
		}
		return this;
	}

	private void take(DataSet side, int offset, String item) {
		String[] parts = item.trim().split("\\s+as\\s+");
		int column = side.index(parts[0]);
		sources.add(offset + column);
		selected.add(new Field(parts[parts.length - 1], side.fields[column].getDataType()));
	}

	public DataSet finish() {
		int leftColumn = left.index(leftKey);
		int rightColumn = right.index(rightKey);
		List<Object[]> rows = new ArrayList<>();
		for (Object[] leftRow : left.rows) {
			List<Object[]> matches = right.rows.stream().filter(rightRow -> leftRow[leftColumn] != null
					&& rightRow[rightColumn] != null && QFilter.compare(leftRow[leftColumn], rightRow[rightColumn]) == 0)
					.collect(Collectors.toList());
			if (matches.isEmpty()) {
				matches = Collections.singletonList(new Object[right.fields.length]);
			}
			for (Object[] rightRow : matches) {
				rows.add(sources.stream().map(source -> source < leftRow.length ? leftRow[source]
						: rightRow[source - leftRow.length]).toArray());
			}
		}
		return new DataSet(selected.toArray(new Field[0]), rows);
	}
}
