// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;

/** Rows in memory; each operation gives a new DataSet and leaves this one as it is. */
public class DataSet implements Iterable<Row> {
	private static final Pattern IN = Pattern.compile("(\\w+)\\s+in\\s*\\((.*)\\)");

	final Field[] fields;
	final List<Object[]> rows = new ArrayList<>();

	/** Each value is turned into its column's DataType, where the column has one. */
	public DataSet(Field[] fields, Collection<Object[]> values) {
		this.fields = fields;
		for (Object[] row : values) {
			Object[] typed = new Object[fields.length];
			for (int i = 0; i < fields.length; i++) {
				DataType type = fields[i].getDataType();
				typed[i] = type == null ? row[i] : type.convert(row[i]);
			}
			rows.add(typed);
		}
	}

	int index(String field) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().equals(field)) {
				return i;
			}
		}
		throw new IllegalArgumentException("no field " + field);
	}

	public RowMeta getRowMeta() {
		return new RowMeta(fields);
	}

	@Override
	public Iterator<Row> iterator() {
		return rows.stream().map(values -> new Row(this, values)).iterator();
	}

	public DataSet copy() {
		return new DataSet(fields, rows);
	}

	/** The rows of both, by column position, under this DataSet's columns. */
	public DataSet union(DataSet other) {
		List<Object[]> all = new ArrayList<>(rows);
		all.addAll(other.rows);
		return new DataSet(fields, all);
	}

	/** Adds a column holding the quoted literal that the expression starts with. */
	public DataSet addField(String expr, String name) {
		int start = expr.indexOf('\'') + 1;
		String literal = expr.substring(start, expr.indexOf('\'', start));
		Field[] added = Arrays.copyOf(fields, fields.length + 1);
		added[fields.length] = new Field(name, DataType.StringType);
		return new DataSet(added, rows.stream().map(row -> {
			Object[] values = Arrays.copyOf(row, row.length + 1);
			values[row.length] = literal;
			return values;
		}).collect(Collectors.toList()));
	}

	/** Keeps the rows that match "field in (v1, v2)", each value a quoted string or a number. */
	public DataSet filter(String expr) {
		// Only "field in (...)" is read here; the platform also takes other expressions, such as
		// "a = 1".
		Matcher in = IN.matcher(expr.trim());
		if (!in.matches()) {
			throw new IllegalArgumentException("unsupported filter: " + expr);
		}
		int column = index(in.group(1));
		List<Object> accepted = new ArrayList<>();
		for (String item : in.group(2).split(",")) {
			String text = item.trim();
			if (!text.isEmpty()) {
				accepted.add(text.startsWith("'") ? text.substring(1, text.length() - 1) : new BigDecimal(text));
			}
		}
		return new DataSet(fields, rows.stream().filter(row -> row[column] != null
				&& accepted.stream().anyMatch(value -> QFilter.compare(row[column], value) == 0))
				.collect(Collectors.toList()));
	}

	/** Sorts ascending by the fields, nulls first. */
	public DataSet orderBy(String[] orderFields) {
		Comparator<Object[]> order = (a, b) -> 0;
		for (String field : orderFields) {
			// A field given as "name desc" throws here; the platform sorts that field descending.
			int column = index(field);
			order = order.thenComparing(row -> row[column], Comparator.nullsFirst(QFilter::compare));
		}
		List<Object[]> sorted = new ArrayList<>(rows);
		sorted.sort(order);
		return new DataSet(fields, sorted);
	}

	public JoinDataSet leftJoin(DataSet right) {
		return new JoinDataSet(this, right);
	}

	public GroupbyDataSet groupBy(String[] groupFields) {
		return new GroupbyDataSet(this, groupFields);
	}
}
