/*
 * Runs the return-rate plug-in on return-rate.json and checks four things: the per-submitter
 * counts, the rate, the reason columns, and the narrowing by the department filter. It also checks
 * the error raised when a required filter is absent. Rows are compared as sets of chosen fields
 * joined by "|", so their order is not checked.
 */
package yrpg.fi.em.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.exception.KDBizException;

class ReturnRateStatisticsReportListDataPluginTest {
	/**
	 * The last two are the keys the run lists after "added columns:".
	 */
	private static final String[] FIELDS = { "yrpg_accountingorg", "yrpg_org", "yrpg_usernumber", "yrpg_username",
			"yrpg_passgcount", "yrpg_reallcount", "yrpg_otherreallcount", "yrpg_rate", "附件_缺失", "金额错误" };

	private static String run(ObjectNode input) throws Throwable {
		return Reports.run(ReturnRateStatisticsReportListDataPlugin.class, input);
	}

	/**
	 * The expected rates fit yrpg_reallcount over yrpg_passgcount plus yrpg_reallcount: 1/(3+1) is
	 * 25.00% and 1/(0+1) is 100.00%. An empty reason cell is a null count.
	 */
	@Test
	void countsActionsRateAndReasonsPerCompanyDepartmentAndSubmitter() throws Throwable {
		String output = run(Reports.example("return-rate.json", "{}"));
		// The approve of another category is not counted; the bill of 公司乙 and the missing EX-404 are left out.
		// "附件_缺失" keeps the "_" of its name and is counted in its own column.
		assertEquals(Set.of("公司甲|财务部|U007|张三|3|1|1|25.00%|1|1", "公司甲|公司甲|U008|李四|0|1|0|100.00%||1"),
				Reports.rows(output).stream()
						.map(row -> Stream.of(FIELDS).map(row::get).collect(Collectors.joining("|")))
						.collect(Collectors.toSet()));
		// The size check catches duplicate rows, which the set comparison would merge.
		assertEquals(2, Reports.rows(output).size());
		// The field keys from getColumns follow the rows on the "added columns:" line; the set
		// ignores their order.
		String added = output.substring(output.indexOf("added columns:")).trim();
		assertEquals(Set.of("added columns:", "附件_缺失", "金额错误"), Set.of(added.split("\t")));
	}

	@Test
	void aBillWhoseDepartmentIsNotPickedIsLeftOut() throws Throwable {
		String output = run(Reports.example("return-rate.json", "{'yrpg_orgbt': [{'id': 601, 'name': '财务部'}]}"));
		assertEquals(List.of("张三"),
				Reports.rows(output).stream().map(row -> row.get("yrpg_username")).collect(Collectors.toList()));
	}

	@Test
	void eachMissingFilterStopsTheQueryWithItsOwnMessage() throws Throwable {
		Map<String, String> messages = Map.of("yrpg_accountingorgbt", "请选择核算组织！", "yrpg_orgbt", "请选择费用承担公司！",
				"yrpg_userbt", "提交人不能为空！");
		for (Map.Entry<String, String> missing : messages.entrySet()) {
			// A fresh copy each pass, since remove changes the filter in place and only one key
			// may be missing at a time.
			ObjectNode input = Reports.example("return-rate.json", "{}");
			input.with("filter").remove(missing.getKey());
			assertEquals(missing.getValue(), assertThrows(KDBizException.class, () -> run(input)).getMessage());
		}
	}
}
