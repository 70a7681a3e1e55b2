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
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.fi.aef.HostCase;
import kd.fi.aef.entity.PrintTemplate;

/** The archive scheme bill (J13): defaults, layout per archive type, record locks, row dialogs, F7s, tax packing. */
public class ArchiveSchemeEditTest extends HostCase {
    private static final String SCHEME = "aef_archivescheme";
    private static final String ENTRY = "entryentity";

    /** Opens the scheme behind the licence check: everything after preOpenForm. */
    private static FormView open(Object pk, Object org, FormView parent) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(SCHEME);
        p.setPkId(pk);
        p.setCustomParam("org", org);
        FormView view = FormView.create(p, parent);
        view.load();
        return view;
    }

    /** A new scheme of the archive type with one row. */
    private static FormView open(String archivetype) {
        FormView view = open(null, null, null);
        view.setValue("archivetype", archivetype);
        if (view.getModel().getEntryRowCount(ENTRY) == 0) view.addRow(ENTRY);
        return view;
    }

    private static DynamicObject bill(String number) {
        DynamicObject saved = Store.load("bos_entityobject", number);
        return saved != null ? saved : save("bos_entityobject", b -> b.set("number", number));
    }

    /** A saved scheme with a row per bill type (null: none); tests change rows and Store.save it again. */
    private static DynamicObject saved(String archivetype, String... billtypes) {
        return save(SCHEME, s -> {
            s.set("archivetype", archivetype);
            for (String b : billtypes) s.getDynamicObjectCollection(ENTRY).addNew().set("billtype", b == null ? null : bill(b));
        });
    }

    private static DynamicObject row(DynamicObject scheme, int row) {
        return scheme.getDynamicObjectCollection(ENTRY).get(row);
    }

    private static void record(String entity, DynamicObject scheme, String billtype, String type, String other) {
        save(entity, r -> {
            r.set("wayid", scheme);
            r.set("billtype", entity.endsWith("rpt") ? billtype : bill(billtype));
            r.set("type", type);
            r.set("otherdata_tag", other);
        });
    }

    /** Values of a row (or of the header), base data by number. */
    private static List<Object> values(FormView view, int row, String... keys) {
        return asList(keys).stream().map(k -> view.getModel().getValue(k, row))
                .map(v -> v instanceof DynamicObject ? ((DynamicObject) v).getString("number") : v).collect(Collectors.toList());
    }

    private static Object value(FormView view, String key, int row) {
        return values(view, row, key).get(0);
    }

    private static boolean must(FormView view, String key) {
        return ((FieldEdit) view.getControl(key)).isMustInput();
    }

    private static List<String> periods(FormView view) {
        return ((ComboEdit) view.getControl("aiarchive")).getComboItems().stream().map(i -> i.getCaption().getLocaleValue()).collect(Collectors.toList());
    }

    private static FormShowParameter shown(FormView view) {
        return view.shownForms.get(view.shownForms.size() - 1);
    }

    /** The child form last opened for formId returns data and closes. */
    private static void answer(FormView view, String formId, Object data) {
        view.child(formId).returnDataToParent(data);
        view.child(formId).close();
    }

    private static Map<String, Object> map(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void schemeRefusedWithoutLicence() {
        FormView view = openBill(SCHEME, null);
        assertTrue(view.cancelled);
        assertEquals("没有会计电子档案集成专业分组许可，请联系管理员。", view.cancelMessage);
        assertEquals("bos_licensetip", view.cancelFormShowParameter.getFormId());
    }

    @Test
    public void newSchemeOrgFromParamElseAppHomeElseCurrentOrg() {
        Host.login(1L, 300L);
        assertEquals(asList(100L, 100L, 100L, "5"), values(open(null, "100", null), 0, "createorg_id", "org_id", "useorg_id", "ctrlstrategy"));
        FormView home = openForm("aef_apphome");
        home.setValue("orgid", 200L);
        Host.setCtrlStrategy(SCHEME, 200L, "2");
        assertEquals(asList(200L, "2"), values(open(null, null, home), 0, "useorg_id", "ctrlstrategy"));
        assertEquals(300L, value(open(null, null, null), "useorg_id", 0));
    }

    @Test
    public void layoutPerArchiveType() {
        FormView view = open("finance");
        assertTrue(view.visible.get("refbillrange") && !view.visible.get("datefieldtext") && must(view, "printtemplate_display"));
        assertEquals(asList("上期", "上上期"), periods(view));
        save("aef_sysparam", p -> { p.set("number", "controlperiodselect"); p.set("value", "false"); });
        assertEquals("当期", periods(open("finance")).get(2));
        view.addRow(ENTRY);
        view.setValue("archivetype", "bill");
        assertEquals(1, view.getModel().getEntryRowCount(ENTRY));
        assertTrue(view.visible.get("attachtab") && must(view, "datefieldtext") && !must(view, "printtemplate_display"));
        assertEquals("当月", periods(view).get(2));
        view.setValue("archivetype", "reportform");
        assertTrue(!view.visible.get("billtype") && !view.visible.get("aiarchive") && must(view, "archiverangereport"));
        view.setValue("archivetype", "tax");
        assertTrue(view.visible.get("taxticcttype") && must(view, "taxarchivedata") && !must(view, "billtype"));
    }

    @Test
    public void savedFinanceSchemeLocksRecordedRowsNamesTemplatesAndOpensVoucherDialogs() {
        save("bos_formmeta", m -> { m.set("number", "P1"); m.set("name", "T1"); m.set("modeltype", "PrintModel"); });
        save("bos_print_meta", m -> { m.set("number", "P2"); m.set("name", "T2"); });
        DynamicObject s = saved("finance", "gl_voucher", "fa_card_fin", "gl_voucher");
        row(s, 0).set("printsampleid", "P1");
        row(s, 1).set("printtemplate_tag", "[{\"templateNumber\":\"P1\"},{\"templateNumber\":\"P2\"}]");
        Store.save(SCHEME, s);
        record("aef_acelre", s, "gl_voucher", "1", null);
        record("aef_acelre", s, "fa_card_fin", "2", null);
        FormView view = open(s.getPkValue(), null, null);
        assertEquals(asList("T1", "T1，T2"), asList(value(view, "printtemplate_display", 0), value(view, "printtemplate_display", 1)));
        assertFalse(view.enabled.get("number") || view.enabled.get("billtype#0") || view.enabled.get("attachtab#2"));
        assertNull(view.enabled.get("billtype#1"));
        view.click("refbillrange", 1);
        assertTrue(view.shownForms.isEmpty());
        view.click("archiverange", 2);
        FormShowParameter p = shown(view);
        assertEquals(asList("aef_archiverange", "bill", true, "voucherfilterrange"), asList(p.getFormId(),
                p.getCustomParam("archivetype"), p.getCustomParam("enable_archiverange"), p.getCloseCallBack().getActionId()));
        answer(view, "aef_archiverange", map("archiverange", "R", "archiverangejson", "{}"));
        assertEquals(asList("R", "{}"), values(view, 2, "archiverange", "archiverangejson"));
        view.click("refbillrange", 2);
        assertEquals("finance", shown(view).getCustomParam("archivetype"));
        answer(view, "aef_archiverange", map("largesamplejson_tag", "[{\"billType\":\"test_bill\"}]"));
        assertEquals(asList("测试单据", "测试单据"), values(view, 2, "refbillrange", "largesamplejson"));
        assertFalse(view.deleteRows(ENTRY, 0, 1, 2));
        assertEquals("第1，3行分录已关联归档记录，不能删除。", view.notifications.get(0));
        assertTrue(view.deleteRows(ENTRY, 1));
    }

    @Test
    public void reportRecordsLockFirstRowAndSavedRanges() {
        DynamicObject s = saved("reportform", null, null);
        record("aef_acelre_rpt", s, "bcm_report", "1", null);
        FormView view = open(s.getPkValue(), null, null);
        assertFalse(view.enabled.get("number") || view.enabled.get("aiarchive#0"));
        assertFalse(view.deleteRows(ENTRY, 0, 1));
        assertEquals("第1行分录已关联归档记录，不能删除。", view.notifications.get(0));
        assertFalse(view.postBack("archiverangereport", 1));
        view.addRow(ENTRY);
        assertTrue(view.postBack("archiverangereport", 2) && view.deleteRows(ENTRY, 1));
        view.click("archiverangereport", 0);
        assertEquals(true, shown(view).getCustomParam("enable_archiverange_rpt"));
        answer(view, "aef_archiverange_report", map("archiverangereport", "R", "largesamplejson_tag", "[]"));
        assertEquals(asList("R", "[]"), values(view, 0, "archiverangereport", "largesamplejson_tag"));
    }

    @Test
    public void savedTaxSchemeUnpacksSettingsLocksRecordedTypesAndPacksThemOnSave() {
        Object a01 = save("tcvat_taxticcttype", t -> t.set("number", "A01")).getPkValue();
        Object a02 = save("tcvat_taxticcttype", t -> t.set("number", "A02")).getPkValue();
        DynamicObject s = saved("tax", "tcvat_nsrxx", "tcvat_nsrxx", "test_bill");
        row(s, 0).set("archiverangereport", "{\"taxarchivedata\":\"tccit\",\"taxticcttype\":" + a01 + "}");
        row(s, 0).set("archiverange", "R0");
        row(s, 1).set("archiverangereport", "{\"taxarchivedata\":\"tccit\",\"taxticcttype\":" + a02 + "}");
        row(s, 2).set("archiverangereport", "{\"taxarchivedata\":\"bill\"}");
        Store.save(SCHEME, s);
        record("aef_acelre_tax", s, "tcvat_nsrxx", "1", "{\"taxticcttype\":\"A01\"}");
        record("aef_acelre_tax", s, "test_bill", "1", null);
        FormView view = open(s.getPkValue(), null, null);
        assertEquals(asList("tccit", "A01", "R0"), values(view, 0, "taxarchivedata", "taxticcttype", "archiverange"));
        assertEquals(asList("bill", "test_bill"), values(view, 2, "taxarchivedata", "billtype"));
        assertFalse(view.enabled.get("taxticcttype#0") || view.enabled.get("billtype#2"));
        assertTrue(view.enabled.get("taxticcttype#1"));
        assertFalse(view.deleteRows(ENTRY, 0, 1, 2));
        assertTrue(view.notifications.get(0).startsWith("第1，3行"));
        view.addRow(ENTRY);
        assertEquals(asList("tccit", "tcvat_nsrxx"), values(view, 3, "taxarchivedata", "billtype"));
        assertFalse(view.enabled.get("billtype#3"));
        view.setValue("taxarchivedata", "bill", 3);
        assertNull(value(view, "billtype", 3));
        assertTrue(view.enabled.get("billtype#3") && !view.enabled.get("taxticcttype#3"));
        view.click("save");
        assertEquals(JSON.parseObject("{\"taxarchivedata\":\"tccit\",\"taxticcttype\":" + a01 + "}"),
                JSON.parseObject((String) value(view, "archiverangereport", 0)));
        assertEquals("{\"taxarchivedata\":\"bill\"}", value(view, "archiverangereport", 3));
        assertTrue(view.deleteRows(ENTRY, 1));
    }

    @Test
    public void billTypeChangeResetsRowAndSetsAttachmentSettings() {
        FormView view = open("bill");
        String[] reset = {"archiverange", "archiverangejson", "printtemplate_tag", "largesamplejson_tag", "datefield"};
        for (String key : reset) view.getModel().setValue(key, "x", 0);
        view.setValue("billtype", bill("test_bill"), 0);
        assertEquals(asList("", "", "", "", "", "1", "0"), values(view, 0, "archiverange", "archiverangejson", "printtemplate_tag",
                "largesamplejson_tag", "datefield", "isneedattachfile", "isneedprocessattachfile"));
        assertTrue(asList("附件，发票", "发票，附件").contains(value(view, "attachtab", 0)));
        view.setValue("billtype", bill("tcvat_nsrxx"), 0);
        assertEquals("所有附件", value(view, "attachtab", 0));
        assertFalse(view.enabled.get("isneedprocessattachfile#0"));
        view = open("finance");
        view.setValue("billtype", bill("gl_rpt_generalledger"), 0);
        assertEquals("0", value(view, "isneedattachfile", 0));
        assertFalse(view.enabled.get("isneedattachfile#0") || view.enabled.get("archiverange#0"));
        view.setValue("billtype", bill("gl_voucher"), 0);
        assertTrue(view.enabled.get("isneedattachfile#0") && view.enabled.get("archiverange#0"));
        for (String[] pair : new String[][]{{"archiverange", "archiverangejson"}, {"refbillrange", "largesamplejson_tag"}, {"datefieldtext", "datefield"}}) {
            view.getModel().setValue(pair[1], "x", 0);
            view.setValue(pair[0], "y", 0);
            view.setValue(pair[0], "", 0);
            assertEquals("", value(view, pair[1], 0));
        }
    }

    @Test
    public void rowDialogsOfABillSchemeWriteBackToTheirRow() {
        FormView view = open("bill");
        view.click("printtemplate_display", 0);
        String[] tips = {"tcvat_nsrxx", "printtemplate_display", "tcvat_nsrxx", "datefieldtext", "tcvat_nsrxx", "attachtab",
            "bei_elecstatement", "printtemplate_display", "test_bill", "printtemplate_display"};
        for (int i = 0; i < tips.length; i += 2) {
            view.setValue("billtype", bill(tips[i]), 0);
            view.click(tips[i + 1], 0);
        }
        assertEquals(asList("当前单据行“单据类型”为空。", "申报表不需要配置打印模板。", "申报表不需要配置归档日期。", "当前单据没有多个附件页签。",
                "电子对账单不需要配置打印模板。", "当前单据没有配置打印模板。"), view.notifications);
        assertTrue(view.shownForms.isEmpty());
        for (String enable : new String[]{"1", "0"}) {
            DynamicObject meta = save("bos_print_meta", m -> { m.set("number", "P" + enable); m.set("name", "T" + enable); });
            save("bos_manageprinttpl", t -> { t.set("billformid", "test_bill"); t.set("printtplid", meta); t.set("enable", enable); });
        }
        view.addRow(ENTRY);
        view.setValue("billtype", "test_bill", 1);
        view.click("printtemplate_display", 1);
        assertEquals(Collections.singletonMap("P1", "T1"), shown(view).getCustomParam("formLs"));
        String chosen = "[{\"templateName\":\"T1\",\"templateNumber\":\"P1\"}]";
        answer(view, "aef_printtemplatemultiple", JSON.parseArray(chosen, PrintTemplate.class));
        assertEquals(asList("T1", chosen), values(view, 1, "printtemplate_display", "printtemplate_tag"));
        view.click("datefieldtext", 1);
        answer(view, "aef_archivescheme_date", map("text", "业务日期", "id", "bizdate"));
        assertEquals(asList("业务日期", "bizdate"), values(view, 1, "datefieldtext", "datefield"));
        view.click("attachtab", 1);
        answer(view, "aef_attach_select", "{\"invoicepanel\":\"发票\"}");
        assertEquals(asList("发票", "{\"invoicepanel\":\"发票\"}"), values(view, 1, "attachtab", "attachtabjson"));
        view.click("archiverange", 1);
        answer(view, "aef_archiverange", map("archiverange", "R", "archiverangejson", "{}"));
        assertEquals(asList("R", ""), asList(value(view, "archiverange", 1), value(view, "archiverange", 0)));
    }

    @Test
    public void f7sFilterBillTypesPerArchiveTypeAndGroupsToLeaves() {
        DynamicObject taxApp = save("bos_devportal_bizapp", a -> { a.set("number", "tax"); a.set("bizcloud", "/RFOWJE1X=MZ"); });
        String[] bills = {"gl_voucher", "test_bill", "tax_bill", "tcvat_nsrxx"};
        for (int i = 0; i < 4; i++) {
            String number = bills[i];
            DynamicObject app = i > 1 ? taxApp : null;
            save("bos_entityobject", o -> { o.set("number", number); o.set("modeltype", "BillFormModel"); o.set("bizappid", app); });
        }
        FormView view = open("");
        assertTrue(view.f7("billtype", 0).isCancel());
        assertEquals("请先选择“归档类型”。", view.notifications.get(0));
        for (String offered : new String[]{"finance:gl_voucher", "bill:test_bill", "tax:tax_bill"}) {
            String type = offered.split(":")[0];
            view.setValue("archivetype", type);
            ListView f7 = (ListView) FormView.open(view.f7("billtype", 0).getFormShowParameter());
            assertEquals(offered, type + ":" + f7.rows.stream().map(r -> r.getString("number")).collect(Collectors.joining(",")));
        }
        ListShowParameter group = (ListShowParameter) view.f7("group", 0).getFormShowParameter();
        assertEquals("isleaf = true", group.getListFilterParameter().getFilter().toString());
    }
}
