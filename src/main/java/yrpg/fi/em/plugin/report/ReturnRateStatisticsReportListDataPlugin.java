/*
 * Builds a per-submitter return-rate report from the workflow approval history of four expense
 * bill types. query checks three required filter selections and reads approve and reject records
 * from wf_hicomment. It left-joins each record to its task-history rejection description by
 * taskid. getResultDataSet then groups the rows by cost company, department and user, counting
 * passes, rejections and other rejections, computing a rate and keeping each rejection reason with
 * its count in one of 34 text slots. query gathers the distinct reason names into CreatSet,
 * getfinal turns each into its own dataset field, and getColumns adds a matching report column
 * from the same set.
 */
package yrpg.fi.em.plugin.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.plugin.Plugin;

/*
 *退回率统计报表
 */

public class ReturnRateStatisticsReportListDataPlugin extends AbstractReportListDataPlugin implements Plugin {


	/**
	 * Keys of the aggregated dataset. Indexes 0–7 are organisation, department, user number, user
	 * name, the three counters and the rate. The 34 yrpg_textfield slots each hold one rejection
	 * reason as "reason_count", filled in the order the reasons first appear for that group.
	 */
	private static final String[] FIELDS = { "yrpg_accountingorg", "yrpg_org", "yrpg_usernumber",
			"yrpg_username", "yrpg_passgcount","yrpg_reallcount","yrpg_otherreallcount","yrpg_rate",
			"yrpg_textfield1", "yrpg_textfield2", "yrpg_textfield3", "yrpg_textfield4", "yrpg_textfield5", 
			"yrpg_textfield6", "yrpg_textfield7", "yrpg_textfield8", "yrpg_textfield9", "yrpg_textfield10",
			"yrpg_textfield11", "yrpg_textfield12", "yrpg_textfield13", "yrpg_textfield14", "yrpg_textfield15",
			"yrpg_textfield16", "yrpg_textfield17", "yrpg_textfield18", "yrpg_textfield19", "yrpg_textfield20",
			"yrpg_textfield21", "yrpg_textfield22", "yrpg_textfield23", "yrpg_textfield24", "yrpg_textfield25", 
			"yrpg_textfield26", "yrpg_textfield27", "yrpg_textfield28", "yrpg_textfield29", "yrpg_textfield30",
			"yrpg_textfield31", "yrpg_textfield32", "yrpg_textfield33", "yrpg_textfield34"};
	
	/**
	 * One StringType per FIELDS entry, 42 in each array. createRowMeta pairs them by position, so
	 * both arrays must change together, and counts and the rate are stored as text.
	 */
	private static final DataType[] DATATYPES = { 
		DataType.StringType,DataType.StringType,
		DataType.StringType,DataType.StringType,
		DataType.StringType,DataType.StringType,
		DataType.StringType,DataType.StringType,
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType,
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType,
		DataType.StringType, DataType.StringType, 
		DataType.StringType, DataType.StringType,
		DataType.StringType, DataType.StringType,
		DataType.StringType, DataType.StringType,
		DataType.StringType, DataType.StringType,
		DataType.StringType, DataType.StringType
	};
	/**
	 * Shape of the converted task history. taskid is LongType so that it joins against the long
	 * taskid of the approval records.
	 */
	private static final String[] FIELD2 = {"taskid", "unpassreasondesc", "billnumber"};
	private static final DataType[] DATATYPE2 = { 
		DataType.LongType,DataType.StringType,DataType.StringType
	}; 
	
	/**
	 * Distinct reason names from the last query call on this instance. getfinal makes one dataset
	 * field per entry and getColumns one report column per entry, both iterating this same set, so
	 * field keys and columns correspond.
	 */
	HashSet<Object> CreatSet = new HashSet<Object>();
	
	@Override
	public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
		 //获取页面筛选的基础资料
		FilterInfo filter = reportQueryParam.getFilter();
		 //核算组织
	    DynamicObjectCollection accountingorgbt = filter.getDynamicObjectCollection("yrpg_accountingorgbt");
	      //费用承担公司
	    DynamicObjectCollection orgbt = filter.getDynamicObjectCollection("yrpg_orgbt");
	    DynamicObjectCollection userbt=filter.getDynamicObjectCollection("yrpg_userbt");//提交人
	      //提取基础资料的值
	    HashSet<Object> accoutorgSet = new HashSet();
	    
