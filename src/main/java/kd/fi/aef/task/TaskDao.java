/*
 * Builds the archive tasks of a consolidated report archive (the OperateOption that
 * MergeRptArchiveFormPlugin fills): one aef_task_rpt task per period in "bcmperiod", for the range
 * in "mergeRptArchiveRangeJsonInfo" (model, orgs, reports, amount unit, currency) and the scene and
 * fiscal year in "bcmscene"/"bcmfy". A task already saved for the same range, scene, fiscal year
 * and period is returned as it is (with its id and status), so it is not run twice; a new one has
 * taskstatus "0" and a new taskno. The tasks are not saved here.
 */
package kd.fi.aef.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.aef.entity.ArchiveRangeInfo;
import kd.fi.aef.entity.Task;

public class TaskDao {

    static final String TASK_RPT = "aef_task_rpt";

    private TaskDao() {
    }

    @SuppressWarnings("unchecked")
    public static List<DynamicObject> buildTasks(OperateOption option) {
        List<DynamicObject> tasks = new ArrayList<>();
        String rangeJson = option.getVariableValue("mergeRptArchiveRangeJsonInfo");
        String periodsBase64 = option.getVariableValue("bcmperiod");
        if (isEmpty(rangeJson) || isEmpty(periodsBase64)) {
            return tasks;
        }
        ArchiveRangeInfo info = SerializationUtils.fromJsonString(rangeJson, ArchiveRangeInfo.class);
        long sceneId = Long.parseLong(option.getVariableValue("bcmscene"));
        long fyId = Long.parseLong(option.getVariableValue("bcmfy"));
        String fyName = option.getVariableValue("bcmfyName");
        // period id -> name; sorted by id so the tasks come in a stable order
        Map<Long, String> periods = new TreeMap<>((Map<Long, String>) SerializationUtils.deSerializeFromBase64(periodsBase64));
        Date now = new Date();
        for (Map.Entry<Long, String> period : periods.entrySet()) {
            DynamicObject saved = BusinessDataServiceHelper.loadSingle(TASK_RPT, "id,taskno,taskstatus", new QFilter[]{
                    new QFilter("archiverange_tag", "=", rangeJson),
                    new QFilter("bcmscene", "=", sceneId),
                    new QFilter("bcmfy", "=", fyId),
                    new QFilter("bcmperiod", "=", period.getKey())});
            if (saved != null) {
                tasks.add(saved);
                continue;
            }
            DynamicObject task = new DynamicObject(EntityMetadataCache.getDataEntityType(TASK_RPT));
            task.set("taskno", Task.createTaskId());
            task.set("taskstatus", "0");
            task.set("createtime", now);
            task.set("archiverange_tag", rangeJson);
            task.set("org", orgNames(info.getOrgJson()));
            task.set("orgjson", info.getOrgJson());
            if (info.getModelId() != null) {
                task.set("model", reference("bcm_model", info.getModelId()));
            }
            if (info.getCurrencyId() != null) {
                task.set("currency", reference("bcm_currencymembertree", info.getCurrencyId()));
            }
            task.set("amountunit", String.valueOf(info.getAmountUnit()));
            if (info.getReportEntityIds() != null) {
                DynamicObjectCollection reports = task.getDynamicObjectCollection("reportform");
                for (Long reportId : info.getReportEntityIds()) {
                    reports.addNew().set("fbasedataid", reference("bcm_templateentity", reportId));
                }
            }
            task.set("bcmscene", reference("bcm_scenemembertree", sceneId));
            task.set("bcmscenetype", option.getVariableValue("bcmsceneType"));
            task.set("bcmfy", reference("bcm_fymembertree", fyId));
            task.set("bcmperiod", reference("bcm_periodmembertree", period.getKey()));
            task.set("periodname", (isEmpty(fyName) ? "" : fyName + " ") + period.getValue());
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * The members' names of an org JSON list ({id, scope, number, name}), joined with "；".
     */
    static String orgNames(String orgJson) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> org : orgs(orgJson)) {
            names.add(String.valueOf(org.get("name")));
        }
        return String.join("；", names);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> orgs(String orgJson) {
        List<Map<String, Object>> list = isEmpty(orgJson) ? null : SerializationUtils.fromJsonString(orgJson, List.class);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The referenced object: the saved one, or one holding only its id when it is not stored here.
     */
    static DynamicObject reference(String entity, Object pk) {
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(pk, entity);
        if (obj == null) {
            obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
            obj.set("id", pk);
        }
        return obj;
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
