// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	/** The records of each entity, held in memory and filled by the host runner. */
	public static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

	private static final Pattern CASE = Pattern
			.compile("(?i)case when (\\w+)\\s*=\\s*'([^']*)' then '([^']*)' else (\\w+) end");

	/**
	 * Select items are "path", "path as alias", "null as alias" or
	 * "case when field='X' then 'Y' else field end as alias". A query that touches an entry
	 * collection, in its select items or filters, gives one row per entry.
	 */
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys) {
		// orderBys is ignored in this stub, so rows keep the store's order, unlike the platform's
		// query, which sorts by it.
		String[] items = selectFields.split(",");
		String[] exprs = new String[items.length];
		Field[] fields = new Field[items.length];
		for (int i = 0; i < items.length; i++) {
			String[] parts = items[i].trim().split("(?i)\\s+as\\s+");
			exprs[i] = parts[0];
			fields[i] = new Field(parts[parts.length - 1], null);
		}
		List<QFilter> conditions = Arrays.stream(filters).filter(Objects::nonNull).collect(Collectors.toList());
		List<Object[]> rows = new ArrayList<>();
		for (DynamicObject record : STORE.getOrDefault(entityName, List.of())) {
			for (DynamicObject row : flatten(record, exprs, conditions)) {
				if (conditions.stream().allMatch(condition -> condition.test(row))) {
					rows.add(Arrays.stream(exprs).map(expr -> evaluate(row, expr)).toArray());
				}
			}
		}
		return new DataSet(fields, rows);
	}

	private static List<DynamicObject> flatten(DynamicObject record, String[] exprs, List<QFilter> conditions) {
		Map<String, Object> values = record.getValues();
		Optional<String> entryKey = Stream.concat(Arrays.stream(exprs), conditions.stream().map(QFilter::getProperty))
				.map(path -> path.split("\\.")[0]).filter(key -> values.get(key) instanceof List).findFirst();
		if (entryKey.isEmpty()) {
			return List.of(record);
		}
		List<DynamicObject> rows = new ArrayList<>();
		for (Object entry : (List<?>) values.get(entryKey.get())) {
			Map<String, Object> row = new LinkedHashMap<>(values);
			row.put(entryKey.get(), entry);
			rows.add(new DynamicObject(row));
		}
		return rows;
	}

	private static Object evaluate(DynamicObject row, String expr) {
		if ("null".equalsIgnoreCase(expr)) {
			return null;
		}
		Matcher when = CASE.matcher(expr);
		if (when.matches()) {
			return when.group(2).equals(row.getString(when.group(1))) ? when.group(3) : row.get(when.group(4));
		}
		return row.get(expr);
	}
}
