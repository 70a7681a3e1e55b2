/*
 * Tests the consolidated report archive form from range entry to the tasks it creates. fullRange
 * fills every field. archive clicks doarchive, answers the confirm and returns the task list
 * opened as a child. The tasks run on a background pool, so finished polls the store until they
 * settle. The tests cover a run with and without a configured server, the picker filters driven by
 * model and scene, the org picker round trip, dependent fields cleared on change, and the order of
 * the archive checks.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.fi.aef.HostCase;

/** The consolidated report archive form, its tasks run in the background, then the task list, the trace and the bill on them. */
public class MergeRptArchiveTest extends HostCase {

    /**
     * Permission item granted to user 1 so doarchive passes its permission check;
     * archiveChecksPermissionConfirmationAndTheRangeInOrder shows the refusal without it.
     */
    private static final String PERM = "/=N=NAA4+3V2";

    /** A model with a report, a currency, scene ACT with periods 51 and 52, fiscal year 41. */
    private static void saveModel() {
        // Maps scene number ACT to scene type "1"; the task's bcmscenetype carries that "1", and
        // the scene picker filters on number in [ACT].
        save("aef_sysparam", o -> { o.set("number", "fi.aef.archive.bcmsceneType"); o.set("value", "{\"ACT\":\"1\"}"); });
        save("bcm_model", o -> o.set("id", 1L));
        save("bcm_templateentity", o -> { o.set("id", 11L); o.set("number", "R01"); o.set("name", "资产负债表"); });
        save("bcm_currencymembertree", o -> o.set("id", 21L));
        save("bcm_periodmembertree", o -> { o.set("id", 51L); o.set("name", "M01"); });
        save("bcm_periodmembertree", o -> { o.set("id", 52L); o.set("name", "M02"); });
        // Scene 31 lists periods 51 and 52, which become the period picker's id in [51, 52]
        // filter.
        save("bcm_scenemembertree", o -> {
            o.set("id", 31L);
            o.set("number", "ACT");
            o.set("model", Store.reference("bcm_model", 1L));
            DynamicObjectCollection periods = o.getDynamicObjectCollection("sceneperiod");
            periods.addNew().set("fbasedataid", Store.reference("bcm_periodmembertree", 51L));
            periods.addNew().set("fbasedataid", Store.reference("bcm_periodmembertree", 52L));
        });
        save("bcm_fymembertree", o -> { o.set("id", 41L); o.set("name", "FY2024"); });
    }

    /** The member picker's answer: one member per name. */
    private static DynamicObjectCollection members(String... names) {
        DynamicObjectCollection rows = new DynamicObjectCollection(null);
        for (String name : names) {
            DynamicObject row = rows.addNew();
            // The id gets a "6" prefix, so name B gives id 6B, the value the orgjson assertion
            // looks for.
            row.set("mid1", "6" + name);
            row.set("mnum1", name);
            row.set("mname1", name);
            row.set("filltypevalue1", "10");
        }
        return rows;
    }

    private static void pickOrgs(FormView form, String... names) {
        form.click("org");
        FormView picker = form.child("bcm_mulmemberf7base_tem");
        // Hands the rows to the form as the picker's answer, then closes the picker as a user
        // would.
        picker.returnDataToParent(members(names));
        picker.close();
    }

    /** Fills the whole range with both periods. */
    private static FormView fullRange() {
        FormView form = openForm("aef_mergerptarchive");
        form.setValue("model", 1L);
        pickOrgs(form, "A", "B");
        form.setValue("reportform", new Long[]{11L});
        form.setValue("amountunit", "1");
        form.setValue("currency", 21L);
        form.setValue("bcmscene", 31L);
        form.setValue("bcmfy", 41L);
        form.setValue("bcmperiod", new Long[]{51L, 52L});
        return form;
    }

    private static ListView archive(FormView form) {
        form.click("doarchive");
        // Only a Yes to the contentStart confirm goes on to archive and open the task list.
        form.answer("contentStart", MessageBoxResult.Yes);
        return (ListView) form.child("aef_task_rpt");
    }

