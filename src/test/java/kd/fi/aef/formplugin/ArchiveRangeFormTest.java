/*
 * Opens the archive range dialog (aef_archiverange) through the host's FormView with billtype and
 * archivetype custom params, and optionally with a saved range JSON or a voucher's related-bill
 * tag. Each test then reads returnData, notifications, visibility or child forms after clicks.
 * test_bill and ap_bill are saved as bill forms before each test so that the grid, the pickers and
 * the duplicate check can find them by number. JSON results are compared by parsed value, so key
 * order does not matter.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.fi.aef.HostCase;
import kd.fi.aef.entity.PrintTemplate;
import kd.fi.aef.entity.Printsample;

/** The archive range dialog (aef_archiverange) opened through the host on its own or from a parent. */
public class ArchiveRangeFormTest extends HostCase {
    /**
     * One like condition on remark; its summary text uses the caption 备注 in place of the field
     * key.
     */
    private static final String COND = "{\"filterRow\":[{\"fieldName\":\"remark\",\"compareType\":\"like\",\"value\":[\"a   b\"]}]}";
    private static final String COND_TEXT = "备注 like a  b";

    @Before
    public void bills() {
        // Both are BillFormModel, so the refbill picker counts them as bill forms.
        entityObject("test_bill", "测试单据", "BillFormModel");
        entityObject("ap_bill", "应付单", "BillFormModel");
    }

    private static void entityObject(String number, String name, String modelType) {
        save("bos_entityobject", o -> { o.set("number", number); o.set("name", name); o.set("modeltype", modelType); });
    }

    /**
     * Extra params come as key/value pairs; archivetype may be null, which reaches the
     * missing-type notice.
     */
    private static FormView openRange(String billtype, String archivetype, String... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("aef_archiverange");
        p.setCustomParam("billtype", billtype);
        p.setCustomParam("archivetype", archivetype);
        for (int i = 0; i < params.length; i += 2) p.setCustomParam(params[i], params[i + 1]);
        return FormView.open(p);
    }

    private static List<Object> columns(FormView view) {
        List<Object> names = new ArrayList<>();
        // Field names of the grid's filter columns, in grid order.
        for (Map<String, Object> c : view.<FilterGrid>getControl("filtergridap").getFilterColumns()) names.add(c.get("fieldName"));
        return names;
    }

    @Test
    public void savedRangeIsRestoredAndReturnedOnConfirm() {
        // A saved range comes back unchanged on confirm, together with its text summary; confirm
        // returns true and closes the dialog.
        FormView view = openRange("test_bill", "bill", "archiverangejson", COND);
        assertTrue(view.click("confirm"));
        Map<?, ?> data = (Map<?, ?>) view.returnData;
        assertEquals(COND_TEXT, data.get("archiverange"));
        assertEquals(JSON.parse(COND), JSON.parse((String) data.get("archiverangejson")));
        assertTrue(view.closed);
    }

    @Test
    public void gridLeavesOutOrgAndDateColumnsAndPanelsFollowArchiveType() {
        FormView view = openRange("test_bill", "bill");
        assertEquals("test_bill", view.<FilterGrid>getControl("filtergridap").getEntityNumber());
        // For test_bill the grid is expected to offer only billno and remark.
        assertEquals(Arrays.asList("billno", "remark"), columns(view));
        // For the bill type, advconap is hidden and defconditionflex is never touched, so it has
        // no entry.
        assertEquals(Boolean.FALSE, view.visible.get("advconap"));
        assertNull(view.visible.get("defconditionflex"));
        // The ledger reports keep their main org column.
        assertEquals(Arrays.asList("org.name"), columns(openRange("gl_rpt_generalledger", "bill")));

        // finance hides defconditionflex and shows advconap only for gl_voucher, as the test_bill
        // finance case shows.
        FormView finance = openRange("gl_voucher", "finance");
        assertEquals(Boolean.FALSE, finance.visible.get("defconditionflex"));
        assertEquals(Boolean.TRUE, finance.visible.get("advconap"));
        assertEquals(Boolean.FALSE, openRange("test_bill", "finance").visible.get("advconap"));

        // A null archivetype stops set-up with a notice and leaves the grid without an entity.
        FormView missing = openRange("test_bill", null);
        assertEquals(Arrays.asList("异常：未获取到归档类型、单据类型。"), missing.notifications);
        assertNull(missing.<FilterGrid>getControl("filtergridap").getEntityNumber());
    }

