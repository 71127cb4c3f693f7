package yrpg.fi.em.plugin.report;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import host.ReportRunner;

/** Runs a report on its example under examples/, as the README's command does. */
final class Reports {
	/**
	 * Lets the tests write filters such as {'id': 12} inside Java strings without escaping quotes.
	 */
	private static final ObjectMapper JSON = new ObjectMapper().enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);

	/** The example's input with the filter items of filterJson (single quotes allowed) set over its own. */
	static ObjectNode example(String file, String filterJson) throws Exception {
		ObjectNode input = (ObjectNode) JSON.readTree(new File("examples", file));
		// with creates the filter object when the example has none; setAll replaces items of the
		// same name and keeps the others.
		input.with("filter").setAll((ObjectNode) JSON.readTree(filterJson));
		return input;
	}

	static String run(Class<?> plugin, ObjectNode input) throws Throwable {
		return ReportRunner.run(plugin.getName(), input);
	}

	/** The printed rows, each a map from field name to its text. */
	static List<Map<String, String>> rows(String output) {
		String[] lines = output.split("\n");
		String[] header = lines[0].split("\t", -1);
		List<Map<String, String>> rows = new ArrayList<>();
		for (int i = 1; i < lines.length && !lines[i].startsWith("added columns:"); i++) {
			// Limit -1 keeps trailing empty fields, so each row has a value for every header name.
			String[] values = lines[i].split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int j = 0; j < header.length; j++) {
				row.put(header[j], values[j]);
			}
			rows.add(row);
		}
		return rows;
	}
}
