/*
 * Builds a per-approver report of approval results for the users picked in the yrpg_userbt filter.
 * query reads approval comments from wf_hicomment, follows each comment's task id to
 * task_taskhistory rows, and follows those rows' ids to task_qualitymessagerecord rows, which
 * carry a pass flag for each check point. The message rows are folded into one datacount per
 * quality check, which records whether the check passed and how many of its distinct points
 * failed, counted by point number. The results are left-joined back onto the approvals, grouped by
 * approver name and user id, and summed. FinalDataSetType then adds the user number and a
 * reject-rate string.
 */
package yrpg.fi.em.plugin.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.plugin.Plugin;

public class StatisticsInspectReportListDataPlugin extends AbstractReportListDataPlugin implements Plugin {
    /**
     * Column names for the DataSet that transformdatasettype builds; each entry must line up by
     * index with DATATYPE2.
     */
    private static final String[] FIELD2 = new String[]{ "taskid","unpassreasondesc", "billnumber","id" };
    private static final DataType[] DATATYPE2 = new DataType[]{DataType.LongType,DataType.StringType, DataType.StringType,DataType.LongType };

    /**
     * Column names for the per-check statistics DataSet built by GetResultDataSetType; their order
     * must match DATATYPE and the resultValue indexes in that method.
     */
    private static final String[] FIELD = new String[]{ "qualitycheck","yrpg_passqty", "yrpg_rejectqty", "yrpg_textfield1","yrpg_textfield2","yrpg_textfield3",
            "yrpg_textfield4","yrpg_textfield5","yrpg_textfield6","yrpg_textfield7"};
    private static final DataType[] DATATYPE = new DataType[]{DataType.LongType,DataType.IntegerType, DataType.IntegerType, DataType.IntegerType,DataType.IntegerType,
    DataType.IntegerType,DataType.IntegerType,DataType.IntegerType,DataType.IntegerType,DataType.IntegerType};