    @Test
    public void voucherRelatedBillsAreRebuiltAndReturned() {
        // The first sample has a filter range but no summary; the second has an empty range, a
        // summary and no attachment flags set.
        Printsample first = new Printsample();
        first.setBillType("test_bill");
        first.setRefbillsampleName("T1");
        first.setRefbillsampleid("tpl1");
        first.setPrintTemplateJson("[]");
        first.setIsNeedRefAttachFile("0");
        first.setIsNeedRefProcessAttachFile("1");
        first.setFilterRange(COND);
        Printsample second = new Printsample();
        second.setBillType("ap_bill");
        second.setRefbillsampleName("T9");
        second.setFilterRange("{}");
        second.setFilterRangeSummary("kept");
        FormView view = openRange("gl_voucher", "bill", "largesamplejson_tag", JSON.toJSONString(Arrays.asList(first, second)));
        // The rows show a summary built from the range JSON, or the summary given when there is
        // one.
        assertEquals(COND_TEXT, view.getModel().getValue("reffilterrange", 0));
        assertEquals("kept", view.getModel().getValue("reffilterrange", 1));
        // A row without a bill is skipped.
        view.addRow("entryentity");
        // Confirm writes the rows back into the tag and closes the dialog.
        view.click("confirm");

        // The tag is parsed back into Printsample rows; the blank row added before confirm is not
        // among the two.
        List<Printsample> rows = JSON.parseArray((String) ((Map<?, ?>) view.returnData).get("largesamplejson_tag"), Printsample.class);
        assertEquals(2, rows.size());
        // The missing summary was rebuilt from the JSON.
        first.setFilterRangeSummary(COND_TEXT);
        assertEquals(JSON.toJSONString(first), JSON.toJSONString(rows.get(0)));
        // Flags absent from the tag keep the fields' defaults; a summary given is kept as it is.
        Printsample r = rows.get(1);
        // With no flags in the tag, the attach file flag is 1 and the process attach file flag is
        // 0.
        assertEquals(Arrays.asList("ap_bill", "T9", "1", "0", "kept"), Arrays.asList(r.getBillType(), r.getRefbillsampleName(),
                r.getIsNeedRefAttachFile(), r.getIsNeedRefProcessAttachFile(), r.getFilterRangeSummary()));
        assertTrue(view.closed);
    }

    @Test
    public void voucherConfirmStopsOnRepeatedBillOrMissingTemplate() {
        FormView view = openRange("gl_voucher", "bill");
        // Rows 1 and 2 both point at test_bill; row 0 stays blank and is passed over by the
        // checks.
        for (int i = 0; i < 3; i++) view.addRow("entryentity");
        for (int row = 1; row < 3; row++) {
            view.setValue("refbill", "test_bill", row);
            view.setValue("refbillsample", "T1", row);
        }
        view.click("confirm");
        // The repeated bill is named by its display name 测试单据.
        assertEquals("存在重复的关联单据测试单据,请修改。", view.notifications.get(0));
        // With the bills now distinct, the next check reports the ap_bill row, shown 1-based as
        // 第3行, as having no template; the dialog stays open and returns nothing.
        view.setValue("refbill", "ap_bill", 2);
        view.click("confirm");
        assertEquals("第3行没有配置模板。", view.notifications.get(1));
        assertFalse(view.closed);
        assertNull(view.returnData);
    }

