/*
 * Drives the archive scheme bill (aef_archivescheme) through FormView. Most tests save schemes and
 * records in the Store, load the form past the licence check, and read field values, visibility,
 * enabled and must-input states, notifications and shown child forms. Child dialogs are answered
 * through answer(), which returns data and closes the child so the scheme can write the result
 * into the clicked row. Records that point at a scheme through wayid lock the rows and fields they
 * depend on, which several tests check through enabled flags and refused row deletes.
 */
package kd.fi.aef.formplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.fi.aef.HostCase;
import kd.fi.aef.entity.PrintTemplate;

/** The archive scheme bill: defaults, layout per archive type, record locks, row dialogs, F7s, tax packing. */
public class ArchiveSchemeEditTest extends HostCase {
    private static final String SCHEME = "aef_archivescheme";
    private static final String ENTRY = "entryentity";

    /** Opens the scheme behind the licence check: everything after preOpenForm. */
    private static FormView open(Object pk, Object org, FormView parent) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(SCHEME);
        p.setPkId(pk);
        p.setCustomParam("org", org);
        // Creating and loading the form directly avoids the open path that
        // schemeRefusedWithoutLicence takes through openBill; the parent lets the form read its
        // opener, such as the app home's orgid.
        FormView v = FormView.create(p, parent);
        v.load();
        return v;
    }

    /** A new scheme of the archive type with one row. */
    private static FormView open(String archivetype) {
        FormView v = open(null, null, null);
        v.setValue("archivetype", archivetype);
        // A row is added only when the entry is empty, so the helper never adds a second row.
        if (v.getModel().getEntryRowCount(ENTRY) == 0) v.addRow(ENTRY);
        return v;
    }

    private static DynamicObject bill(String number) {
        DynamicObject saved = Store.load("bos_entityobject", number);
        // Reuses a saved bos_entityobject of that number or saves one, so repeated calls for the
        // same number share a single object.
        return saved != null ? saved : save("bos_entityobject", b -> b.set("number", number));
    }

    /** A saved scheme with a row per bill type (null: none); tests change rows and Store.save it again. */
    private static DynamicObject saved(String archivetype, String... billtypes) {
        return save(SCHEME, s -> {
            s.set("archivetype", archivetype);
            // Each billtype adds one entry row; null leaves that row's billtype empty.
            for (String b : billtypes) s.getDynamicObjectCollection(ENTRY).addNew().set("billtype", b == null ? null : bill(b));
        });
    }

    private static DynamicObject row(DynamicObject scheme, int row) {
        return scheme.getDynamicObjectCollection(ENTRY).get(row);
    }

    private static void record(String entity, DynamicObject scheme, String billtype, String type, String other) {
        save(entity, r -> {
            r.set("wayid", scheme);
            // Report records keep billtype as text; the others reference the bill object.
            r.set("billtype", entity.endsWith("rpt") ? billtype : bill(billtype));
            r.set("type", type);
            r.set("otherdata_tag", other);
        });
    }

    /** Values of a row (or of the header), base data by number. */
    private static List<Object> values(FormView v, int row, String... keys) {
        // Base data values are reduced to their number so that expected lists can be plain
        // strings.
        return asList(keys).stream().map(k -> v.getModel().getValue(k, row))
                .map(x -> x instanceof DynamicObject ? ((DynamicObject) x).getString("number") : x).collect(Collectors.toList());
    }

    private static Object value(FormView v, String key, int row) {
        return values(v, row, key).get(0);
    }

    private static boolean must(FormView v, String key) {
        return ((FieldEdit) v.getControl(key)).isMustInput();
    }

    private static List<String> periods(FormView v) {
        // Captions of the aiarchive combo items, in combo order.
        return ((ComboEdit) v.getControl("aiarchive")).getComboItems().stream().map(i -> i.getCaption().getLocaleValue()).collect(Collectors.toList());
    }

    private static FormShowParameter shown(FormView v) {
        return v.shownForms.get(v.shownForms.size() - 1);
    }

    /** The child form last opened for formId returns data and closes. */
    private static void answer(FormView v, String formId, Object data) {
        // The data is returned before close so that the parent's close callback sees it.
        v.child(formId).returnDataToParent(data);
        v.child(formId).close();
    }

    private static Map<String, Object> map(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate, so an even count is needed.
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void schemeRefusedWithoutLicence() {
        // openBill goes through the licence check; without the licence the form is cancelled and
        // bos_licensetip is shown.
        FormView v = openBill(SCHEME, null);
        assertTrue(v.cancelled);
        assertEquals("没有会计电子档案集成专业分组许可，请联系管理员。", v.cancelMessage);
        assertEquals("bos_licensetip", v.cancelFormShowParameter.getFormId());
    }

    @Test
    public void newSchemeOrgFromParamElseAppHomeElseCurrentOrg() {
        Host.login(1L, 300L);
        // The org param wins: 100 fills the create, main and use org, with ctrlstrategy 5.
        assertEquals(asList(100L, 100L, 100L, "5"), values(open(null, "100", null), 0, "createorg_id", "org_id", "useorg_id", "ctrlstrategy"));
        FormView home = openForm("aef_apphome");
        home.setValue("orgid", 200L);
        Host.setCtrlStrategy(SCHEME, 200L, "2");
        // Without the param, the parent app home's orgid 200 is used with the strategy set for it,
        // 2; with neither, the login org 300 is used.
        assertEquals(asList(200L, "2"), values(open(null, null, home), 0, "useorg_id", "ctrlstrategy"));
        assertEquals(300L, value(open(null, null, null), "useorg_id", 0));
    }

    @Test
    public void layoutPerArchiveType() {
        FormView v = open("finance");
        // finance shows refbillrange, hides datefieldtext, requires a print template and offers
        // only 上期 and 上上期.
        assertTrue(v.visible.get("refbillrange") && !v.visible.get("datefieldtext") && must(v, "printtemplate_display"));
        assertEquals(asList("上期", "上上期"), periods(v));
        save("aef_sysparam", p -> { p.set("number", "controlperiodselect"); p.set("value", "false"); });
        // With controlperiodselect false, the finance combo gains a third item, 当期.
        assertEquals("当期", periods(open("finance")).get(2));
        v.addRow(ENTRY);
        v.setValue("archivetype", "bill");
        // Switching the archive type with two rows leaves a single row.
        assertEquals(1, v.getModel().getEntryRowCount(ENTRY));
        // bill shows the attachments tab, requires the date field but not a template, and its
        // third period is 当月.
        assertTrue(v.visible.get("attachtab") && must(v, "datefieldtext") && !must(v, "printtemplate_display"));
        assertEquals("当月", periods(v).get(2));
        v.setValue("archivetype", "reportform");
        // reportform hides billtype and aiarchive and requires the report range instead.
        assertTrue(!v.visible.get("billtype") && !v.visible.get("aiarchive") && must(v, "archiverangereport"));
        // tcvat_nsrxx must exist because tax rows start as taxarchivedata tccit with that bill
        // type.
        bill("tcvat_nsrxx");
        v.setValue("archivetype", "tax");
        assertTrue(v.visible.get("taxticcttype") && must(v, "taxarchivedata") && !must(v, "billtype"));
        assertEquals(asList("tccit", "tcvat_nsrxx"), values(v, 0, "taxarchivedata", "billtype"));
    }

    @Test
    public void savedFinanceSchemeLocksRecordedRowsNamesTemplatesAndOpensVoucherDialogs() {
        // P1 exists only as a bos_formmeta print model and P2 only in bos_print_meta; names are
        // expected to be found in either.
        save("bos_formmeta", m -> { m.set("number", "P1"); m.set("name", "T1"); m.set("modeltype", "PrintModel"); });
        save("bos_print_meta", m -> { m.set("number", "P2"); m.set("name", "T2"); });
        DynamicObject s = saved("finance", "gl_voucher", "fa_card_fin", "gl_voucher");
        // Row 0 names its template by printsampleid, and row 1 by a tag listing template numbers.
        row(s, 0).set("printsampleid", "P1");
        row(s, 1).set("printtemplate_tag", "[{\"templateNumber\":\"P1\"},{\"templateNumber\":\"P2\"}]");
        Store.save(SCHEME, s);
        // The gl_voucher record is type 1 and the fa_card_fin record is type 2; rows 0 and 2 both
        // hold gl_voucher.
        record("aef_acelre", s, "gl_voucher", "1", null);
        record("aef_acelre", s, "fa_card_fin", "2", null);
        FormView v = open(s.getPkValue(), null, null);
        // Several template names are joined with the full-width comma ，.
        assertEquals(asList("T1", "T1，T2"), asList(value(v, "printtemplate_display", 0), value(v, "printtemplate_display", 1)));
        // gl_voucher's record disables number, row 0's billtype and row 2's attachtab, while the
        // type 2 record leaves row 1's billtype untouched.
        assertFalse(v.enabled.get("number") || v.enabled.get("billtype#0") || v.enabled.get("attachtab#2"));
        assertNull(v.enabled.get("billtype#1"));
        // refbillrange on the fa_card_fin row opens nothing.
        v.click("refbillrange", 1);
        assertTrue(v.shownForms.isEmpty());
        v.click("archiverange", 2);
        FormShowParameter p = shown(v);
        // A finance row's range opens the dialog as an enabled bill-type range, with the
        // voucherfilterrange callback.
        assertEquals(asList("aef_archiverange", "bill", true, "voucherfilterrange"), asList(p.getFormId(),
                p.getCustomParam("archivetype"), p.getCustomParam("enable_archiverange"), p.getCloseCallBack().getActionId()));
        answer(v, "aef_archiverange", map("archiverange", "R", "archiverangejson", "{}"));
        assertEquals(asList("R", "{}"), values(v, 2, "archiverange", "archiverangejson"));
        v.click("refbillrange", 2);
        // refbillrange passes finance as the archive type, and the returned tag's bills show by
        // name in refbillrange and largesamplejson.
        assertEquals("finance", shown(v).getCustomParam("archivetype"));
        answer(v, "aef_archiverange", map("largesamplejson_tag", "[{\"billType\":\"test_bill\"}]"));
        assertEquals(asList("测试单据", "测试单据"), values(v, 2, "refbillrange", "largesamplejson"));
        // Deleting rows 0 to 2 is refused as a whole, naming the 1-based rows 1 and 3 that have
        // records; row 1 alone can go.
        assertFalse(v.deleteRows(ENTRY, 0, 1, 2));
        assertEquals("第1，3行分录已关联归档记录，不能删除。", v.notifications.get(0));
        assertTrue(v.deleteRows(ENTRY, 1));
    }

    @Test
    public void reportRecordsLockFirstRowAndSavedRanges() {
        // A report scheme with two empty rows, where the one report record locks number and row
        // 0's aiarchive.
        DynamicObject s = saved("reportform", null, null);
        record("aef_acelre_rpt", s, "bcm_report", "1", null);
        FormView v = open(s.getPkValue(), null, null);
        assertFalse(v.enabled.get("number") || v.enabled.get("aiarchive#0"));
        // Only row 0 (第1行) is named as having records.
        assertFalse(v.deleteRows(ENTRY, 0, 1));
        assertEquals("第1行分录已关联归档记录，不能删除。", v.notifications.get(0));
        // postBack of the report range on row 1 is refused, while on the row added afterwards it
        // goes through, and row 1 can then be deleted.
        assertFalse(v.postBack("archiverangereport", 1));
        v.addRow(ENTRY);
        assertTrue(v.postBack("archiverangereport", 2) && v.deleteRows(ENTRY, 1));
        v.click("archiverangereport", 0);
        // The report range dialog is opened enabled, and its answer writes the text and tag into
        // row 0.
        assertEquals(true, shown(v).getCustomParam("enable_archiverange_rpt"));
        answer(v, "aef_archiverange_report", map("archiverangereport", "R", "largesamplejson_tag", "[]"));
        assertEquals(asList("R", "[]"), values(v, 0, "archiverangereport", "largesamplejson_tag"));
    }

    @Test
    public void savedTaxSchemeUnpacksSettingsLocksRecordedTypesAndPacksThemOnSave() {
        Object a01 = save("tcvat_taxticcttype", t -> t.set("number", "A01")).getPkValue();
        Object a02 = save("tcvat_taxticcttype", t -> t.set("number", "A02")).getPkValue();
        DynamicObject s = saved("tax", "tcvat_nsrxx", "tcvat_nsrxx", "test_bill");
        // Tax rows keep taxarchivedata and the ticket type pk packed as JSON in
        // archiverangereport.
        row(s, 0).set("archiverangereport", "{\"taxarchivedata\":\"tccit\",\"taxticcttype\":" + a01 + "}");
        row(s, 0).set("archiverange", "R0");
        row(s, 1).set("archiverangereport", "{\"taxarchivedata\":\"tccit\",\"taxticcttype\":" + a02 + "}");
        row(s, 2).set("archiverangereport", "{\"taxarchivedata\":\"bill\"}");
        Store.save(SCHEME, s);
        // The record's otherdata_tag names ticket type A01, and the test_bill record names row 2's
        // bill.
        record("aef_acelre_tax", s, "tcvat_nsrxx", "1", "{\"taxticcttype\":\"A01\"}");
        record("aef_acelre_tax", s, "test_bill", "1", null);
        FormView v = open(s.getPkValue(), null, null);
        // On load the JSON is unpacked into row fields, and the ticket type shows by number.
        assertEquals(asList("tccit", "A01", "R0"), values(v, 0, "taxarchivedata", "taxticcttype", "archiverange"));
        assertEquals(asList("bill", "test_bill"), values(v, 2, "taxarchivedata", "billtype"));
        // A01's record locks row 0's ticket type but not row 1's A02, and test_bill's record locks
        // row 2's billtype.
        assertFalse(v.enabled.get("taxticcttype#0") || v.enabled.get("billtype#2"));
        assertTrue(v.enabled.get("taxticcttype#1"));
        assertFalse(v.deleteRows(ENTRY, 0, 1, 2));
        // Rows 1 and 3, 1-based, are named as having records.
        assertTrue(v.notifications.get(0).startsWith("第1，3行"));
        v.addRow(ENTRY);
        // A new tax row starts as tccit with tcvat_nsrxx and its billtype disabled.
        assertEquals(asList("tccit", "tcvat_nsrxx"), values(v, 3, "taxarchivedata", "billtype"));
        assertFalse(v.enabled.get("billtype#3"));
        // Switching the row to bill clears and enables billtype and disables the ticket type.
        v.setValue("taxarchivedata", "bill", 3);
        assertNull(value(v, "billtype", 3));
        assertTrue(v.enabled.get("billtype#3") && !v.enabled.get("taxticcttype#3"));
        v.click("save");
        // Saving packs row 0 back into the same JSON with the ticket type pk.
        assertEquals(JSON.parseObject("{\"taxarchivedata\":\"tccit\",\"taxticcttype\":" + a01 + "}"),
                JSON.parseObject((String) value(v, "archiverangereport", 0)));
        assertTrue(v.deleteRows(ENTRY, 1));
    }

    @Test
    public void billTypeChangeResetsRowAndSetsAttachmentSettings() {
        FormView v = open("bill");
        String[] reset = {"archiverange", "archiverangejson", "printtemplate_tag", "largesamplejson_tag", "datefield"};
        // All five fields are prefilled so the bill change can be seen clearing each one.
        for (String key : reset) v.getModel().setValue(key, "x", 0);
        v.setValue("billtype", bill("test_bill"), 0);
        // The bill change also sets the attach file flags to 1 and 0.
        assertEquals(asList("", "", "", "", "", "1", "0"), values(v, 0, "archiverange", "archiverangejson", "printtemplate_tag",
                "largesamplejson_tag", "datefield", "isneedattachfile", "isneedprocessattachfile"));
        // The two tab names may come in either order.
        assertTrue(asList("附件，发票", "发票，附件").contains(value(v, "attachtab", 0)));
        v.setValue("billtype", bill("tcvat_nsrxx"), 0);
        // tcvat_nsrxx gets 所有附件 and has the process attachment flag disabled.
        assertEquals("所有附件", value(v, "attachtab", 0));
        assertFalse(v.enabled.get("isneedprocessattachfile#0"));
        v.setValue("billtype", bill("gl_rpt_generalledger"), 0);
        // A ledger report turns off attachments and disables the flag.
        assertEquals("0", value(v, "isneedattachfile", 0));
        assertFalse(v.enabled.get("isneedattachfile#0"));
        // Clearing a text field clears its hidden partner; it is first set to y so that clearing
        // is a real change.
        for (String[] pair : new String[][]{{"archiverange", "archiverangejson"}, {"refbillrange", "largesamplejson_tag"}, {"datefieldtext", "datefield"}}) {
            v.getModel().setValue(pair[1], "x", 0);
            v.setValue(pair[0], "y", 0);
            v.setValue(pair[0], "", 0);
            assertEquals("", value(v, pair[1], 0));
        }
    }

    @Test
    public void rowDialogsOfABillSchemeWriteBackToTheirRow() {
        FormView v = open("bill");
        v.click("printtemplate_display", 0);
        String[] tips = {"tcvat_nsrxx", "printtemplate_display", "tcvat_nsrxx", "datefieldtext", "tcvat_nsrxx", "attachtab",
            "bei_elecstatement", "printtemplate_display", "test_bill", "printtemplate_display"};
        // tips holds pairs of a bill number and the field clicked for it; none of these clicks
        // opens a form, each only gives a notice.
        for (int i = 0; i < tips.length; i += 2) {
            v.setValue("billtype", bill(tips[i]), 0);
            v.click(tips[i + 1], 0);
        }
        // The notices, in click order: no bill yet, declarations need no template, declarations
        // need no date, no multiple attachment tabs, statements need no template, and test_bill
        // has no template yet.
        assertEquals(asList("当前单据行“单据类型”为空。", "申报表不需要配置打印模板。", "申报表不需要配置归档日期。", "当前单据没有多个附件页签。",
                "电子对账单不需要配置打印模板。", "当前单据没有配置打印模板。"), v.notifications);
        assertTrue(v.shownForms.isEmpty());
        for (String enable : new String[]{"1", "0"}) {
            // Two test_bill templates are saved: P1 enabled and P0 disabled.
            DynamicObject meta = save("bos_print_meta", m -> { m.set("number", "P" + enable); m.set("name", "T" + enable); });
            save("bos_manageprinttpl", t -> { t.set("billformid", "test_bill"); t.set("printtplid", meta); t.set("enable", enable); });
        }
        v.addRow(ENTRY);
        v.setValue("billtype", "test_bill", 1);
        v.click("printtemplate_display", 1);
        // Only the enabled template is offered.
        assertEquals(Collections.singletonMap("P1", "T1"), shown(v).getCustomParam("formLs"));
        String chosen = "[{\"templateName\":\"T1\",\"templateNumber\":\"P1\"}]";
        answer(v, "aef_printtemplatemultiple", JSON.parseArray(chosen, PrintTemplate.class));
        assertEquals(asList("T1", chosen), values(v, 1, "printtemplate_display", "printtemplate_tag"));
        v.click("datefieldtext", 1);
        answer(v, "aef_archivescheme_date", map("text", "业务日期", "id", "bizdate"));
        assertEquals(asList("业务日期", "bizdate"), values(v, 1, "datefieldtext", "datefield"));
        v.click("attachtab", 1);
        answer(v, "aef_attach_select", "{\"invoicepanel\":\"发票\"}");
        assertEquals(asList("发票", "{\"invoicepanel\":\"发票\"}"), values(v, 1, "attachtab", "attachtabjson"));
        v.click("archiverange", 1);
        answer(v, "aef_archiverange", map("archiverange", "R", "archiverangejson", "{}"));
        // The answers land in row 1 only, and row 0's range stays empty.
        assertEquals(asList("R", ""), asList(value(v, "archiverange", 1), value(v, "archiverange", 0)));
    }

    @Test
    public void f7sFilterBillTypesPerArchiveTypeAndGroupsToLeaves() {
        // tax_bill and tcvat_nsrxx belong to the app numbered tax; the other two bills have no
        // app.
        DynamicObject taxApp = save("bos_devportal_bizapp", a -> { a.set("number", "tax"); a.set("bizcloud", "/RFOWJE1X=MZ"); });
        String[] bills = {"gl_voucher", "test_bill", "tax_bill", "tcvat_nsrxx"};
        for (int i = 0; i < 4; i++) {
            String number = bills[i];
            DynamicObject app = i > 1 ? taxApp : null;
            save("bos_entityobject", o -> { o.set("number", number); o.set("modeltype", "BillFormModel"); o.set("bizappid", app); });
        }
        FormView v = open("");
        // With no archive type the billtype F7 is cancelled and asks for one first.
        assertTrue(v.f7("billtype", 0).isCancel());
        assertEquals("请先选择“归档类型”。", v.notifications.get(0));
        for (String offered : new String[]{"finance:gl_voucher", "bill:test_bill", "tax:tax_bill"}) {
            String type = offered.split(":")[0];
            v.setValue("archivetype", type);
            ListView f7 = (ListView) FormView.open(v.f7("billtype", 0).getFormShowParameter());
            // Each archive type offers only its matching bill, and tcvat_nsrxx is not offered for
            // tax.
            assertEquals(offered, type + ":" + f7.rows.stream().map(r -> r.getString("number")).collect(Collectors.joining(",")));
        }
        // G1 is marked non-leaf, so only G11 is listed by the group F7.
        save("aef_archiveschemegroup", g -> { g.set("number", "G1"); g.set("isleaf", false); });
        save("aef_archiveschemegroup", g -> g.set("number", "G11"));
        ListView groups = (ListView) FormView.open(v.f7("group", 0).getFormShowParameter());
        assertEquals("G11", groups.rows.stream().map(r -> r.getString("number")).collect(Collectors.joining(",")));
    }
}
