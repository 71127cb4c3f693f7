// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One row a group, in the order the groups first come: the group fields, then each sum. */
public class GroupbyDataSet {
	private final DataSet source;
	private final String[] groupFields;
	private final List<String> sumFields = new ArrayList<>();

	GroupbyDataSet(DataSet source, String[] groupFields) {
		this.source = source;
		this.groupFields = groupFields;
	}

	public GroupbyDataSet sum(String field) {
		sumFields.add(field);
		return this;
	}

	/** A sum skips nulls, and is null when all of its group's values are. */
	public DataSet finish() {
		List<String> names = new ArrayList<>(Arrays.asList(groupFields));
		names.addAll(sumFields);
		int[] columns = names.stream().mapToInt(source::index).toArray();
		Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
		for (Object[] row : source.rows) {
			List<Object> key = new ArrayList<>();
			for (int i = 0; i < groupFields.length; i++) {
				key.add(row[columns[i]]);
			}
			Object[] group = groups.computeIfAbsent(key, k -> Arrays.copyOf(k.toArray(), columns.length));
			for (int i = groupFields.length; i < columns.length; i++) {
				Object value = row[columns[i]];
				if (value != null) {
					BigDecimal add = new BigDecimal(value.toString());
					group[i] = group[i] == null ? add : ((BigDecimal) group[i]).add(add);
				}
			}
		}
		Field[] fields = Arrays.stream(columns).mapToObj(column -> source.fields[column]).toArray(Field[]::new);
		return new DataSet(fields, groups.values());
	}
}
