package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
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
import kd.bos.form.field.ComboItem;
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

    private static Object value(FormView view, String key, int row) {
        Object v = view.getModel().getValue(key, row);
        return v instanceof DynamicObject ? ((DynamicObject) v).getString("number") : v;
    }

    private static boolean must(FormView view, String key) {
        return ((FieldEdit) view.getControl(key)).isMustInput();
    }

    private static List<String> periods(FormView view) {
        List<String> captions = new ArrayList<>();
        for (ComboItem item : ((ComboEdit) view.getControl("aiarchive")).getComboItems()) captions.add(item.getCaption().getLocaleValue());
        return captions;
    }

    private static FormShowParameter shown(FormView view) {
        return view.shownForms.get(view.shownForms.size() - 1);
    }

    /** The child form opened last for formId returns data and closes. */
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
        FormView view = open(null, "100", null);
        for (String key : new String[]{"createorg_id", "org_id", "useorg_id"}) assertEquals(100L, view.getModel().getValue(key));
        assertEquals("5", view.getModel().getValue("ctrlstrategy"));
        FormView home = openForm("aef_apphome");
        home.setValue("orgid", 200L);
        Host.setCtrlStrategy(SCHEME, 200L, "2");
        view = open(null, null, home);
        assertEquals(200L, view.getModel().getValue("useorg_id"));
        assertEquals("2", view.getModel().getValue("ctrlstrategy"));
        assertEquals(300L, open(null, null, null).getModel().getValue("useorg_id"));
    }

    @Test
    public void layoutPerArchiveType() {
        FormView view = open("finance");
        assertTrue(view.visible.get("refbillrange") && !view.visible.get("datefieldtext") && must(view, "printtemplate_display"));
        assertEquals(Arrays.asList("上期", "上上期"), periods(view));
        save("aef_sysparam", p -> { p.set("number", "controlperiodselect"); p.set("value", "false"); });
        assertEquals(Arrays.asList("上期", "上上期", "当期"), periods(open(null, null, null)));
        view.addRow(ENTRY);
        view.setValue("archivetype", "bill");
        assertEquals(1, view.getModel().getEntryRowCount(ENTRY));
        assertTrue(view.visible.get("attachtab") && !view.visible.get("refbillrange") && !view.enabled.get("attachtab"));
        assertTrue(must(view, "datefieldtext") && must(view, "billtype") && !must(view, "printtemplate_display"));
        assertEquals(Arrays.asList("上月", "上上月", "当月"), periods(view));
        view.setValue("archivetype", "reportform");
        assertTrue(!view.visible.get("billtype") && !view.visible.get("aiarchive") && must(view, "archiverangereport"));
        view.setValue("archivetype", "tax");
        assertTrue(view.visible.get("taxticcttype") && !view.visible.get("archiverangereport") && must(view, "taxarchivedata"));
        assertFalse(must(view, "billtype") || must(view, "datefieldtext"));
    }

    @Test
    public void financeRowsWithRecordsLockedAndNotDeletableAndTemplateNamesShown() {
        save("bos_formmeta", m -> { m.set("number", "P1"); m.set("name", "模板一"); m.set("modeltype", "PrintModel"); });
        save("bos_print_meta", m -> { m.set("number", "P2"); m.set("name", "模板二"); });
        DynamicObject s = saved("finance", "gl_voucher", "fa_card_fin", "gl_voucher");
        row(s, 0).set("printsampleid", "P1");
        row(s, 1).set("printtemplate_tag", "[{\"templateNumber\":\"P1\"},{\"templateNumber\":\"P2\"}]");
        Store.save(SCHEME, s);
        record("aef_acelre", s, "gl_voucher", "1", null);
        record("aef_acelre", s, "fa_card_fin", "2", null);
        FormView view = open(s.getPkValue(), null, null);
        assertEquals("模板一", value(view, "printtemplate_display", 0));
        assertEquals("模板一，模板二", value(view, "printtemplate_display", 1));
        assertFalse(view.enabled.get("number") || view.enabled.get("billtype#0") || view.enabled.get("attachtab#2"));
        assertNull(view.enabled.get("billtype#1"));
        assertFalse(view.deleteRows(ENTRY, 0, 1, 2));
        assertEquals("第1，3行分录已关联归档记录，不能删除。", view.notifications.get(0));
        assertTrue(view.deleteRows(ENTRY, 1));
        view.addRow(ENTRY);
        view.setValue("billtype", "gl_voucher", 2);
        assertTrue(view.deleteRows(ENTRY, 2));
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
        assertEquals("本行分录已关联归档记录，不能修改。", view.notifications.get(1));
        view.addRow(ENTRY);
        assertTrue(view.postBack("archiverangereport", 2) && view.deleteRows(ENTRY, 1));
        view.click("archiverangereport", 1);
        assertEquals(Boolean.TRUE, shown(view).getCustomParam("enable_archiverange_rpt"));
        answer(view, "aef_archiverange_report", map("archiverangereport", "合并报表", "largesamplejson_tag", "[]"));
        assertEquals("合并报表", value(view, "archiverangereport", 1));
        assertEquals("[]", value(view, "largesamplejson_tag", 1));
    }

    @Test
    public void taxRecordsLockRecordedDeclarationTypesAndLoadUnpacksSettings() {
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
        assertEquals(Arrays.asList("tccit", "A01", "R0", "bill", "test_bill"), Arrays.asList(value(view, "taxarchivedata", 0),
                value(view, "taxticcttype", 0), value(view, "archiverange", 0), value(view, "taxarchivedata", 2), value(view, "billtype", 2)));
        assertFalse(view.enabled.get("taxticcttype#0") || view.enabled.get("billtype#2"));
        assertTrue(view.enabled.get("taxticcttype#1"));
        assertFalse(view.deleteRows(ENTRY, 0, 1, 2));
        assertEquals("第1，3行分录已关联归档记录，不能删除。", view.notifications.get(0));
        assertTrue(view.deleteRows(ENTRY, 1));
    }

    @Test
    public void taxRowsAndSavePacksTheirSettings() {
        Object a01 = save("tcvat_taxticcttype", t -> t.set("number", "A01")).getPkValue();
        bill("tcvat_nsrxx");
        FormView view = open("tax");
        view.setValue("taxarchivedata", "tccit", 0);
        assertEquals("tcvat_nsrxx", value(view, "billtype", 0));
        assertTrue(view.enabled.get("taxticcttype#0") && !view.enabled.get("billtype#0"));
        view.setValue("taxticcttype", a01, 0);
        view.addRow(ENTRY);
        view.setValue("taxarchivedata", "bill", 1);
        assertNull(value(view, "billtype", 1));
        assertTrue(view.enabled.get("billtype#1") && !view.enabled.get("taxticcttype#1"));
        view.click("save");
        assertEquals(JSON.parseObject("{\"taxarchivedata\":\"tccit\",\"taxticcttype\":" + a01 + "}"),
                JSON.parseObject((String) value(view, "archiverangereport", 0)));
        assertEquals("{\"taxarchivedata\":\"bill\"}", value(view, "archiverangereport", 1));
    }

    @Test
    public void billTypeChangeResetsRowAndSetsAttachmentSettings() {
        FormView view = open("bill");
        String[] reset = {"archiverange", "archiverangejson", "printtemplate_tag", "largesamplejson_tag", "datefield"};
        for (String key : reset) view.getModel().setValue(key, "x", 0);
        view.setValue("billtype", bill("test_bill"), 0);
        for (String key : reset) assertEquals(key, "", value(view, key, 0));
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(value(view, "isneedattachfile", 0), value(view, "isneedprocessattachfile", 0)));
        assertTrue(Arrays.asList("附件，发票", "发票，附件").contains(value(view, "attachtab", 0)));
        view.setValue("billtype", bill("bei_elecstatement"), 0);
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
        String[] tips = {"tcvat_nsrxx", "printtemplate_display", "申报表不需要配置打印模板。", "tcvat_nsrxx", "datefieldtext", "申报表不需要配置归档日期。",
            "tcvat_nsrxx", "attachtab", "当前单据没有多个附件页签。", "bei_elecstatement", "printtemplate_display", "电子对账单不需要配置打印模板。",
            "test_bill", "printtemplate_display", "当前单据没有配置打印模板。"};
        for (int i = 0; i < tips.length; i += 3) {
            view.setValue("billtype", bill(tips[i]), 0);
            view.click(tips[i + 1], 0);
            assertEquals(tips[i + 2], view.notifications.get(view.notifications.size() - 1));
        }
        assertEquals("当前单据行“单据类型”为空。", view.notifications.get(0));
        assertTrue(view.shownForms.isEmpty());
        for (String enable : new String[]{"1", "0"}) {
            DynamicObject meta = save("bos_print_meta", m -> { m.set("number", "P" + enable); m.set("name", "模板" + enable); });
            save("bos_manageprinttpl", t -> { t.set("billformid", "test_bill"); t.set("printtplid", meta); t.set("enable", enable); });
        }
        view.addRow(ENTRY);
        view.setValue("billtype", "test_bill", 1);
        view.click("printtemplate_display", 1);
        assertEquals(Collections.singletonMap("P1", "模板1"), shown(view).getCustomParam("formLs"));
        PrintTemplate template = new PrintTemplate();
        template.setTemplateNumber("P1");
        template.setTemplateName("模板1");
        answer(view, "aef_printtemplatemultiple", Collections.singletonList(template));
        assertEquals("模板1", value(view, "printtemplate_display", 1));
        assertEquals("[{\"templateName\":\"模板1\",\"templateNumber\":\"P1\"}]", value(view, "printtemplate_tag", 1));
        view.click("datefieldtext", 1);
        assertEquals("test_bill", shown(view).getCustomParam("billtype"));
        answer(view, "aef_archivescheme_date", map("text", "业务日期", "id", "bizdate"));
        assertEquals(Arrays.asList("业务日期", "bizdate"), Arrays.asList(value(view, "datefieldtext", 1), value(view, "datefield", 1)));
        view.click("attachtab", 1);
        assertEquals(3, ((Map<?, ?>) shown(view).getCustomParam("formLs")).size());
        answer(view, "aef_attach_select", "{\"invoicepanel\":\"发票\"}");
        assertEquals(Arrays.asList("发票", "{\"invoicepanel\":\"发票\"}"), Arrays.asList(value(view, "attachtab", 1), value(view, "attachtabjson", 1)));
        view.click("archiverange", 1);
        assertEquals("archiverange", shown(view).getCloseCallBack().getActionId());
        answer(view, "aef_archiverange", map("archiverange", "单据编号 = 1", "archiverangejson", "{}"));
        assertEquals("单据编号 = 1", value(view, "archiverange", 1));
        assertEquals("", value(view, "printtemplate_display", 0));
    }

    @Test
    public void financeVoucherRangeAndReferenceVoucherDialogs() {
        DynamicObject s = saved("finance", "fa_card_fin", "gl_voucher");
        record("aef_acelre", s, "gl_voucher", "1", null);
        FormView view = open(s.getPkValue(), null, null);
        view.click("refbillrange", 0);
        assertTrue(view.shownForms.isEmpty());
        view.click("archiverange", 1);
        FormShowParameter shown = shown(view);
        assertEquals(Arrays.asList("aef_archiverange", "bill", Boolean.TRUE, "voucherfilterrange"), Arrays.asList(shown.getFormId(),
                shown.getCustomParam("archivetype"), shown.getCustomParam("enable_archiverange"), shown.getCloseCallBack().getActionId()));
        answer(view, "aef_archiverange", map("archiverange", "凭证号 = 1", "archiverangejson", "{}"));
        assertEquals(Arrays.asList("凭证号 = 1", "{}"), Arrays.asList(value(view, "archiverange", 1), value(view, "archiverangejson", 1)));
        view.click("refbillrange", 1);
        assertEquals("finance", shown(view).getCustomParam("archivetype"));
        answer(view, "aef_archiverange", map("largesamplejson_tag", "[{\"billType\":\"test_bill\"}]"));
        assertEquals(Arrays.asList("测试单据", "测试单据"), Arrays.asList(value(view, "refbillrange", 1), value(view, "largesamplejson", 1)));
    }

    @Test
    public void f7sFilterBillTypesPerArchiveTypeAndGroupsToLeaves() {
        save("bos_devportal_bizapp", a -> a.set("number", "fi"));
        save("bos_devportal_bizapp", a -> { a.set("number", "tax"); a.set("bizcloud", "/RFOWJE1X=MZ"); });
        for (String[] b : new String[][]{{"gl_voucher", "fi"}, {"test_bill", "fi"}, {"tax_bill", "tax"}, {"tcvat_nsrxx", "tax"}}) {
            save("bos_entityobject", o -> { o.set("number", b[0]); o.set("modeltype", "BillFormModel"); o.set("bizappid", Store.load("bos_devportal_bizapp", b[1])); });
        }
        FormView view = open("");
        assertTrue(view.f7("billtype", 0).isCancel());
        assertEquals("请先选择“归档类型”。", view.notifications.get(0));
        for (String[] offered : new String[][]{{"finance", "gl_voucher"}, {"bill", "test_bill"}, {"tax", "tax_bill"}}) {
            view.setValue("archivetype", offered[0]);
            ListView f7 = (ListView) FormView.open(view.f7("billtype", 0).getFormShowParameter());
            assertEquals(offered[0], Collections.singletonList(offered[1]), f7.rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        }
        ListShowParameter group = (ListShowParameter) view.f7("group", 0).getFormShowParameter();
        assertEquals("isleaf = true", group.getListFilterParameter().getFilter().toString());
    }
}
