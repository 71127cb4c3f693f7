/*
 * Runs the expense-use plug-in on examples/expense-use.json in two ways. The first test keeps the
 * example's own filter and compares the whole printed table, trailing newline included. The second
 * lays one filter item over the example at a time and reads back only the bill numbers, checking
 * which lines survive and in what order.
 */
package yrpg.fi.em.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ExpenseUseReportListDataPluginTest {
	/**
	 * Gives the yrpg_billno of each printed row in print order, so a bill with several lines
	 * appears once per line.
	 */
	private static List<String> billnos(String filterJson) throws Throwable {
		String output = Reports.run(ExpenseUseReportListDataPlugin.class, Reports.example("expense-use.json", filterJson));
		return Reports.rows(output).stream().map(row -> row.get("yrpg_billno")).collect(Collectors.toList());
	}

	/**
	 * No added-columns line follows the rows, so the expected text also checks that getColumns
	 * adds none.
	 */
	@Test
	void linesOfAllFiveKindsComeBackInBillNumberOrderWithTheirBudgetOrganisation() throws Throwable {
		String output = Reports.run(ExpenseUseReportListDataPlugin.class, Reports.example("expense-use.json", "{}"));
		// CP-001 keeps only its entry of an included user with no request bill, and BR-001 in status C shows as E.
		assertEquals(String.join("\n",
				"yrpg_billno\tyrpg_bgtype\tyrpg_billtype\tyrpg_creator\tyrpg_applicant\tyrpg_applydate\tyrpg_auditdate\tyrpg_deductiondate\tyrpg_activitygroup\tyrpg_activityitem\tyrpg_actime_startdate\tyrpg_actime_enddate\tyrpg_description\tyrpg_billstatus\tyrpg_costcompany\tyrpg_costdept\tyrpg_expenseitem\tyrpg_costcenter\tyrpg_costelem\tyrpg_product\tyrpg_currency\tyrpg_amount\tyrpg_budget_org",
				"BR-001\t12\t指标扣减单\t7\t7\t2024-07-01\t2024-07-02\t2024-07-01\t\t\t\t\t指标扣减\tE\t1\t\t401\t302\t501\t702\t1\t500.0\t预算组织B",
				"CP-001\t11\t商旅付款申请单\t7\t7\t2024-06-01\t2024-06-03\t2024-06-02\t\t\t\t\t商旅结算\tC\t1\t\t402\t301\t502\t701\t1\t80.0\t预算组织A",
				"EX-001\t11\t费用报销单\t7\t7\t2024-03-01\t2024-03-05\t2024-03-02\t81\t82\t2024-02-01\t2024-02-03\t市场活动\tC\t1\t601\t401\t301\t501\t701\t1\t100.0\t预算组织A",
				"EX-001\t11\t费用报销单\t7\t7\t2024-03-01\t2024-03-05\t2024-03-02\t81\t82\t2024-02-01\t2024-02-03\t市场活动\tC\t1\t601\t402\t302\t502\t701\t1\t50.0\t预算组织B",
				"PB-001\t12\t对公报销单\t7\t7\t2024-04-10\t2024-04-12\t2024-04-11\t\t\t\t\t对公付款\tB\t1\t601\t401\t301\t502\t701\t1\t200.0\t预算组织A",
				"TR-001\t11\t差旅报销单\t7\t7\t2024-05-20\t2024-05-25\t2024-05-21\t\t\t\t\t出差\tC\t1\t601\t401\t302\t501\t701\t1\t300.0\t预算组织B",
				""), output);
	}

	@Test
	void eachFilterNarrowsTheRows() throws Throwable {
		// 'X-0' occurs only in EX-001, and both of its lines come back.
		assertEquals(List.of("EX-001", "EX-001"), billnos("{'yrpg_number': 'X-0'}"));
		assertEquals(List.of("PB-001", "TR-001"), billnos("{'yrpg_startdate': '2024-04-01', 'yrpg_enddate': '2024-05-31'}"));
		// CP-001 audited 2024-06-03 and BR-001 audited 2024-07-02 sit exactly on the bounds, so
		// both ends count.
		assertEquals(List.of("BR-001", "CP-001"),
				billnos("{'yrpg_audit_startdate': '2024-06-03', 'yrpg_audit_enddate': '2024-07-02'}"));
		assertEquals(List.of("BR-001", "PB-001"), billnos("{'yrpg_bgtype_query': {'id': 12, 'number': 'BT02'}}"));
		// EX-001 shows up once here: only its line of 预算组织B matches.
		assertEquals(List.of("BR-001", "EX-001", "TR-001"), billnos("{'yrpg_org': [{'name': '预算组织B'}]}"));
		assertEquals(List.of("CP-001", "EX-001"), billnos("{'yrpg_expense': [{'id': 402}]}"));
		assertEquals(List.of("CP-001", "EX-001", "PB-001"), billnos("{'yrpg_costelem_query': [{'id': 502}]}"));
		// Only lines shown in status C match; BR-001, shown as E, and PB-001, in B, drop out.
		assertEquals(List.of("CP-001", "EX-001", "EX-001", "TR-001"), billnos("{'yrpg_status': ',A,C,'}"));
	}
}
