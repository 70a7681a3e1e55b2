/*
 * Tests the archive error log list. Opening with an org the user can't see shows a tip naming that
 * org. Consolidated report rows show a fixed bill type name. Hyperlinks on scheme number and bill
 * number open the scheme, the source bill or a report. A report's filter is built from the log's
 * org and period, the task sharing its batch code, and the matching account book. log saves a log
 * with org 100, period 9 and batch B1. click opens a fresh list, clicks one cell and returns the
 * first form shown, or null.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.report.ReportShowParameter;
import kd.fi.aef.HostCase;

/** The archive error log list, its org check, bill type display and hyperlinks. */
public class ErrorLogListTest extends HostCase {

    private static ListView openWithOrg(Object org) {
        ListShowParameter p = listParameter("aef_errorlog");
        // The org parameter is only set when given; openWithOrg(null) shows no tip.
        if (org != null) p.setCustomParam("org", org);
        return (ListView) FormView.open(p);
    }

    /**
     * fields alternate a field name and its value, applied after the defaults so they can override
     * them.
     */
    private static DynamicObject log(String billtype, Object... fields) {
        return save("aef_errorlog", o -> {
            // A null billtype leaves the field unset; such a row's bill number link gives a notice
            // instead of a form.
            if (billtype != null) o.set("billtype", Store.reference("bos_entityobject", billtype));
            o.set("org", Store.reference("bos_org", 100L));
            o.set("filingperiod", Store.reference("bd_period", 9L));
            o.set("batchcode", "B1");
            for (int i = 0; i < fields.length; i += 2) o.set((String) fields[i], fields[i + 1]);
        });
    }

    private static void billType(String... numbers) {
        // The name is the number plus a suffix, so the display test can tell a shown name from a
        // number.
        for (String n : numbers) save("bos_entityobject", o -> { o.set("number", n); o.set("name", n + "名"); });
    }

    private static FormShowParameter click(String field, int row) {
        ListView list = openWithOrg(null);
        list.hyperLinkClick(field, row);
        return list.shownForms.isEmpty() ? null : list.shownForms.get(0);
    }

    private static Map<String, Object> filterOf(FormShowParameter p) {
        // The cast holds only for report forms, which is what the ledger, subledger and card links
        // open.
        return ((ReportShowParameter) p).getQueryParam().getFilter().getFilterItems();
    }

    @Test
    public void orgNotPermittedGivesTip() {
        save("bos_org", o -> { o.set("id", 100L); o.set("name", "华东公司"); });
        // User 1 sees org 200 only: opening with 100 gives one tip with the org's name, while 200
        // or no org give none. Granting all orgs removes the tip for 100.
        Host.grantOrgs(1L, 200L);
        ListView list = openWithOrg(100L);
        assertEquals(1, list.notifications.size());
        assertTrue(list.notifications.get(0).contains("华东公司"));
        assertTrue(openWithOrg(200L).notifications.isEmpty());
        assertTrue(openWithOrg(null).notifications.isEmpty());
        Host.grantAllOrgs(1L);
        assertTrue(openWithOrg(100L).notifications.isEmpty());
    }

    @Test
    public void consolidatedReportRowsShowTheirName() {
        billType("gl_voucher");
        // aef_rpt has no saved bos_entityobject, yet its row still shows the consolidated report
        // name; gl_voucher shows its saved name.
        log("aef_rpt");
        log("gl_voucher");
        ListView list = openWithOrg(null);
        assertEquals("合并报表", list.cells.get(0).get("billtype.name"));
        assertEquals("gl_voucher名", list.cells.get(1).get("billtype.name"));
    }

    @Test
    public void schemeAndSourceBillOpenInView() {
        billType("gl_voucher");
        DynamicObject scheme = save("aef_archivescheme", o -> o.set("number", "S1"));
        log("gl_voucher", "schemeid", scheme, "billid", "77");
        log(null);
        // The scheme link opens the scheme modally in view mode; the bill number link opens the
        // log's billtype form in a new tab, with billid 77 as pk.
        BillShowParameter s = (BillShowParameter) click("schemeid_number", 0);
        assertEquals("aef_archivescheme", s.getFormId());
        assertEquals(String.valueOf(scheme.getPkValue()), s.getPkId());
        assertEquals(ShowType.Modal, s.getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, s.getStatus());

        BillShowParameter b = (BillShowParameter) click("billno", 0);
        assertEquals("gl_voucher", b.getFormId());
        assertEquals("77", b.getPkId());
        assertEquals(ShowType.MainNewTabPage, b.getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, b.getStatus());

        ListView list = openWithOrg(null);
        // Row 1 is the log saved without a bill type.
        list.hyperLinkClick("billno", 1);
        assertTrue(list.shownForms.isEmpty());
        assertEquals("暂不支报表类型联查。", list.notifications.get(0));
    }