    /**
     * Output columns of the report; FinalDataSetType fills resultValue by these indexes, so a
     * reorder here must be mirrored there and in DATATYPE3.
     */
    private static final String[] FIELD3 = new String[]{ "yrpg_name","yrpg_usernumber","yrpg_userid", "yrpg_passqty", "yrpg_rejectqty", "yrpg_textfield1","yrpg_textfield2","yrpg_textfield3",
            "yrpg_textfield4","yrpg_textfield5","yrpg_textfield6","yrpg_textfield7","yrpg_rate"};
    private static final DataType[] DATATYPE3 = new DataType[]{DataType.StringType,DataType.StringType,DataType.LongType,DataType.IntegerType, DataType.IntegerType, DataType.IntegerType,DataType.IntegerType,
            DataType.IntegerType,DataType.IntegerType,DataType.IntegerType,DataType.IntegerType,DataType.IntegerType,DataType.StringType};
    /**
     * Runs the whole chain of queries and joins and returns one row per approver, keyed by name
     * and user id. It throws if the filter holds no user collection at all, while an empty
     * selection simply matches no comments.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        FilterInfo filter = reportQueryParam.getFilter();
        DynamicObjectCollection userbt = filter.getDynamicObjectCollection("yrpg_userbt");
        HashSet<Object> userSet= new HashSet<>();
        if(userbt==null){
            throw new KDBizException("提交人不能为空！");
        }
        for (DynamicObject u : userbt) {
            long id = u.getLong("id");
            userSet.add(id);
        }
        // Only comments on these four entity numbers, in category SSCApprove and with handle state
        // approve, are read.
        Set<Object> entityname = new HashSet<>();
        entityname.add("er_publicreimbursebill");
        entityname.add("er_dailyreimbursebill");
        entityname.add("er_tripreimbursebill");
        entityname.add("er_checkingpaybill");
        HashSet<String> Approve = new HashSet<>();
        Approve.add("SSCApprove");
        HashSet<String> statue = new HashSet<>();
        statue.add("approve");
        //获取流程的流程历史数据
        DataSet dataSet = QueryServiceHelper.queryDataSet(
                this.getClass().getName(),
                "wf_hicomment",
                "billno,entitynumber,assignee,userid,createdate,message,activityname,taskid,handlestate,category",
                new QFilter[]{
                        new QFilter("userid", "in", userSet),
                        new QFilter("category", "in", Approve),
                        new QFilter("entitynumber", "in", entityname),
                        new QFilter("handlestate", "in", statue)
                }, null);
        // The copy is taken before the loop below iterates dataSet, so the first join uses this
        // copy rather than the iterated set.
        DataSet RWZXJGDataSet= dataSet.copy();

        // 定义 Set，用于存储 taskid 数据
        HashSet<Object> taskidSet = new HashSet<>();
        // 遍历 DataSet，获取 taskid 字段值并添加到 Set 中
        for (Row row : dataSet) {
            // Task ids are added as strings, and the assignid filter below matches against those
            // strings.
            Object taskid = row.getLong("taskid");
            taskidSet.add(taskid.toString());
        }
        //获取根据流程历史获取的任务id，遍历出对应任务中的不良原因
        DataSet RWGLDataSet= QueryServiceHelper.queryDataSet(
                this.getClass().getName(),
                "task_taskhistory",
                "unpassreasondesc,billnumber,assignid as taskid,id",
                new QFilter[]{new QFilter("assignid", "in", taskidSet)
                }, null);

        // 转换 taskid 列的数据类型
        DataSet RWGLDataSetnew = transformdatasettype(RWGLDataSet);

        // The copy is kept for the join in the query, because the loop below iterates
        // RWGLDataSetnew to gather ids.
        DataSet RWGLDataSetcopy= RWGLDataSetnew.copy();
        //获取质检关联的检验点id
        // 定义 Set，用于存储 messageid 数据
        HashSet<Object> messageid = new HashSet<>();
        // 遍历之前获取的 DataSet，获取 id 字段值并添加到 Set 中
        for (Row me : RWGLDataSetnew) {
            // Each task history id is used as a quality-check key when the message records are
            // queried.
            Long id = me.getLong("id");
            messageid.add(id);
        }
        //根据质检ID获取质检消息实体行
        DataSet messageDataSet = QueryServiceHelper.queryDataSet(
                this.getClass().getName(),
                "task_qualitymessagerecord",
                "qualitycheck,point,ischeckok",
                new QFilter[]{new QFilter("qualitycheck", "in", messageid)
                }, null);


// 创建一个字典用于存储统计结果
        HashMap<Object, datacount> pointdata = new HashMap<>();

        // 遍历 messageDataSet
        for (Row p : messageDataSet) {
            // The key is kept as a string, which is why GetResultDataSetType parses it back into a
            // Long.
            String RWid = p.getString("qualitycheck");
            long pointid = p.getLong("point");
            String condition  = p.getString("ischeckok");

            // One datacount exists for each quality check, and a point that appears again for the
            // same check is skipped. For example, two "false" rows for the same point raise that
            // point's counter only once.
            if (pointdata.containsKey(RWid)) {
                datacount data = pointdata.get(RWid);

                // 检查检验点是否已经处理过
                if (data.getProcessedPointIds().contains(pointid)) {
                    // 如果已经处理过，跳过这次循环
                    continue;
                }

                // Any failed point flips the whole check to rejected (pass 0, reject 1), so every
                // check contributes exactly one to either pass or reject.
                if ("false".equals(condition)) {
                    String pointname= getPointname(pointid);
                    data.setIfHG(0);
                    data.setIfbHG(1);
                    // Failed points are counted by the number of the check point; numbers outside
                    // ZJ001 to ZJ007 still mark the check rejected but add to no counter.
                    switch (pointname) {
                        case "ZJ001":
                            data.setYrpg_textfield1(data.getYrpg_textfield1() + 1);
                            break;
                        case "ZJ002":
                            data.setYrpg_textfield2(data.getYrpg_textfield2() + 1);
                            break;
                        case "ZJ003":
                            data.setYrpg_textfield3(data.getYrpg_textfield3() + 1);
                            break;
                        case "ZJ004":
                            data.setYrpg_textfield4(data.getYrpg_textfield4() + 1);
                            break;
                        case "ZJ005":
                            data.setYrpg_textfield5(data.getYrpg_textfield5() + 1);
                            break;
                        case "ZJ006":
                            data.setYrpg_textfield6(data.getYrpg_textfield6() + 1);
                            break;
                        case "ZJ007":
                            data.setYrpg_textfield7(data.getYrpg_textfield7() + 1);
                            break;
                        default:
                            break;
                    }
                }

                // 将当前检验点添加到处理过的集合中
                data.getProcessedPointIds().add(pointid);
            } else {
                // 如果不存在，则创建新的 VO 对象，并加入到字典中
                datacount newData = new datacount(RWid, 1, 0, 0, 0, 0, 0, 0, 0, 0);
                // A new check starts as passed (ifHG 1, ifbHG left at 0) and is flipped here when
                // its first row is a failure.
                if ("false".equals(condition)) {
                    newData.setIfHG(0);
                    newData.setIfbHG(1);
                    String pointname = getPointname(pointid);

                    switch (pointname) {
                        case "ZJ001":
                            newData.setYrpg_textfield1(1);
                            break;
                        case "ZJ002":
                            newData.setYrpg_textfield2(1);
                            break;
                        case "ZJ003":
                            newData.setYrpg_textfield3(1);
                            break;
                        case "ZJ004":
                            newData.setYrpg_textfield4(1);
                            break;
                        case "ZJ005":
                            newData.setYrpg_textfield5(1);
                            break;
                        case "ZJ006":
                            newData.setYrpg_textfield6(1);
                            break;
                        case "ZJ007":
                            newData.setYrpg_textfield7(1);
                            break;
                        default:
                            break;
                    }
                }

                // 将当前检验点添加到处理过的集合中
                newData.getProcessedPointIds().add(pointid);

                // Put is only reached for a new key; existing entries are changed in place through
                // the reference.
                pointdata.put(RWid, newData);
            }
        }


        // pointdata keys are strings, and GetResultDataSetType turns getRWid() into a Long for the
        // LongType qualitycheck column so it can be joined with the Long id from task_taskhistory.
        DataSet dataSet1= GetResultDataSetType(pointdata);
        // The join keeps every approval comment; qualitycheck stays empty for a comment whose task
        // id has no history row.
        DataSet finish1 = RWZXJGDataSet.leftJoin(RWGLDataSetcopy)
                .on("taskid", "taskid")
                .select(new String[]{"assignee as yrpg_name", "userid","taskid","id as qualitycheck"})
                .finish();

        // Summing per approver turns the 0/1 pass and reject flags into counts of checks. For
        // example, two checks, one clean and one failing on ZJ001 and ZJ003, give pass 1, reject
        // 1, textfield1 1 and textfield3 1.
        DataSet finish2=finish1.leftJoin(dataSet1)
                .on("qualitycheck", "qualitycheck").select(new
                        String[]{"yrpg_name", "userid as yrpg_userid", "taskid","qualitycheck","yrpg_passqty","yrpg_rejectqty",
                "yrpg_textfield1","yrpg_textfield2","yrpg_textfield3","yrpg_textfield4","yrpg_textfield5","yrpg_textfield6","yrpg_textfield7"}).finish()
                .groupBy(new String[]{"yrpg_name", "yrpg_userid"})
        .sum("yrpg_passqty")
        .sum("yrpg_rejectqty")
        .sum("yrpg_textfield1")
        .sum("yrpg_textfield2")
        .sum("yrpg_textfield3")
        .sum("yrpg_textfield4")
        .sum("yrpg_textfield5")
        .sum("yrpg_textfield6")
        .sum("yrpg_textfield7")
        .finish();


        //得到不良率
        return FinalDataSetType(finish2);
    }

    /**
     * Converts each grouped row into the FIELD3 layout. It loads the user's number from bos_user
     * with one query per row, parses the user id from its string form, and computes the reject
     * rate.
     */
    DataSet FinalDataSetType(  DataSet finish2){
        Collection<Object[]> coll = new ArrayList<>();
        for (Row da: finish2) {
            Object[] resultValue = new Object[FIELD3.length];
            // 填充数据
            resultValue[0] = da.getString("yrpg_name");
            // 获取userid的值并取值
            Long userid = Long.valueOf(da.getString("yrpg_userid"));

            // 获取用户编码
            String number = BusinessDataServiceHelper.loadSingle("bos_user", "number",
                    new QFilter[]{new QFilter("id", "=", userid)}).getString("number");
            // The number is read directly from the loadSingle result, so this step expects every
            // grouped user id to exist in bos_user.
            resultValue[1] = number;

            resultValue[2] =userid;


            //计算
                String ifHG = da.getString("yrpg_passqty");
                String reifHG = da.getString("yrpg_rejectqty");
            // When either sum is null, the pass, reject and rate columns stay null while the point
            // counters are still copied.
            if (ifHG != null && reifHG != null) {
                int passQty = Integer.parseInt(ifHG);
                int rejectQty = Integer.parseInt(reifHG);

                // The rate is the share of rejected checks among the checks counted. For example,
                // pass 3 and reject 1 give 1 / 4 * 100 = 25.0, formatted below as "25.00%".
                double rejectRate = ((double) rejectQty / (passQty + rejectQty)) * 100;
                resultValue[3] = passQty;
                resultValue[4] = rejectQty;

                // 计算拒绝率的百分比
                String rejectRatePercent = String.format("%.2f%%", rejectRate);
                resultValue[12] = rejectRatePercent;
            }
            // The counters go to indexes 5 to 11, matching yrpg_textfield1 to yrpg_textfield7 in
            // FIELD3.
            resultValue[5] = da.getInteger("yrpg_textfield1");
            resultValue[6] = da.getInteger("yrpg_textfield2");
            resultValue[7] = da.getInteger("yrpg_textfield3");
            resultValue[8] = da.getInteger("yrpg_textfield4");
            resultValue[9] = da.getInteger("yrpg_textfield5");
            resultValue[10] = da.getInteger("yrpg_textfield6");
            resultValue[11] = da.getInteger("yrpg_textfield7");
            // 将 resultValue 添加到集合中

            coll.add(resultValue);

        }


        // 创建一个新的 RowMeta 对象
        RowMeta rowMeta = RowMetaFactory.createRowMeta(FIELD3, DATATYPE3);

        CollectionInput inputs = new CollectionInput(rowMeta, coll);

        // The rows become an in-memory DataSet with the FIELD3 schema; this is the DataSet query
        // returns.
        return Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});

    }

    /**
     * Turns the per-check map into a DataSet with one row per quality check, in the FIELD order.
     * Map iteration order is not fixed, which is harmless because the result is only used as a
     * join side.
     */
    DataSet GetResultDataSetType(  HashMap<Object, datacount> pointdata){
        Collection<Object[]> coll = new ArrayList<>();
        // 遍历字典，并将每个键值对的值转换为 DataSet 中的一行
        for (Map.Entry<Object, datacount> entry : pointdata.entrySet()) {
            Object[] resultValue = new Object[FIELD.length];
            // 填充数据
            datacount value = entry.getValue();
            // Long.valueOf throws NumberFormatException if a qualitycheck key read as a string is
            // not a plain integer.
            resultValue[0] = Long.valueOf(value.getRWid());
            resultValue[1] = value.getIfHG();
            resultValue[2] = value.getIfbHG();
            resultValue[3] = value.getYrpg_textfield1();
            resultValue[4] = value.getYrpg_textfield2();
            resultValue[5] = value.getYrpg_textfield3();
            resultValue[6] = value.getYrpg_textfield4();
            resultValue[7] = value.getYrpg_textfield5();
            resultValue[8] = value.getYrpg_textfield6();
            resultValue[9] = value.getYrpg_textfield7();



            // 将 resultValue 添加到集合中

            coll.add(resultValue);

        }


// 创建一个新的 RowMeta 对象
        RowMeta rowMeta = RowMetaFactory.createRowMeta(FIELD, DATATYPE);

        CollectionInput inputs = new CollectionInput(rowMeta, coll);

        return Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});

    }
    /**
     * Looks up the number of one check point with one loadSingle call. query calls it once for
     * each failed message row that is not a repeat.
     */
    private String getPointname(long pointid)
    {
        // The result is dereferenced with no null check, so the point id is expected to exist in
        // task_checkingpoint.
        DynamicObject object = BusinessDataServiceHelper.loadSingle(Long.valueOf(pointid), "task_checkingpoint", "number");
        return object.getString("number");
    }

    //转换类型
    DataSet transformdatasettype(  DataSet RWGLDataSet ){
// 创建一个新的集合来保存转换后的数据
        Collection<Object[]> coll = new ArrayList<>();

// 遍历原始的 DataSet
        for (Row f : RWGLDataSet) {
            // The taskid column is rebuilt as LongType here so that the taskid join in query has a
            // declared Long type on this side.
            Object[] resultValue = new Object[FIELD2.length];

            // 填充数据
            // "taskid" 以字符串读取，转换为 Long 类型
            String taskid = f.getString("taskid");
            // Long.parseLong throws NumberFormatException on a null or non-numeric assignid, which
            // fails the whole report.
            long taskidLong = Long.parseLong(taskid);
            resultValue[0] = taskidLong;
            resultValue[1] = f.getString("unpassreasondesc");
            resultValue[2] = f.getString("billnumber");
            // The id becomes the qualitycheck key used both in the message query and in the second
            // join.
            resultValue[3] = f.getLong("id");


            // 将 resultValue 添加到集合中

            coll.add(resultValue);

        }

// 创建一个新的 RowMeta 对象
        RowMeta rowMeta = RowMetaFactory.createRowMeta(FIELD2, DATATYPE2);

        CollectionInput inputs = new CollectionInput(rowMeta, coll);

        return Algo.create(this.getClass().getName()).createDataSet(new Input[]{inputs});

    }


   // 统计类
    class datacount{
        /**
         * Holds the quality-check id as read from the message rows; it is used as the map key and
         * is parsed to a Long on output.
         */
        private String RWid;
       /**
        * Reject flag (0 or 1). The constructor takes an ifbHG argument but never stores it, so the
        * field starts at 0 until setIfbHG is called.
        */
       private int ifbHG;
        private int ifHG;
        private int yrpg_textfield1;
        private int yrpg_textfield2;
        private int yrpg_textfield3;
        private int yrpg_textfield4;
        private int yrpg_textfield5;
        private int yrpg_textfield6;
        private int yrpg_textfield7;

        /**
         * Point ids already folded into this check; the set is created empty by the constructor
         * and makes repeated rows for a point no-ops.
         */
        private Set<Long> processedPointIds; // 存储已经处理过的检验点的id

        /**
         * query always passes 1 for ifHG and 0 for the counters, so a new check begins as passed
         * with no failures.
         */
        public datacount(String RWid, int ifHG, int ifbHG, int yrpg_textfield1, int yrpg_textfield2,
                         int yrpg_textfield3, int yrpg_textfield4, int yrpg_textfield5,
                         int yrpg_textfield6, int yrpg_textfield7) {
            this.RWid = RWid;
            this.ifHG = ifHG;
            this.yrpg_textfield1 = yrpg_textfield1;
            this.yrpg_textfield2 = yrpg_textfield2;
            this.yrpg_textfield3 = yrpg_textfield3;
            this.yrpg_textfield4 = yrpg_textfield4;
            this.yrpg_textfield5 = yrpg_textfield5;
            this.yrpg_textfield6 = yrpg_textfield6;
            this.yrpg_textfield7 = yrpg_textfield7;
            this.processedPointIds = new HashSet<>();
        }

        // Getter and Setter for RWid
        public String getRWid() {
            return RWid;
        }

        public void setRWid(String RWid) {
            this.RWid = RWid;
        }

        // Getter and Setter for ifHG
        public int getIfHG() {
            return ifHG;
        }

        public void setIfHG(int ifHG) {
            this.ifHG = ifHG;
        }

        // Getter and Setter for yrpg_textfield1
        public int getYrpg_textfield1() {
            return yrpg_textfield1;
        }

        public void setYrpg_textfield1(int yrpg_textfield1) {
            this.yrpg_textfield1 = yrpg_textfield1;
        }

        // Getter and Setter for yrpg_textfield2
        public int getYrpg_textfield2() {
            return yrpg_textfield2;
        }

        public void setYrpg_textfield2(int yrpg_textfield2) {
            this.yrpg_textfield2 = yrpg_textfield2;
        }

        // Getter and Setter for yrpg_textfield3
        public int getYrpg_textfield3() {
            return yrpg_textfield3;
        }

        public void setYrpg_textfield3(int yrpg_textfield3) {
            this.yrpg_textfield3 = yrpg_textfield3;
        }

        // Getter and Setter for yrpg_textfield4
        public int getYrpg_textfield4() {
            return yrpg_textfield4;
        }

        public void setYrpg_textfield4(int yrpg_textfield4) {
            this.yrpg_textfield4 = yrpg_textfield4;
        }

        // Getter and Setter for yrpg_textfield5
        public int getYrpg_textfield5() {
            return yrpg_textfield5;
        }

        public void setYrpg_textfield5(int yrpg_textfield5) {
            this.yrpg_textfield5 = yrpg_textfield5;
        }

        // Getter and Setter for yrpg_textfield6
        public int getYrpg_textfield6() {
            return yrpg_textfield6;
        }

        public void setYrpg_textfield6(int yrpg_textfield6) {
            this.yrpg_textfield6 = yrpg_textfield6;
        }

        // Getter and Setter for yrpg_textfield7
        public int getYrpg_textfield7() {
            return yrpg_textfield7;
        }

        public void setYrpg_textfield7(int yrpg_textfield7) {
            this.yrpg_textfield7 = yrpg_textfield7;
        }

        public void setIfbHG(int ifbHG) {
            this.ifbHG = ifbHG;
        }
        public int getIfbHG() {
            return ifbHG;
        }
        /**
         * Returns the live set, and query adds to it directly rather than through a setter.
         */
        public Set<Long> getProcessedPointIds() {
            return processedPointIds;
        }

        public void setProcessedPointIds(Set<Long> processedPointIds) {
            this.processedPointIds = processedPointIds;
        }

    }

}