		  // Each of the three selections is required; a null collection aborts the report with a
		  // business message.
		  if(accountingorgbt==null) {
			  throw new KDBizException("请选择核算组织！");
		  }
	      // Organisations are kept by name because getResultDataSet compares them with the company
	      // and department names read from each bill.
	      for (DynamicObject ac:accountingorgbt) {
	    	  String name = ac.getString("name");
	    	  accoutorgSet.add(name);
	      }
	      // These names are later matched against the bill's cost department, or against its
	      // company for bills that have no department.
	      HashSet<Object> orgSet = new HashSet();
		  if(orgbt==null) {
			  throw new KDBizException("请选择费用承担公司！");
		  }
	      for (DynamicObject or:orgbt) {
	    	  String name = or.getString("name");
	    	  orgSet.add(name);
	      }
		  HashSet<Object> userSet = new HashSet();
		  if(userbt==null) {
			  throw new KDBizException("提交人不能为空！");
		  }
	      // Submitters are kept by id because the approval query filters on starterid.
	      for (DynamicObject u:userbt) {
	    	  long id = u.getLong("id");
	    	  userSet.add(id);
	      }
	      //从工作流审批数据表中加载
		Set<Object> entityname = new HashSet();//单据实体名
		// These four bill types limit the approval records. searchorg reads cost company and
		// department for the first three and only the company for er_checkingpaybill.
		entityname.add("er_publicreimbursebill");//公共报销单
		entityname.add("er_dailyreimbursebill");//日常费用报销单
		entityname.add("er_tripreimbursebill");//差旅费用报销单