    private static void ledgerData() {
        // The task's entry has batch B1, like every log, so reports take booktype 7 from it. The
        // account book for org 100 and booktype 7 then gives periodtype 8, account table 5 and its
        // maxlevel 4.
        save("aef_task", t -> {
            t.set("bookstype", Store.reference("bd_accountbookstype", 7L));
            t.getDynamicObjectCollection("taskentry").addNew().set("batchcode", "B1");
        });
        DynamicObject table = save("bd_accounttable", o -> { o.set("id", 5L); o.set("maxlevel", 4); });
        save("gl_accountbook", o -> {
            o.set("org", Store.reference("bos_org", 100L));
            o.set("bookstype", Store.reference("bd_accountbookstype", 7L));
            o.set("periodtype", Store.reference("bd_periodtype", 8L));
            o.set("accounttable", table);
        });
    }

    /** Clicks the row's bill number and checks a report of that form opened in a new tab. */
    private static FormShowParameter report(int row, String formId) {
        FormShowParameter p = click("billno", row);
        assertEquals(formId, p.getFormId());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        return p;
    }

    private static void assertItems(Map<String, Object> items, Object... expected) {
        // Pairs of key and expected value; the key also serves as the assertion message.
        for (int i = 0; i < expected.length; i += 2) assertEquals((String) expected[i], expected[i + 1], items.get(expected[i]));
    }

    @Test
    public void ledgerReportsOpenWithTheLogsFilter() {
        ledgerData();
        billType("gl_rpt_generalledger", "gl_rpt_subledger");
        log("gl_rpt_generalledger");
        log("gl_rpt_subledger");
        // Start and end period are both 9, taken from the log's filingperiod; accountlevel 4 comes
        // from the account table's maxlevel.
        assertItems(filterOf(report(0, "gl_rpt_generalledger")), "booktype", 7L, "org", 100L, "periodtype", 8L,
                "accounttable", 5L, "currency", "allcurrency", "startperiod", 9L, "endperiod", 9L, "accountlevel", 4);

        // Once this sysparam is true, the general ledger filter asks for level 1 instead of the
        // table's 4.
        save("aef_sysparam", o -> { o.set("number", "support_gl_rpt_generalledger_new"); o.set("value", "true"); });
        assertEquals(1, filterOf(click("billno", 0)).get("accountlevel"));

        // The subledger gets its org as a one-element Long array, plus the same level 4 and
        // searchtype "1".
        Map<String, Object> sub = filterOf(report(1, "gl_rpt_subledger"));
        assertItems(sub, "accountlevel", 4, "searchtype", "1");
        assertArrayEquals(new Long[]{100L}, (Long[]) sub.get("orgs"));
    }

    @Test
    public void journalAndCardReportsOpenWithTheirParams() {
        ledgerData();
        // Period 9 needs periodtype 8 saved for the journal and card reports, which read it from
        // the period.
        save("bd_period", o -> { o.set("id", 9L); o.set("periodtype", Store.reference("bd_periodtype", 8L)); });
        // With this sysparam at "1", the card report's filter sets list_clearcard to true.
        save("aef_sysparam", o -> { o.set("number", "fi.aef.archive.farptcard.isIncludeClearCard"); o.set("value", "1"); });
        billType("cas_bankjournalformrpt", "fa_rpt_card");
        log("cas_bankjournalformrpt");
        log("fa_rpt_card");
        // The bank journal gets its values as custom params rather than a report filter.
        assertItems(report(0, "cas_bankjournalformrpt").getCustomParams(), "fromAEF", true, "org", 100L, "datatype", "1",
                "beginperiod", 9L, "endperiod", 9L);
        // depreuse takes the task's booktype 7, and list_unaduit stays false.
        assertItems(filterOf(report(1, "fa_rpt_card")), "q_org", 100L, "q_period", 9L, "periodtype", 8L, "depreuse", 7L,
                "list_clearcard", true, "list_unaduit", false);
    }
}
