// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/** One condition on a record's property: =, !=, >=, <=, like (with % wildcards) or in (a collection). */
public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	/** Whether the record holds; as in SQL, a null on either side matches nothing. */
	public boolean test(DynamicObject record) {
		Object actual = record.get(property);
		if (actual == null || value == null) {
			return false;
		}
		switch (cp) {
		case "=":
			return compare(actual, value) == 0;
		case "!=":
			return compare(actual, value) != 0;
		case ">=":
			return compare(actual, value) >= 0;
		case "<=":
			return compare(actual, value) <= 0;
		case "like":
			return String.valueOf(actual).matches(Arrays.stream(value.toString().split("%", -1))
					.map(Pattern::quote).collect(Collectors.joining(".*")));
		case "in":
			return ((Collection<?>) value).stream().anyMatch(v -> v != null && compare(actual, v) == 0);
		default:
			throw new IllegalArgumentException("unsupported compare type: " + cp);
		}
	}

	/** Numbers compare by value whatever their Java type, dates by time, anything else as text. */
	public static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