    private static List<Object> ids(ListView list) {
        return list.rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /** The tasks once none of them is waiting or running (bounded wait for the background pool). */
    private static List<DynamicObject> finished(List<Object> ids) throws InterruptedException {
        // At most 200 polls 50 ms apart, about ten seconds, before the test fails.
        for (int i = 0; i < 200; i++) {
            List<DynamicObject> tasks = ids.stream().map(id -> Store.load("aef_task_rpt", id)).collect(Collectors.toList());
            // A task at status 0 or 1 keeps the loop going; the tests then expect 2 on success and
            // 3 on failure.
            if (tasks.stream().noneMatch(t -> "0".equals(t.getString("taskstatus")) || "1".equals(t.getString("taskstatus")))) {
                return tasks;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("tasks still running");
    }

    private static String last(FormView form) {
        return form.notifications.get(form.notifications.size() - 1);
    }

    private static String filters(FormView form, String key) {
        // Opens the field's picker and renders its list QFilters as text for an exact comparison.
        return ((ListShowParameter) form.f7(key, 0).getFormShowParameter()).getListFilterParameter().getQFilters().toString();
    }

    @Test
    public void archivingRunsTasksAndTheTaskListTracesThem() throws InterruptedException {
        saveModel();
        // A configured archive server lets the tasks end at status 2; without it,
        // failedPartsGiveFailedRecordsAndErrorLogs sees 3.
        save("aef_serviceconfig", o -> o.set("serviceip", "127.0.0.1"));
        // A task saved beforehand must not show in the list, which opens only on the tasks this
        // archive created.
        Object other = save("aef_task_rpt", t -> t.set("taskstatus", "2")).getPkValue();
        Host.grantItem(1L, PERM);
        ListView list = archive(fullRange());
        List<Object> ids = ids(list);
        // Two tasks for the two periods; the first is named after fiscal year and period, as in
        // FY2024 M01.
        assertEquals(2, ids.size());
        assertTrue(!ids.contains(other));
        DynamicObject task = finished(ids).get(0);
        assertEquals("2", task.getString("taskstatus"));
        assertEquals("FY2024 M01", task.getString("periodname"));
        assertEquals("1", task.getString("bcmscenetype"));
        DynamicObject entry = task.getDynamicObjectCollection("taskentry").get(0);
        assertTrue(entry.getDate("entryend") != null && task.getDate("endtime") != null);
        // the task list, the trace of the task's batch, then its bill
        list.reload();
        // The timespent column shows the task's stored timespentdesc text.
        assertEquals(task.getString("timespentdesc"), list.cells.get(0).get("timespent"));
        list.focus(task.getPkValue());
        list.doOperation("tracearchiverecord");
        ListView records = (ListView) list.child("aef_acelre_rpt");
        for (DynamicObject r : records.rows) {
            assertEquals(entry.getString("batchcode"), r.getString("batchcode"));
            assertEquals("R01", r.getString("billno"));
        }
        // The trace gives one record per picked org, in pick order A then B.
        assertEquals(Arrays.asList("A", "B"), records.cells.stream().map(c -> c.get("orgname")).collect(Collectors.toList()));
        FormView bill = openBill("aef_task_rpt", task.getPkValue());
        assertEquals("A；B", bill.getModel().getValue("org"));
        assertEquals("1", String.valueOf(bill.getModel().getValue("amountunit")));
        // the same range again: nothing runs twice, the list opens on the same tasks
        assertEquals(ids, ids(archive(fullRange())));
        assertEquals(1, finished(ids).get(0).getDynamicObjectCollection("taskentry").size());
    }

    @Test
    public void failedPartsGiveFailedRecordsAndErrorLogs() throws InterruptedException {
        saveModel();
        Host.grantItem(1L, PERM);
        ListView list = archive(fullRange());
        DynamicObject task = finished(ids(list)).get(0);
        // With no server configured the task ends at 3, and each of the two orgs gets a type "2"
        // record whose reason asks for a server.
        assertEquals("3", task.getString("taskstatus"));
        String batch = task.getDynamicObjectCollection("taskentry").get(0).getString("batchcode");
        List<DynamicObject> records = Store.all("aef_acelre_rpt").stream()
                .filter(r -> batch.equals(r.getString("batchcode"))).collect(Collectors.toList());
        assertEquals(2, records.size());
        for (DynamicObject r : records) {
            assertEquals("2", r.getString("type"));
            assertEquals("请先配置归档服务器。", r.getString("reason"));
        }
        list.focus(task.getPkValue());
        list.doOperation("tracearchiveerrorlog");
        ListView logs = (ListView) list.child("aef_errorlog");
        assertEquals(2, logs.rows.size());
        // The error log rows show the consolidated report name and carry the task's batch code.
        assertEquals("合并报表", logs.cells.get(0).get("billtype.name"));
        assertEquals(batch, logs.cells.get(0).get("batchcode"));
    }

    @Test
    public void everyPickerNeedsTheModelAndIsFilteredByIt() {
        saveModel();
        FormView form = openForm("aef_mergerptarchive");
        for (String key : new String[]{"reportform", "currency", "bcmscene", "bcmfy", "bcmperiod"}) {
            // Before a model is chosen every picker is cancelled, and each adds the choose-model
            // tip.
            assertTrue(form.f7(key, 0).isCancel());
            assertEquals("请先选择“体系”。", last(form));
        }
        form.setValue("model", 1L);
        assertEquals("[model.id = 1]", filters(form, "reportform"));
        assertEquals("[model.id = 1, isleaf = true]", filters(form, "currency"));
        assertEquals("[model = 1, enable = 1, isleaf = true, number in [ACT]]", filters(form, "bcmscene"));
        assertEquals("[model = 1, enable = 1, isleaf = true, aggoprt = 1]", filters(form, "bcmfy"));
        // Even with a model, the period picker also needs a scene first.
        assertTrue(form.f7("bcmperiod", 0).isCancel());
        assertEquals("请先选择“情景”。", last(form));
        form.setValue("bcmscene", 31L);
        assertEquals("[model = 1, enable = 1, isleaf = true, id in [51, 52]]", filters(form, "bcmperiod"));
    }

    @Test
    public void orgPickerReturnsMembersAndChangesClearWhatDependsOnThem() {
        saveModel();
        FormView form = openForm("aef_mergerptarchive");
        form.click("org");
        assertEquals("请先选择“体系”。", last(form));
        // Without a model, clicking org only adds the tip and opens no picker.
        assertTrue(form.childViews.isEmpty());
        form.setValue("model", 1L);
        pickOrgs(form, "A", "B");
        FormShowParameter p = form.child("bcm_mulmemberf7base_tem").getFormShowParameter();
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        // The picker gets the model id as the string "1", and on this first open an empty Entity
        // list.
        assertEquals("1", p.getCustomParam("KEY_MODEL_ID"));
        assertEquals("[]", p.getCustomParam("Entity"));
        assertEquals("A；B", form.getModel().getValue("org"));
        String json = (String) form.getModel().getValue("orgjson");
        assertTrue(json.contains("\"id\":\"6B\"") && json.contains("\"number\":\"B\""));
        // the previous selection goes back to the picker; an empty answer clears both
        pickOrgs(form);
        // The second open passes the previous orgjson back as Entity; the empty answer then clears
        // both org and orgjson.
        assertEquals(json, form.child("bcm_mulmemberf7base_tem").getFormShowParameter().getCustomParam("Entity"));
        assertEquals("", form.getModel().getValue("org"));
        assertEquals("", form.getModel().getValue("orgjson"));
        pickOrgs(form, "A");
        // Clearing the org text also clears orgjson, keeping the two in step.
        form.setValue("org", "");
        assertEquals("", form.getModel().getValue("orgjson"));
        // a new scene clears the periods; a new model clears every dependent field
        form.setValue("bcmperiod", new Long[]{51L});
        // Setting the scene empties the periods chosen just before.
        form.setValue("bcmscene", 31L);
        assertTrue(((DynamicObjectCollection) form.getModel().getValue("bcmperiod")).isEmpty());
        FormView full = fullRange();
        // Changing the model empties the multi-valued fields, sets the single-valued ones to null
        // and clears both org fields.
        full.setValue("model", 2L);
        assertEquals("", full.getModel().getValue("org"));
        assertEquals("", full.getModel().getValue("orgjson"));
        for (String key : new String[]{"reportform", "bcmperiod"}) {
            assertTrue(((DynamicObjectCollection) full.getModel().getValue(key)).isEmpty());
        }
        for (String key : new String[]{"currency", "bcmscene", "bcmfy"}) {
            assertNull(full.getModel().getValue(key));
        }
    }

    @Test
    public void archiveChecksPermissionConfirmationAndTheRangeInOrder() {
        saveModel();
        FormView form = openForm("aef_mergerptarchive");
        form.click("doarchive");
        // Without the permission, doarchive stops before any confirm is asked.
        assertEquals("您没有会计档案归档的归档操作权限。", last(form));
        assertTrue(form.confirms.isEmpty());
        Host.grantItem(1L, PERM);
        form.click("doarchive");
        assertEquals("contentStart:执行归档后，组织下的数据将上传到档案系统，请确认是否继续？", form.confirms.get(0));
        String[] tips = {"请先选择“体系”。", "请选择“归档组织”。", "请选择报表。", "请选择“金额单位”。", "请选择“币种”。",
                "请选择“情景”。", "请选择“财年”。", "请选择“期间”。"};
        Runnable[] fills = {() -> form.setValue("model", 1L), () -> pickOrgs(form, "A"),
                () -> form.setValue("reportform", new Long[]{11L}), () -> form.setValue("amountunit", "1"),
                () -> form.setValue("currency", 21L), () -> form.setValue("bcmscene", 31L),
                () -> form.setValue("bcmfy", 41L), () -> form.setValue("bcmperiod", new Long[]{51L})};
        // Each Yes reports the first field still missing, and the loop then fills it; so the tips
        // come in the order the form checks the fields.
        for (int i = 0; i < tips.length; i++) {
            form.answer("contentStart", MessageBoxResult.Yes);
            assertEquals(tips[i], last(form));
            fills[i].run();
        }
        // A No with the range complete creates no task and opens no task list.
        form.answer("contentStart", MessageBoxResult.No);
        assertTrue(Store.all("aef_task_rpt").isEmpty());
        assertNull(form.child("aef_task_rpt"));
    }
}
