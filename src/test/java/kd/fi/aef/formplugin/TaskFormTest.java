/*
 * Saves task bills with fixed begin and end times, opens them by pk and checks the elapsed-time
 * texts the form fills in: a header total, a per-entry duration, and stored text left alone where
 * an end time is missing. The report task variant also stores a serialized ArchiveRangeInfo in
 * archiverange_tag and must show its model, org names, report forms, amount unit and currency.
 * After loading, the model must not be marked changed.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.fi.aef.HostCase;
import kd.fi.aef.entity.ArchiveRangeInfo;

/** The task bills opened by pk show elapsed times and the report task its archive range. */
public class TaskFormTest extends HostCase {

    /**
     * Fixed epoch-millisecond base, so every duration below is an exact offset from it.
     */
    private static final long T0 = 1_700_000_000_000L;

    /** A task that ran 1h2m3s, with one entry row of 5s and one without an end time. */
    private static DynamicObject task(String entity, String archiveRange) {
        return save(entity, t -> {
            t.set("begintime", new Date(T0));
            // 3,723,000 ms is 3,723 s = 3,600 s + 120 s + 3 s, which assertElapsedTimes expects as
            // 1小时2分3秒.
            t.set("endtime", new Date(T0 + 3_723_000L));
            DynamicObjectCollection rows = t.getDynamicObjectCollection("taskentry");
            DynamicObject done = rows.addNew();
            done.set("entrybegin", new Date(T0));
            done.set("entryend", new Date(T0 + 5_000L));
            DynamicObject running = rows.addNew();
            running.set("entrybegin", new Date(T0));
            // This row has no entryend, so its preset text old must survive the load unchanged.
            running.set("entrytimedesc", "old");
            if (archiveRange != null) t.set("archiverange_tag", archiveRange);
        });
    }

    private static void assertElapsedTimes(FormView view) {
        IDataModel model = view.getModel();
        assertEquals("1小时2分3秒", model.getValue("timespentdesc"));
        // Row 0 ran 5,000 ms and is expected as 5秒, with no zero hour or minute parts.
        assertEquals("5秒", model.getValue("entrytimedesc", 0));
        assertEquals("old", model.getValue("entrytimedesc", 1));
    }

    @Test
    public void taskBillsShowElapsedTimesWithoutMarkingTheFormChanged() {
        FormView view = openBill("aef_task", task("aef_task", null).getPkValue());
        assertElapsedTimes(view);
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    public void taskWithoutEndTimeKeepsItsText() {
        // No endtime here, so the form must leave the stored timespentdesc as it is.
        DynamicObject task = save("aef_task", t -> {
            t.set("begintime", new Date(T0));
            t.set("timespentdesc", "running");
        });
        assertEquals("running", openBill("aef_task", task.getPkValue()).getModel().getValue("timespentdesc"));
    }

    @Test
    public void reportTaskShowsItsArchiveRange() {
        DynamicObject model = save("bcm_model", o -> o.set("name", "合并体系"));
        DynamicObject r1 = save("bcm_templateentity", o -> o.set("name", "资产负债表"));
        DynamicObject r2 = save("bcm_templateentity", o -> o.set("name", "利润表"));
        DynamicObject cny = save("bcm_currencymembertree", o -> o.set("name", "人民币"));
        // Two orgs in JSON; the form is expected to join their names with a full-width semicolon
        // and to keep the JSON unchanged in orgjson.
        String orgJson = "[{\"id\":\"11\",\"number\":\"A01\",\"name\":\"A\"},{\"id\":\"12\",\"number\":\"B01\",\"name\":\"B\"}]";
        ArchiveRangeInfo range = new ArchiveRangeInfo();
        range.setModelId((Long) model.getPkValue());
        range.setOrgJson(orgJson);
        range.setReportEntityIds(Arrays.asList((Long) r1.getPkValue(), (Long) r2.getPkValue()));
        // The unit is set as an int and expected back as the string 1000.
        range.setAmountUnit(1000);
        range.setCurrencyId((Long) cny.getPkValue());

        // The range is stored as its JSON string, so the form has to parse it when the bill loads.
        FormView view = openBill("aef_task_rpt", task("aef_task_rpt", SerializationUtils.toJsonString(range)).getPkValue());

        IDataModel m = view.getModel();
        assertEquals("合并体系", ((DynamicObject) m.getValue("model")).getString("name"));
        assertEquals("A；B", m.getValue("org"));
        assertEquals(orgJson, m.getValue("orgjson"));
        List<String> reports = new ArrayList<>();
        // Each reportform row holds the referenced template under fbasedataid; the expected order
        // follows setReportEntityIds.
        for (DynamicObject row : (DynamicObjectCollection) m.getValue("reportform")) {
            reports.add(row.getDynamicObject("fbasedataid").getString("name"));
        }
        assertEquals("[资产负债表, 利润表]", reports.toString());
        assertEquals("1000", m.getValue("amountunit"));
        assertEquals("人民币", ((DynamicObject) m.getValue("currency")).getString("name"));
        // Filling these fields from the stored range must not dirty the model.
        assertFalse(m.getDataChanged());
        assertElapsedTimes(view);
    }
}
