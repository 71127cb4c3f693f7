/*
 * Runs the inspection statistics plug-in on inspect-statistics.json and checks the whole printed
 * table of passes, rejects, failed-point counts and rate per submitter. It also checks that a
 * missing submitter filter stops the query.
 */
package yrpg.fi.em.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.exception.KDBizException;

class StatisticsInspectReportListDataPluginTest {
	/**
	 * The expected rates fit rejects over passes plus rejects: 1/(3+1) is 25.00% and 2/(0+2) is
	 * 100.00%.
	 */
	@Test
	void countsChecksFailedPointsAndRatePerSubmitter() throws Throwable {
		String output = Reports.run(StatisticsInspectReportListDataPlugin.class,
				Reports.example("inspect-statistics.json", "{}"));
		// Check 4004 fails on ZJ001 and twice on ZJ003: one reject, ZJ003 counted once. The reject and the
		// approve of another category are not counted.
		assertEquals(String.join("\n",
				"yrpg_name\tyrpg_usernumber\tyrpg_userid\tyrpg_passqty\tyrpg_rejectqty\tyrpg_textfield1\tyrpg_textfield2\tyrpg_textfield3\tyrpg_textfield4\tyrpg_textfield5\tyrpg_textfield6\tyrpg_textfield7\tyrpg_rate",
				"张三\tU007\t7\t3\t1\t1\t0\t1\t0\t0\t0\t0\t25.00%",
				"李四\tU008\t8\t0\t2\t0\t1\t0\t0\t0\t0\t1\t100.00%",
				""), output);
	}

	@Test
	void aMissingSubmitterFilterStopsTheQuery() throws Throwable {
		ObjectNode input = Reports.example("inspect-statistics.json", "{}");
		// The expected message is the one the return-rate report gives for this key.
		input.with("filter").remove("yrpg_userbt");
		assertEquals("提交人不能为空！", assertThrows(KDBizException.class,
				() -> Reports.run(StatisticsInspectReportListDataPlugin.class, input)).getMessage());
	}
}
