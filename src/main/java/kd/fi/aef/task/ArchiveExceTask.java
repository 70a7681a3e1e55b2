/*
 * Runs a consolidated report archive task (aef_task_rpt) in the background. The run is one batch:
 * the task goes to status "1", gets a taskentry row with a new batch code, then each report of its
 * range is archived for each org member, for the task's scene type and period: an aef_acelre_rpt
 * record of type "1" under the batch code. A part fails (record of type "2" with the reason, plus
 * an aef_errorlog row of bill type "aef_rpt") when no archive server is configured in
 * aef_serviceconfig, when the report is not a saved bcm_templateentity, or when the org member has
 * no id. The task ends in status "2" (all archived) or "3" (a part failed, or nothing to archive),
 * with its times, time spent and a message. A task that is no longer "0" is left alone.
 */
package kd.fi.aef.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.fi.aef.common.util.DateUtil;
import kd.fi.aef.entity.ArchiveRangeInfo;
import kd.fi.aef.entity.Task;

public class ArchiveExceTask {

    private static final Log logger = LogFactory.getLog(ArchiveExceTask.class);
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("fi/aef/ArchiveExceTask", 2);
    private static final String RECORD = "aef_acelre_rpt";
    private static final String ERROR_LOG = "aef_errorlog";
    /** The pseudo bill type of consolidated reports (not a bos_entityobject). */
    private static final String RPT_BILLTYPE = "aef_rpt";
    private static final String PROJECT = "fi-aef-task";

    private ArchiveExceTask() {
    }

    /**
     * Queues the task; pageId names the page that started it (logged only).
     */
    public static void dispatch(Object pkValue, String entityNumber, String taskNo, String pageId) {
        threadPool.execute(() -> {
            try {
                run(pkValue, entityNumber, taskNo);
            } catch (RuntimeException e) {
                logger.error("archive task " + taskNo + " of page " + pageId + " failed", e);
            }
        });
    }