    @Test
    public void rowButtonsOpenTemplatePickerAndFilterRange() {
        // Three test_bill templates are saved with tpl3 disabled, so the picker should offer only
        // the other two.
        DynamicObject t1 = save("bos_print_meta", m -> { m.set("number", "tpl1"); m.set("name", "T1"); });
        DynamicObject t2 = save("bos_print_meta", m -> { m.set("number", "tpl2"); m.set("name", "T2"); });
        DynamicObject t3 = save("bos_print_meta", m -> { m.set("number", "tpl3"); m.set("name", "T3"); });
        for (DynamicObject t : Arrays.asList(t1, t2, t3)) {
            save("bos_manageprinttpl", m -> { m.set("billformid", "test_bill"); m.set("printtplid", t); m.set("type", "A");
                m.set("enable", t == t3 ? "0" : "1"); });
        }
        FormView view = openRange("gl_voucher", "bill");
        view.addRow("entryentity");
        view.addRow("entryentity");
        // Row 1 first has no bill, then ap_bill, which has no template, giving the two notices in
        // that order.
        view.click("refbillsample", 1);
        view.setValue("refbill", "ap_bill", 1);
        view.click("refbillsample", 1);
        assertEquals(Arrays.asList("当前单据行单据类型为空。", "当前单据没有配置打印模板。"), view.notifications);

        view.setValue("refbill", "test_bill", 1);
        // A stale refbillsampleid lets the test see the picker's answer clear it.
        view.setValue("refbillsampleid", "old", 1);
        view.click("refbillsample", 1);
        Map<String, String> offered = new HashMap<>();
        offered.put("tpl1", "T1");
        offered.put("tpl2", "T2");
        FormView picker = view.child("aef_printtemplatemultiple");
        // formLs maps each offered template number to its name.
        assertEquals(offered, picker.getFormShowParameter().getCustomParam("formLs"));
        List<PrintTemplate> chosen = new ArrayList<>();
        for (String n : Arrays.asList("T1", "T2")) {
            PrintTemplate t = new PrintTemplate();
            t.setTemplateName(n);
            chosen.add(t);
        }
        // Picking T1 and T2 writes their names joined by a comma, empties the id and stores the
        // chosen list as JSON in printtemplate_tag.
        picker.returnDataToParent(chosen);
        picker.close();
        assertEquals("T1,T2", view.getModel().getValue("refbillsample", 1));
        assertEquals("", view.getModel().getValue("refbillsampleid", 1));
        assertEquals(JSON.toJSONString(chosen), view.getModel().getValue("printtemplate_tag", 1));

        view.setValue("reffilterrangejson", COND, 1);
        // The row's range button opens a nested aef_archiverange for the row's bill, and
        // confirming it writes the text and JSON back to that row.
        view.click("reffilterrange", 1);
        FormView range = view.child("aef_archiverange");
        assertEquals("test_bill", range.getFormShowParameter().getCustomParam("billtype"));
        range.click("confirm");
        assertEquals(COND_TEXT, view.getModel().getValue("reffilterrange", 1));
        assertEquals(JSON.parse(COND), JSON.parse((String) view.getModel().getValue("reffilterrangejson", 1)));

        // Clearing the range text clears its JSON, and changing the bill clears the chosen
        // templates.
        view.setValue("reffilterrange", "", 1);
        assertEquals("", view.getModel().getValue("reffilterrangejson", 1));
        view.setValue("refbill", "ap_bill", 1);
        assertEquals("", view.getModel().getValue("refbillsample", 1));
    }

    @Test
    public void refbillPickerListsOtherBillForms() {
        // gl_voucher, the dialog's own bill, and bos_org, a BaseFormModel, are saved so that the
        // picker can be seen leaving them out.
        entityObject("gl_voucher", "凭证", "BillFormModel");
        entityObject("bos_org", "组织", "BaseFormModel");
        FormView view = openRange("gl_voucher", "bill");
        view.addRow("entryentity");
        ListShowParameter list = (ListShowParameter) view.f7("refbill", 0).getFormShowParameter();
        List<String> shown = new ArrayList<>();
        for (DynamicObject o : ((ListView) FormView.open(list)).rows) shown.add(o.getString("number"));
        // Only the other bill forms are listed, in saved order.
        assertEquals(Arrays.asList("test_bill", "ap_bill"), shown);
    }
}