		entityname.add("er_checkingpaybill");//预报销单
		//财务共享审批类型
		HashSet<String> Approve=new HashSet<>();
		Approve.add("SSCApprove");
		//节点 操作状态 审批
		HashSet<String> statue=new HashSet<String>();
		// Only rejected and approved nodes are read; getResultDataSet counts them per category.
		statue.add("reject");
		statue.add("approve");
		//查询出单据状态为审批驳回/审批完成的流程节点信息
		DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),//类名
				 "wf_hicomment",//wf_hicomment：工作流节点审批记录表
				 "billno,entitynumber,startname,starterid,createdate,message,activityname,taskid,handlestate,category",
				 new QFilter[] {new QFilter("starterid", "in", userSet),new QFilter("entitynumber", "in", entityname),new QFilter("handlestate", "in", statue) },
				 null);
	
		//1、遍历用户审批数据，取出节点taskid
		DataSet RWZXJGDataSet=dataSet.copy();
		HashSet<Object> taskidSet = new HashSet();
		// dataSet is consumed by this loop, so the join below uses RWZXJGDataSet, the copy taken
		// beforehand.
		for (Row f:dataSet) {
				Object taskid = f.getLong("taskid");
				// Ids are stored as strings for the assignid filter; transformdatasettype parses
				// them back to long for the join.
				taskidSet.add(taskid.toString());
			}
		//2.加载任务历史信息
		DataSet RWGLDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),//类名
				"task_taskhistory",//任务历史信息
				"unpassreasondesc,billnumber,assignid as taskid",
				new QFilter[] { new QFilter("assignid", "in", taskidSet) },
				 null);
		DataSet transformdatasettype=transformdatasettype(RWGLDataSet);
		//3、连表
		DataSet finish = RWZXJGDataSet.leftJoin(transformdatasettype)
		.on("taskid","taskid")
		.select(new String[]{"taskid","billno","entitynumber","startname","starterid","createdate","message","activityname","handlestate","category"},new String[]{"billnumber","unpassreasondesc"})
		.finish();
		//4、整理数据

		DataSet resultDataSet = getResultDataSet(finish, accoutorgSet, orgSet);
		
		//动态添加未审出现的原因

		DataSet copyfinal = resultDataSet.copy();
		 
		//取yrpg_textfield中末尾"_计数"前面的原因部分，
		//获取所有常用意见原因，放入集合。
		CreatSet.clear();
		// The slots are read from a copy because resultDataSet itself is passed to getfinal
		// afterwards.
		for (Row re : copyfinal) {
		    // The loop runs to 34, the number of yrpg_textfield slots in FIELDS. Empty slots are
		    // skipped, so only reasons actually recorded become columns.
		    for (int i = 1; i <= 34; i++) {
		        String str = re.getString("yrpg_textfield" + i);
		        if (str != null && !str.isEmpty()) {
		            // The column name is the slot text without its trailing "_<count>", as getfinal
		            // reads it, so a reason that itself contains "_" keeps its whole name.
		            String cleanedStr = str.replaceAll("_\\d+$", "");
		            // CreatSet is an instance field, cleared above so it holds only this query's
		            // reasons; getColumns reads this set after query has filled it.
		            CreatSet.add(cleanedStr);
		        }
		    }
		}		
		
		// getfinal must run after CreatSet is filled, because its field list comes from that set.
		return getfinal(resultDataSet);
	}
	
	/**
	 * Builds the displayed dataset from the eight fixed fields plus one field per CreatSet name.
	 * For each row, a reason field takes the count from the slot whose text, without its trailing
	 * "_digits", equals the field name. For example, slot "A_3" gives field "A" the value "3", and
	 * a group without reason A gets "".
	 */
	DataSet getfinal(DataSet copyfinal) {
		//创建表单字段对象。
		ArrayList<Field> fieldArrayList = new ArrayList<Field>();
		fieldArrayList.add(new Field("yrpg_accountingorg",DataType.StringType));
		fieldArrayList.add(new Field("yrpg_org",DataType.StringType));
		fieldArrayList.add(new Field("yrpg_usernumber",DataType.StringType));
		fieldArrayList.add(new Field("yrpg_username",DataType.StringType));
		fieldArrayList.add(new Field("yrpg_passgcount",DataType.StringType));
		fieldArrayList.add(new Field("yrpg_reallcount",DataType.StringType));
		fieldArrayList.add(new Field("yrpg_otherreallcount",DataType.StringType));
		fieldArrayList.add(new Field("yrpg_rate",DataType.StringType));
		
		// Reason fields follow CreatSet's iteration order, the same order addReasonColumns uses
		// for the report columns.
		for (Object column : CreatSet) {
			String col=(String)column;
			Field field = new Field(col,DataType.StringType);
			fieldArrayList.add(field);
		}
		Field[] fields = new Field[fieldArrayList.size()];//创建size大小的字段数组fields
		fields = fieldArrayList.toArray(fields);//转为数组
		RowMeta rowMeta = new RowMeta(fields);
		DataSetBuilder dataSetBuilder = Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
		//遍历底层数据集每一行
		for (Row co : copyfinal) {
		    // 创建一个存储当前行值的列表
		    List<Object> valueList = new ArrayList<>();
		    // The field order is the same for every row, so each valueList lines up with rowMeta.
		    Field[] fieldsList = rowMeta.getFields();
		    //将数据集每一行内容都存入，处理后的数值添加到valueList
		    for (Field field : fieldsList) {
		        String fieldName = field.getName();
		        boolean matched = false;

		        if (fieldName.equals("yrpg_accountingorg")) {
		            valueList.add(co.getString("yrpg_accountingorg"));
		            matched = true;
		        } else if (fieldName.equals("yrpg_org")) {
		            valueList.add(co.getString("yrpg_org"));
		            matched = true;
		        } else if (fieldName.equals("yrpg_usernumber")) {
		            valueList.add(co.getString("yrpg_usernumber"));
		            matched = true;
		        } else if (fieldName.equals("yrpg_username")) {
		            valueList.add(co.getString("yrpg_username"));
		            matched = true;
		        } else if (fieldName.equals("yrpg_passgcount")) {
		            valueList.add(co.getString("yrpg_passgcount"));
		            matched = true;
		        } else if (fieldName.equals("yrpg_reallcount")) {
		            valueList.add(co.getString("yrpg_reallcount"));
		            matched = true;
		        } else if (fieldName.equals("yrpg_otherreallcount")) {
		            valueList.add(co.getString("yrpg_otherreallcount"));
		            matched = true;
		        } else if (fieldName.equals("yrpg_rate")) {
		            valueList.add(co.getString("yrpg_rate"));
		            matched = true;
		        } else {
		            // All 34 slots are scanned and the first slot whose reason text equals the
		            // field name supplies the value.
		            for (int i = 1; i <= 34; i++) {
		                String textfield = co.getString("yrpg_textfield" + i);
		                String text = textfield.replaceAll("_\\d+$", "");
		                if (fieldName.equals(text)) {
		                    // The greedy ".*_" runs to the last underscore. So slot "A_B_2"
		                    // matches field "A_B" and yields "2".
		                    String quantity = textfield.replaceAll(".*_(\\d+)$", "$1");
		                    valueList.add(quantity);
		                    matched = true;
		                    break;
		                }
		            }
		        }


		        if (!matched) {
		            valueList.add("");  // 默认值
		        }
		    }

			if (valueList.size() == fieldsList.length) {
			    dataSetBuilder.append(valueList.toArray());
			} else {
			    throw new IllegalStateException("valueList 的值数量与字段数量不一致");
			}

		    

		}
		return dataSetBuilder.build();
	}

	
	/**
	 * Adds reason columns after the parent's columns, using CreatSet as the last query call left
	 * it. If query has not run on this instance, the set is empty and only the parent's columns
	 * are returned.
	 */
	@Override
	public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
		getQueryParam().getFilter();
		// 父类已制作内容
		List<AbstractReportColumn> reportColumnList = super.getColumns(columns);
		addReasonColumns(reportColumnList, CreatSet);
		return reportColumnList;
	}
	/**
	 * 处理列
	 */
	private void addReasonColumns(List<AbstractReportColumn> reportColumnList, HashSet CreatSet) {
		// An empty name gets no column. For example, a description starting with ";" gives an
		// empty reason. getResultDataSet stores it as slot "_1", and query strips that back to "".
		for(Object se : CreatSet) {
			if("".equals(se)) {
				//集合中包含空值
			}else{
				String se1=(String)se;
				reportColumnList.add(addColumn(se1));
			}
		}
	}
	/**
	 * The field key is the reason text itself, which is the field name getfinal uses, so the
	 * column shows that reason's count for each row.
	 */
	private ReportColumn addColumn(String reason) {
		ReportColumn reasonColumn = new ReportColumn();
		reasonColumn.setCaption(new LocaleString(reason));
		reasonColumn.setWidth(new LocaleString("50"));
		reasonColumn.setFieldKey(reason);
		reasonColumn.setFieldType("text");
		reasonColumn.setScale(10);
		return reasonColumn;
	}
	
	/**
	 * Copies each task-history row into the FIELD2 layout with taskid converted from its string
	 * form to long. Long.parseLong throws NumberFormatException on a null or non-numeric value,
	 * which ends the query.
	 */
	DataSet transformdatasettype(DataSet RWGLDataSet) {
		Collection<Object[]> coll = new ArrayList<>();
		for (Row f:RWGLDataSet) {
	        Object[] resultValue = new Object[FIELD2.length];
	        String taskid = f.getString("taskid");
	        long taskidLong = Long.parseLong(taskid);
	        resultValue[0] = taskidLong;
	        resultValue[1]=f.getString("unpassreasondesc");//未审原因
	        resultValue[2]=f.getString("billnumber");//单据编码
			coll.add(resultValue);
		}
		//构建数据集
		RowMeta rowMeta = RowMetaFactory.createRowMeta(FIELD2,DATATYPE2);
		CollectionInput inputs = new CollectionInput(rowMeta,coll);
		return Algo.create(this.getClass().getName()).createDataSet(new Input[] {inputs});
	}
	
	/**
	 * Aggregates the joined approval rows into one row per company, department, user number and
	 * user name. Each row's bill is resolved through searchorg and dropped if it lies outside the
	 * selected organisations. The user's number and name are loaded from bos_user, then the
	 * counters, the rate and the reason slots are updated in place in resultMap.
	 */
	DataSet getResultDataSet(DataSet ha,HashSet actorgSet,HashSet orgSet) {
		//创建集合coll
		Collection<Object[]> coll = new ArrayList<>();
		
		// 用于统计常用意见原因的出现次数
		Map<String, Integer> reasonCountMap = new HashMap<>();
		// 用于存储相同 资金组织-费用承担公司-用户的结果行
		Map<String, Object[]> resultMap = new HashMap<>();
		
		// 遍历 ha，更新 resultMap
		for (Row f : ha) {
		    String billno = f.getString("billno");
		    // Rows without a bill number are skipped, as are rows whose bill searchorg cannot
		    // find.
		    if (billno == null) {
		        continue;//无单号的记录跳过
		    }

		    String entitynumber = f.getString("entitynumber");
		    //根据billNo和entitynumber查询出每条审批记录对应的单据的组织
		    HashMap<String,String> searchorg = searchorg(billno, entitynumber);
		    if(searchorg == null) {
		    	continue;
		    }
		    String costcompanyname = searchorg.get("costcompanyname");
		    String costdeptname = searchorg.getOrDefault("costdeptname", costcompanyname);
		    
			// The company name must be among the selected accounting organisations and the
			// department name among the selected cost-bearing companies. For er_checkingpaybill,
			// both values are the company name.
			if(!actorgSet.contains(costcompanyname)||!orgSet.contains(costdeptname)) {//判断是否满足基础资料组织
				continue;
			}
			// 原有的字段解析
			String starterid = f.getString("starterid");
			// starterid is parsed from its string form. The two loadSingle calls below fetch
			// number and name for the same user id.
			long userId = Long.parseLong(starterid);
		    String category = f.getString("category");
		    String handlestate = f.getString("handlestate");
		    String number = null;
			String username = null;
			//处理number
			number = BusinessDataServiceHelper.loadSingle("bos_user", "number", new QFilter[] { new QFilter("id", "=", userId) }).getString("number");
			DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle("bos_user", "name", new QFilter[] { new QFilter("id", "=", userId) });
			username = loadSingle.getString("name");
			// 生成一个唯一的键，用于识别相同的 资金组织-费用承担公司-用户
		    String key = costcompanyname + "_" + costdeptname + "_" + number + "_" + username;
		    if (!resultMap.containsKey(key)) {
		    	//处理FIELDS中的公共字段
		        // 初始化一个新的结果行
		        Object[] resultValue = new Object[FIELDS.length];
		        resultValue[0] = costcompanyname;
		        resultValue[1] = costdeptname;
		        resultValue[2] = number;
		        resultValue[3] = username;
		        resultValue[4] = "0";
		        resultValue[5] = "0";
		        resultValue[6] = "0";
		        resultValue[7] = "0.00%";
		        //动态字段
			    for (int i = 8; i < FIELDS.length; i++) {
		            resultValue[i] = "";
		        }
		        resultMap.put(key, resultValue);
		    }
		    // 获取结果行
		    Object[] resultValue = resultMap.get(key);
		    // 获取计数字段的当前值
		    int passCount = Integer.parseInt((String)resultValue[4]);
		    int rejectCount = Integer.parseInt((String)resultValue[5]);
		    int otherCount = Integer.parseInt((String)resultValue[6]);
		    // SSCApprove approvals count as passes and SSCApprove rejections as rejections.
		    // Rejections in any other category count as other, and approvals in other categories
		    // are not counted.
		    if ("SSCApprove".equals(category)) {
		        if ("approve".equalsIgnoreCase(handlestate)) {
		            passCount++;
		        } else if ("reject".equalsIgnoreCase(handlestate)) {
		            rejectCount++;
		        }
		    } else {
		        if ("reject".equalsIgnoreCase(handlestate)) {
		            otherCount++;
		        }
		    }
		    
		    resultValue[4] = String.valueOf(passCount);
		    resultValue[5] = String.valueOf(rejectCount);
		    resultValue[6] = String.valueOf(otherCount);

		    // 计算退回率
		    double total = passCount + rejectCount;
		    // Other rejections are excluded. For example, 3 passes and 1 rejection give 1/4 =
		    // 0.25, shown as "25.00%". The rate is recomputed on every row, so the final value
		    // reflects all of the group's rows.
		    double rate = total > 0 ? (rejectCount * 1.0 / total) : 0.0;
		    resultValue[7] = String.format("%.2f", rate * 100) + "%";

		    // 处理常用意见原因计数
		    if ("SSCApprove".equals(category) && "reject".equalsIgnoreCase(handlestate)) {
		        String unpassreasondesc = f.getString("unpassreasondesc");
		        if (unpassreasondesc != null) {
		            String[] reasons = unpassreasondesc.split(";");
		            for (String reason : reasons) {
		                String trimmedReason = reason.trim();
		                // The running count lives in reasonCountMap under company, department,
		                // user number and reason, and is written back to the slot as
		                // "reason_count".
		                String reasonKey = costcompanyname + "_" + costdeptname + "_" + number + "_" + trimmedReason;
		                int count = reasonCountMap.getOrDefault(reasonKey, 0) + 1;
		                reasonCountMap.put(reasonKey, count);

		                // 尝试更新已存在的字段
		                boolean reasonExists = false;
		                // For example, a first rejection "A;B" fills slot 8 with "A_1" and slot 9
		                // with "B_1". A later rejection "A" rewrites slot 8 as "A_2".
		                for (int i = 8; i < FIELDS.length; i++) {
		                    if (resultValue[i] != null && ((String)resultValue[i]).startsWith(trimmedReason + "_")) {
		                        resultValue[i] = trimmedReason + "_" + count;
		                        reasonExists = true;
		                        break;
		                    }
		                }

		                // 如果原因不存在，找到一个空字段添加
		                if (!reasonExists) {
		                    // When all 34 slots are taken, a new reason for this group is not
		                    // recorded.
		                    for (int i = 8; i < FIELDS.length; i++) {
		                        if (resultValue[i] == null || ((String)resultValue[i]).isEmpty()) {
		                            resultValue[i] = trimmedReason + "_" + count;
		                            break;
		                        }
		                    }
		                }
		            }
		        }
		    }
		}

		// 将结果集合添加到 coll
		coll.addAll(resultMap.values());
		// 构建数据集
		RowMeta rowMeta = RowMetaFactory.createRowMeta(FIELDS, DATATYPES);
		CollectionInput inputs = new CollectionInput(rowMeta, coll);
		return Algo.create(this.getClass().getName()).createDataSet(new Input[] { inputs });
	}

	
	/**
	 * Returns the cost company and department names of the bill with this number, or null when no
	 * such bill is found.
	 */
	HashMap<String, String> searchorg(String Bnumber, String entitynumber) {
		//如果单据是公共、日常与差旅报销单
		if ("er_publicreimbursebill".equals(entitynumber) || "er_dailyreimbursebill".equals(entitynumber) ||"er_tripreimbursebill".equals(entitynumber)) {
			//根据单据编号和entitynumber查询对应单据的公司与部门
			QFilter qFilter = new QFilter("billno", "=",Bnumber);//单据编号
			DynamicObject object = BusinessDataServiceHelper.loadSingle(entitynumber,"costcompany.name,costdept.name", new QFilter[] { qFilter });
			if(object==null) {
				return null;
			}
			//取出相应的组织信息与部门信息
			String costcompanyname = object.getString("costcompany.name");
			String costdeptname = object.getString("costdept.name");
			HashMap<String, String> aha = new HashMap<String,String>();
			aha.put("costcompanyname", costcompanyname);
			aha.put("costdeptname", costdeptname);
			return aha;
		} else {
			//其他单据只取公司信息，部门同公司
			QFilter qFilter = new QFilter("billno", "=",Bnumber);
			// For other bill types, only the company is read and its name is used as the
			// department as well.
			DynamicObject object = BusinessDataServiceHelper.loadSingle(entitynumber,"company.name", new QFilter[] { qFilter });
			if(object==null) {
				return null;
			}
			//取出相应的组织信息
			String costcompanyname = object.getString("company.name");
			HashMap<String,String> aha=new HashMap<String,String>();
			aha.put("costcompanyname", costcompanyname);
			aha.put("costdeptname", costcompanyname);
			return aha;
		}
			
	}
	/**
	 * 将FIELDS中index对应字段的值加1，空值按0计
	 */
	private void incrementResultValue(Object[] resultValue, int index) {
		String s = resultValue[index].toString();
		// For example, "" becomes "1" and "4" becomes "5".
		if("".equals(s)) {
			resultValue[index] = String.valueOf(Integer.parseInt("0")+1);
		}else {
			resultValue[index] = String.valueOf(Integer.parseInt(s)+1);
		}

	}
}