    private static void run(Object pkValue, String entityNumber, String taskNo) {
        DynamicObject task = BusinessDataServiceHelper.loadSingleFromCache(pkValue, entityNumber);
        if (task == null || !"0".equals(task.getString("taskstatus")) || !Objects.equals(taskNo, task.getString("taskno"))) {
            return;
        }
        Date begin = new Date();
        String batchCode = Task.createTaskId();
        task.set("taskstatus", "1");
        task.set("begintime", begin);
        DynamicObject entry = task.getDynamicObjectCollection("taskentry").addNew();
        entry.set("batchcode", batchCode);
        entry.set("entrybegin", begin);
        entry.set("entrystatus", "1");
        save(entityNumber, task);

        int[] counts = {0, 0};
        String message;
        try {
            archive(task, batchCode, counts);
            message = String.format(ResManager.loadKDString("归档成功%1$s条，失败%2$s条。", "ArchiveExceTask_0", PROJECT),
                    counts[0], counts[1]);
        } catch (RuntimeException e) {
            counts[1]++;
            message = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        boolean ok = counts[1] == 0 && counts[0] > 0;
        if (counts[0] + counts[1] == 0) {
            message = ResManager.loadKDString("归档范围中没有报表或组织。", "ArchiveExceTask_1", PROJECT);
        }
        Date end = new Date();
        String status = ok ? "2" : "3";
        task.set("taskstatus", status);
        task.set("endtime", end);
        task.set("timespent", end.getTime() - begin.getTime());
        task.set("timespentdesc", DateUtil.getPeriodStr(begin, end));
        entry.set("entryend", end);
        entry.set("entrytimedesc", DateUtil.getPeriodStr(begin, end));
        entry.set("entrystatus", status);
        entry.set("message", message);
        save(entityNumber, task);
    }

    /**
     * Archives every report of the task's range for every org member; counts[0] archived, counts[1] failed.
     */
    private static void archive(DynamicObject task, String batchCode, int[] counts) {
        ArchiveRangeInfo info = SerializationUtils.fromJsonString(task.getString("archiverange_tag"), ArchiveRangeInfo.class);
        List<Long> reportIds = info == null || info.getReportEntityIds() == null ? new ArrayList<>() : info.getReportEntityIds();
        List<Map<String, Object>> orgs = TaskDao.orgs(info == null ? null : info.getOrgJson());
        DynamicObject server = QueryServiceHelper.queryOne("aef_serviceconfig", "serviceip,uploadway", (QFilter[]) null);
        boolean hasServer = server != null && !TaskDao.isEmpty(server.getString("serviceip"));
        for (Long reportId : reportIds) {
            DynamicObject report = QueryServiceHelper.queryOne("bcm_templateentity", "id,number,name",
                    new QFilter[]{new QFilter("id", "=", reportId)});
            for (Map<String, Object> org : orgs) {
                DynamicObject record = newRecord(task, batchCode, report, reportId, org);
                String reason = null;
                if (!hasServer) {
                    reason = ResManager.loadKDString("请先配置归档服务器。", "ArchiveExceTask_2", PROJECT);
                } else if (report == null) {
                    reason = String.format(ResManager.loadKDString("报表（%s）不存在。", "ArchiveExceTask_3", PROJECT), reportId);
                } else if (org.get("id") == null || TaskDao.isEmpty(org.get("id").toString())) {
                    reason = String.format(ResManager.loadKDString("组织“%s”没有成员标识。", "ArchiveExceTask_4", PROJECT), org.get("name"));
                } else {
                    record.set("uploadway", server.getString("uploadway"));
                }
                if (reason == null) {
                    counts[0]++;
                } else {
                    counts[1]++;
                    record.set("type", "2");
                    record.set("reason", reason);
                    save(ERROR_LOG, newErrorLog(record));
                }
                save(RECORD, record);
            }
        }
    }

    private static DynamicObject newRecord(DynamicObject task, String batchCode, DynamicObject report, Long reportId,
            Map<String, Object> org) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(RECORD));
        record.set("billid", String.valueOf(reportId));
        record.set("billno", report == null ? String.valueOf(reportId) : report.getString("number"));
        record.set("billname", report == null ? "" : report.getString("name"));
        record.set("billtype", RPT_BILLTYPE);
        record.set("org", bosOrg(org.get("number")));
        record.set("orgname", org.get("name") == null ? "" : org.get("name").toString());
        record.set("model", task.get("model"));
        record.set("bcmscenetype", task.getString("bcmscenetype"));
        record.set("period", task.getString("periodname"));
        record.set("type", "1");
        record.set("batchcode", batchCode);
        record.set("fexetime", new Date());
        return record;
    }

    private static DynamicObject newErrorLog(DynamicObject record) {
        DynamicObject log = new DynamicObject(EntityMetadataCache.getDataEntityType(ERROR_LOG));
        DynamicObject billType = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_entityobject"));
        billType.set("id", RPT_BILLTYPE);
        log.set("billtype", billType);
        log.set("batchcode", record.getString("batchcode"));
        log.set("billid", record.getString("billid"));
        log.set("billno", record.getString("billno"));
        log.set("org", record.get("org"));
        log.set("type", "1");
        log.set("reason", record.getString("reason"));
        log.set("createtime", record.getDate("fexetime"));
        return log;
    }

    /**
     * The organization whose number is the member's number, or null.
     */
    private static DynamicObject bosOrg(Object number) {
        if (number == null || TaskDao.isEmpty(number.toString())) {
            return null;
        }
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{new QFilter("number", "=", number)});
        return org == null ? null : TaskDao.reference("bos_org", org.getLong("id"));
    }

    private static void save(String entity, DynamicObject obj) {
        OperationServiceHelper.executeOperate("save", entity, new DynamicObject[]{obj}, OperateOption.create());
    }
}
