// The host's part, not the platform: a short runner that does what the host does around a report plug-in.
package host;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Usage: ReportRunner &lt;plug-in class&gt; &lt;input.json&gt;. Loads the file's "data" ({entity: [records]})
 * into the in-memory store, fills the filter from its "filter" ({key: value}), creates the plug-in,
 * calls query and then getColumns, and prints the rows tab-separated under a header of field names.
 */
public final class ReportRunner {
	public static void main(String[] args) throws Throwable {
		try {
			System.out.print(run(args[0], new ObjectMapper().readTree(new File(args[1]))));
		} catch (KDBizException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/** Runs the report on an input document as the host does, and gives what main prints. */
	public static String run(String pluginClass, JsonNode input) throws Throwable {
		QueryServiceHelper.STORE.clear();
		input.path("data").fields().forEachRemaining(entity -> {
			List<DynamicObject> records = new ArrayList<>();
			entity.getValue().forEach(record -> records.add(new DynamicObject(record(record))));
			QueryServiceHelper.STORE.put(entity.getKey(), records);
		});
		Map<String, Object> filter = new HashMap<>();
		input.path("filter").fields().forEachRemaining(item -> filter.put(item.getKey(), filterValue(item.getValue())));
		ReportQueryParam param = new ReportQueryParam();
		param.setFilter(new FilterInfo(filter));
		AbstractReportListDataPlugin plugin = (AbstractReportListDataPlugin) Class.forName(pluginClass)
				.getDeclaredConstructor().newInstance();
		plugin.setQueryParam(param);
		DataSet result = plugin.query(param, null);

		Field[] fields = result.getRowMeta().getFields();
		StringBuilder out = new StringBuilder();
		line(out, Stream.of(fields).map(Field::getName));
		for (Row row : result) {
			List<Object> values = new ArrayList<>();
			for (int i = 0; i < fields.length; i++) {
				values.add(row.get(i));
			}
			line(out, values.stream().map(ReportRunner::text));
		}
		List<AbstractReportColumn> columns = plugin.getColumns(new ArrayList<>());
		if (!columns.isEmpty()) {
			line(out, Stream.concat(Stream.of("added columns:"),
					columns.stream().map(column -> ((ReportColumn) column).getFieldKey())));
		}
		return out.toString();
	}

	private static void line(StringBuilder out, Stream<String> values) {
		out.append(values.collect(Collectors.joining("\t"))).append('\n');
	}

	private static String text(Object value) {
		return value == null ? "" : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value.toString();
	}

	/** A JSON array of objects is a multi-select collection, an object a single selection. */
	private static Object filterValue(JsonNode node) {
		if (node.isArray()) {
			DynamicObjectCollection selected = new DynamicObjectCollection();
			node.forEach(item -> selected.add(new DynamicObject(record(item))));
			return selected;
		}
		return node.isObject() ? new DynamicObject(record(node)) : value(node);
	}

	private static Map<String, Object> record(JsonNode node) {
		Map<String, Object> values = new LinkedHashMap<>();
		node.fields().forEachRemaining(item -> values.put(item.getKey(), value(item.getValue())));
		return values;
	}

	/** An object is a referenced record, an array an entry collection, "yyyy-MM-dd" a date. */
	private static Object value(JsonNode node) {
		if (node.isObject()) {
			return record(node);
		}
		if (node.isArray()) {
			List<Object> entries = new ArrayList<>();
			node.forEach(item -> entries.add(value(item)));
			return entries;
		}
		if (node.isIntegralNumber()) {
			return node.asLong();
		}
		if (node.isNumber()) {
			return node.decimalValue();
		}
		if (node.isBoolean()) {
			return node.asBoolean();
		}
		String text = node.isNull() ? null : node.asText();
		return text != null && text.matches("\\d{4}-\\d{2}-\\d{2}")
				? Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant()) : text;
	}
}
