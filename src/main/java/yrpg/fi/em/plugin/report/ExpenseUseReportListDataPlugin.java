/*
 * Builds the rows of an expense usage report by reading five kinds of bill (daily, public and trip
 * reimbursement, business-travel payment requests and budget reduction bills) with one set of
 * header filters and renaming their fields to a shared column set. The five results are unioned
 * and left-joined to dimension member mapping entries on cost center to get a budget organization.
 * Organization, expense item, cost element and status filters then run on that combined data, and
 * the rows come back sorted by bill number.
 */
package yrpg.fi.em.plugin.report;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.plugin.Plugin;

/**
 * 报销费用使用情况查询报表
 *
 */
public class ExpenseUseReportListDataPlugin extends AbstractReportListDataPlugin implements Plugin {

	/**
	 * Builds the report rows from the filter panel. Date, business type and bill number conditions
	 * go into each source query. Organization, expense item, cost element and status are applied
	 * only after the union, because they test the renamed or joined columns.
	 */
	@Override
	public DataSet query(ReportQueryParam reportQueryParam, Object arg1) throws Throwable {

		// 接收参数,获取查询框参数
		FilterInfo filterInfo = reportQueryParam.getFilter();
		// Matched as a substring further down, so any bill number containing the entered text is
		// kept.
		String yrpg_number = filterInfo.getString("yrpg_number");// 单据编号
	    // The three collections below are not passed to the queries; each becomes an "in" filter
	    // on the combined data set.
	    DynamicObjectCollection orgList = filterInfo.getDynamicObjectCollection("yrpg_org"); //预算组织
	    DynamicObjectCollection expenseList = filterInfo.getDynamicObjectCollection("yrpg_expense");// 费用项目
	    DynamicObjectCollection costelemList = filterInfo.getDynamicObjectCollection("yrpg_costelem_query");// 费用要素
	    String yrpg_status = filterInfo.getString("yrpg_status");  // 单据状态
	    Date yrpg_startdate = filterInfo.getDate("yrpg_startdate");// 单据日期（开始）
	    Date yrpg_enddate = filterInfo.getDate("yrpg_enddate");// 单据日期（结束）
	    // Audit date bounds, applied to each source bill's own auditdate field.
	    Date yrpg_audit_startdate = filterInfo.getDate("yrpg_audit_startdate");
	    Date yrpg_audit_enddate = filterInfo.getDate("yrpg_audit_enddate");
	    DynamicObject bgtype = filterInfo.getDynamicObject("yrpg_bgtype_query"); // 单据业务类型
	    
	    // Each of these conditions stays null when its filter field is empty, so no range is built
	    // for it; the same array of conditions is reused for all five queries.
	    QFilter startFilter = yrpg_startdate != null ? new QFilter("yrpg_bgdate", ">=", yrpg_startdate) : null; // 单据日期开始
    	QFilter endFilter = yrpg_enddate != null ? new QFilter("yrpg_bgdate", "<=", yrpg_enddate) : null; // 单据日期结束
    	QFilter auditStartFilter = yrpg_audit_startdate != null ? new QFilter("auditdate", ">=", yrpg_audit_startdate) : null; // 审核时间开始
    	QFilter auditEndFilter = yrpg_audit_enddate != null ? new QFilter("auditdate", "<=", yrpg_audit_enddate) : null; // 审核时间结束
    	QFilter bgtypeFilter = null;
    	if (bgtype != null) {
    		// Compares by the business type's number, not its primary key.
    		bgtypeFilter = new QFilter("yrpg_bgtype.number", "=", bgtype.getString("number")); // 单据业务类型
    	}
    	// For example, entering 001 gives billno like %001%, which also keeps bill numbers that
    	// merely contain 001.
    	QFilter numberFilter = StringUtil.isNotEmpty(yrpg_number) ? new QFilter("billno", "like", "%" + yrpg_number + "%") : null; // 单据编号
	    
	    // 费用报销单
		DataSet dataSet1 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "er_dailyreimbursebill",
				"billno as yrpg_billno,yrpg_bgtype,creator as yrpg_creator,applier as yrpg_applicant,"
				+ "bizdate as yrpg_applydate,auditdate as yrpg_auditdate,yrpg_bgdate as yrpg_deductiondate,"
				+ "yrpg_activitygroup as yrpg_activitygroup,yrpg_activityitem as yrpg_activityitem,"
				+ "yrpg_actime_startdate,yrpg_actime_enddate,description as yrpg_description,billstatus as yrpg_billstatus,"
				+ "costcompany as yrpg_costcompany,"
				+ "expenseentryentity.entrycostdept as yrpg_costdept,"
				+ "expenseentryentity.expenseitem as yrpg_expenseitem,"
				+ "expenseentryentity.std_entrycostcenter as yrpg_costcenter,"
				+ "expenseentryentity.yrpg_costelem as yrpg_costelem,"
				+ "expenseentryentity.yrpg_product as yrpg_product,"
				+ "expenseentryentity.entrycurrency as yrpg_currency,expenseentryentity.expenseamount as yrpg_amount,"
				+ "yrpg_billtypefield.name as yrpg_billtype",
				new QFilter[] { startFilter, endFilter, auditStartFilter, auditEndFilter, bgtypeFilter, numberFilter },
				null);
		// 对公报销单
		DataSet dataSet2 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "er_publicreimbursebill",
				"billno as yrpg_billno,yrpg_bgtype,creator as yrpg_creator,applier as yrpg_applicant,"
				+ "bizdate as yrpg_applydate,auditdate as yrpg_auditdate,yrpg_bgdate as yrpg_deductiondate,"
				+ "yrpg_activitygroup as yrpg_activitygroup,yrpg_activityitem as yrpg_activityitem,"
				+ "yrpg_actime_startdate,yrpg_actime_enddate,description as yrpg_description,billstatus as yrpg_billstatus,"
				+ "costcompany as yrpg_costcompany,"
				+ "expenseentryentity.entrycostdept as yrpg_costdept,"
				+ "expenseentryentity.expenseitem as yrpg_expenseitem,"
				+ "expenseentryentity.std_entrycostcenter as yrpg_costcenter,"
				+ "expenseentryentity.yrpg_costelem as yrpg_costelem,"
				+ "expenseentryentity.yrpg_product as yrpg_product,"
				+ "expenseentryentity.entrycurrency as yrpg_currency,expenseentryentity.expenseamount as yrpg_amount,"
				+ "yrpg_billtypefield.name as yrpg_billtype",
				new QFilter[] { startFilter, endFilter, auditStartFilter, auditEndFilter, bgtypeFilter, numberFilter },
				null);
		// 差旅报销单
		DataSet dataSet3 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "er_tripreimbursebill",
				"billno as yrpg_billno,yrpg_bgtype,creator as yrpg_creator,applier as yrpg_applicant,"
				+ "bizdate as yrpg_applydate,auditdate as yrpg_auditdate,yrpg_bgdate as yrpg_deductiondate,"
				+ "null as yrpg_activitygroup,null as yrpg_activityitem,"
				+ "null as yrpg_actime_startdate,null as yrpg_actime_enddate,description as yrpg_description,billstatus as yrpg_billstatus,"
				+ "costcompany as yrpg_costcompany,"
				+ "costdept as yrpg_costdept,"
				+ "yrpg_tripexpenseitem as yrpg_expenseitem,"
				+ "std_costcenter as yrpg_costcenter,"
				+ "yrpg_costelem as yrpg_costelem,"
				+ "yrpg_product as yrpg_product,"
				+ "currency as yrpg_currency,approveamount as yrpg_amount,"
				+ "yrpg_type.name as yrpg_billtype",
				new QFilter[] { startFilter, endFilter, auditStartFilter, auditEndFilter, bgtypeFilter, numberFilter },
				null);
		// 商旅付款申请单
		DataSet dataSet4 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "er_checkingpaybill",
				"billno as yrpg_billno,yrpg_bgtype,creator as yrpg_creator,applier as yrpg_applicant,"
				+ "bizdate as yrpg_applydate,auditdate as yrpg_auditdate,yrpg_bgdate as yrpg_deductiondate,"
				+ "null as yrpg_activitygroup,null as yrpg_activityitem,"
				+ "null as yrpg_actime_startdate,null as yrpg_actime_enddate,applyexplain as yrpg_description,billstatus as yrpg_billstatus,"
				+ "company as yrpg_costcompany,"
				+ "null as yrpg_costdept,"
				+ "entryentity.yrpg_expenseitemed as yrpg_expenseitem,"
				+ "entryentity.yrpg_costcenter as yrpg_costcenter,"
				+ "entryentity.yrpg_costelem as yrpg_costelem,"
				+ "entryentity.yrpg_product as yrpg_product,"
				+ "currency as yrpg_currency,entryentity.actentryamount as yrpg_amount",
				new QFilter[] { startFilter, endFilter, auditStartFilter, auditEndFilter, bgtypeFilter, numberFilter,
						new QFilter("entryentity.user.id", "!=", 1910226297313841152L),
						new QFilter("entryentity.yrpg_ishavereqbill", "=", "0")},
				null);
		// Travel payment requests have no bill type field to read, so a fixed label fills
		// yrpg_billtype, the column the first three queries select last.
		dataSet4 = dataSet4.addField("'商旅付款申请单' as yrpg_billtype", "yrpg_billtype");
		// 指标扣减单
		DataSet dataSet5 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "yrpg_bgreduce",
				"billno as yrpg_billno,yrpg_bgtype,creator as yrpg_creator,creator as yrpg_applicant,"
				+ "yrpg_bizdate as yrpg_applydate,auditdate as yrpg_auditdate,yrpg_bgdate as yrpg_deductiondate,"
				+ "null as yrpg_activitygroup,null as yrpg_activityitem,"
				+ "null as yrpg_actime_startdate,null as yrpg_actime_enddate,yrpg_remark as yrpg_description,case when billstatus='C' then 'E' else billstatus end as yrpg_billstatus,"
				+ "yrpg_company as yrpg_costcompany,"
				+ "null as yrpg_costdept,"
				+ "entryentity.yrpg_expense as yrpg_expenseitem,"
				+ "entryentity.yrpg_costcenter as yrpg_costcenter,"
				+ "entryentity.yrpg_costelem as yrpg_costelem,"
				+ "entryentity.yrpg_innerorder as yrpg_product,"
				+ "entryentity.yrpg_currency as yrpg_currency,entryentity.yrpg_amount as yrpg_amount",
				new QFilter[] { startFilter, endFilter, auditStartFilter, auditEndFilter, bgtypeFilter, numberFilter },
				null);
		// Budget reduction bills likewise get a fixed type label. Their query rewrites status C as
		// E, so a status filter that includes E also returns reduction bills stored with C.
		dataSet5 = dataSet5.addField("'指标扣减单' as yrpg_billtype", "yrpg_billtype");
		// The union relies on all five sets having the same columns in the same order. This is why
		// missing fields are selected as null under the shared alias instead of being left out.
		DataSet resultDataSet = dataSet1.union(dataSet2).union(dataSet3).union(dataSet4).union(dataSet5);
		// 按成本中心关联维度成员映射，取预算组织
		DataSet dataSetCenter = QueryServiceHelper.queryDataSet(this.getClass().getName(), "eb_dimmembermapping",
				"entryentity.bizmember as costcenter,entryentity.showdimmember as yrpg_budget_org",
				new QFilter[] {new QFilter("number", "=", "001")},
				null);
		// A left join keeps rows whose cost center has no entry in mapping 001, with a null
		// yrpg_budget_org. If a cost center appears in several mapping entries, its rows repeat
		// once per match. The select keeps every report column and adds the budget organization
		// taken from the mapping.
		resultDataSet = resultDataSet.copy().leftJoin(dataSetCenter).on("yrpg_costcenter", "costcenter")
				.select(new String[] { "yrpg_billno", "yrpg_bgtype","yrpg_billtype","yrpg_creator","yrpg_applicant",
						"yrpg_applydate","yrpg_auditdate","yrpg_deductiondate","yrpg_activitygroup","yrpg_activityitem",
						"yrpg_actime_startdate","yrpg_actime_enddate","yrpg_description","yrpg_billstatus","yrpg_costcompany",
						"yrpg_costdept","yrpg_expenseitem","yrpg_costcenter","yrpg_costelem","yrpg_product",
						"yrpg_currency","yrpg_amount" },
						new String[] {"yrpg_budget_org"})
				.finish();
		
		// 预算组织
		if (orgList != null && orgList.size() > 0) {
			// Builds a quoted, comma-separated list of the chosen organizations' names, because
			// yrpg_budget_org is compared by name here, not by id.
			String orgIds = "";
			for (DynamicObject org : orgList) {
				// A comma goes in before every item except the first.
				if (orgIds.length() > 0) orgIds += ",";
				
				orgIds += "'" + org.getString("name") + "'";
			}
			// For organizations named A and B this gives yrpg_budget_org in ('A','B'). Rows with a
			// null budget organization drop out once this filter runs.
			resultDataSet = resultDataSet.filter("yrpg_budget_org in (" + orgIds + ")");
		}
		// 费用项目 
		if (expenseList != null && expenseList.size() > 0) {
			// Expense items are matched by primary key, written without quotes.
			String expenseIds = "";
			for (DynamicObject expense : expenseList) {
				if (expenseIds.length() > 0) expenseIds += ",";
				
				// For keys 101 and 202 the condition becomes yrpg_expenseitem in (101,202).
				expenseIds += "" + expense.getPkValue() + "";
			}
			resultDataSet = resultDataSet.filter("yrpg_expenseitem in (" + expenseIds + ")");
		}
		// 费用要素
		if (costelemList != null && costelemList.size() > 0) {
			// Cost elements are matched the same way, by unquoted primary key.
			String costelemIds = "";
			for (DynamicObject costelem : costelemList) {
				if (costelemIds.length() > 0) costelemIds += ",";
				
				// Each key is added to the list in the same form as the expense item keys above.
				costelemIds += "" + costelem.getPkValue() + "";
			}
			// Applies the cost element list, for example yrpg_costelem in (101,202).
			resultDataSet = resultDataSet.filter("yrpg_costelem in (" + costelemIds + ")");
		}
		// 单据状态
		if (StringUtil.isNotEmpty(yrpg_status)) {
			// The status filter value comes as one comma-separated string of status codes.
			String statusArray[] = yrpg_status.split(",");
			String statusStr = "";
			for (String status: statusArray){
				if (statusStr.length() > 0) statusStr += ",";
				
				// Each non-empty code is quoted, so "A,C" becomes 'A','C' and the filter reads
				// yrpg_billstatus in ('A','C').
				if (StringUtil.isNotEmpty(status)) statusStr += "'" + status + "'";
			}
			
			// Because status is compared after the union, the remapped status from budget
			// reduction bills is what gets tested.
			resultDataSet = resultDataSet.filter("yrpg_billstatus in (" + statusStr + ")");
		}
		
		// Sorting by bill number puts the entry rows of one bill next to each other, whichever
		// source query they came from.
		resultDataSet = resultDataSet.orderBy(new String[] { "yrpg_billno" });
		return resultDataSet;
	}

}
