/*
 * Checks the billno link of aef_acelre for five report types. Each record's uniquekey is a
 * dash-joined key whose parts come back as filter items of the opened report. The test saves the
 * account book and the period that the keys refer to, then opens each row's report from a fresh
 * list. It then switches on three system parameters and checks how the general ledger and asset
 * card filters change.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.mvc.list.ListView;
import kd.bos.report.ReportShowParameter;
import kd.fi.aef.HostCase;

/** The billno link on a report record of aef_acelre opens the report its unique key describes. */
public class AccElectronicRecordReportLinkTest extends HostCase {

    /**
     * Pairs of report form id and uniquekey, so row n uses entries 2n and 2n+1; for example,
     * 100-7-9-55 comes back as org=100, booktype=7, start and end period 9 and account=55.
     */
    private static final String[] REPORTS = {"gl_rpt_generalledger", "100-7-9-55", "gl_rpt_subledger", "100-7-9-55",
        "gl_rpt_subsidiaryledger", "100-7-9", "cas_cashjournalformrpt", "100-9", "fa_rpt_card", "100-6-9"};

    private static ReportShowParameter click(int row) {
        // A new list is opened on every call and only its first shown form is checked, so each
        // click is judged on its own.
        ListView list = AccElectronicRecordListTest.open("aef_acelre");
        list.hyperLinkClick("billno", row);
        ReportShowParameter p = (ReportShowParameter) list.shownForms.get(0);
        assertEquals(REPORTS[2 * row] + " MainNewTabPage", p.getFormId() + " " + p.getOpenStyle().getShowType());
        return p;
    }

    private static Map<String, Object> filter(int row) {
        return click(row).getQueryParam().getFilter().getFilterItems();
    }

    @Test
    public void reportRecordsOpenTheirReport() {
        AccElectronicRecordListTest.server("2");
        // The account book of org 100 and book type 7 supplies periodtype 8 and account table 5,
        // whose maxlevel 4 shows up as accountlevel.
        save("gl_accountbook", o -> {
            o.set("org", Store.reference("bos_org", 100L));
            o.set("bookstype", Store.reference("bd_accountbookstype", 7L));
            o.set("periodtype", Store.reference("bd_periodtype", 8L));
            o.set("accounttable", save("bd_accounttable", t -> { t.set("id", 5L); t.set("maxlevel", 4); }));
        });
        // Period 9 belongs to period type 8, as the keys' period part expects.
        save("bd_period", o -> { o.set("id", 9L); o.set("periodtype", Store.reference("bd_periodtype", 8L)); });
        for (int i = 0; i < REPORTS.length; i += 2) {
            String type = REPORTS[i];
            String key = REPORTS[i + 1];
            save("bos_entityobject", o -> o.set("number", type));
            save("aef_acelre", o -> { o.set("billtype", Store.reference("bos_entityobject", type)); o.set("uniquekey", key); });
        }
        String ledger = "{booktype=7, org=100, periodtype=8, accounttable=5, currency=allcurrency, startperiod=9, endperiod=9, ";
        assertEquals(ledger + "accountlevel=4}", filter(0).toString());
        Map<String, Object> sub = filter(1);
        // The subledger also gets an orgs array holding org 100; it is removed and compared on its
        // own because arrays do not print by value.
        assertArrayEquals(new Long[] {100L}, (Object[]) sub.remove("orgs"));
        assertEquals(ledger + "accountlevel=4, account=55, searchtype=1}", sub.toString());
        assertEquals(ledger + "accountlevel=4}", filter(2).toString());
        // The cash journal gets its values as custom params with fromAEF=true rather than as a
        // query filter.
        assertEquals("{fromAEF=true, org=100, datatype=1, beginperiod=9, endperiod=9}", click(3).getCustomParams().toString());
        String card = "{q_org=100, q_period=9, periodtype=8, depreuse=6, list_clearcard=";
        assertEquals(card + "false, list_unaduit=false}", filter(4).toString());

        for (String param : new String[] {"support_gl_rpt_generalledger_new", "fi.aef.archive.farptcard.isIncludeClearCard",
            "fi.aef.archive.farptcard.isIncludeUnAudit"}) {
            save("aef_sysparam", o -> { o.set("number", param); o.set("value", "true"); });
        }
        // With support_gl_rpt_generalledger_new on, the general ledger uses accountlevel 1 and the
        // account from the key, while the subsidiary ledger stays as before.
        assertEquals(ledger + "accountlevel=1, account=55}", filter(0).toString());
        assertEquals(ledger + "accountlevel=4}", filter(2).toString());
        // The two asset card params switch list_clearcard and list_unaduit to true.
        assertEquals(card + "true, list_unaduit=true}", filter(4).toString());
    }
}
