/*
 * Tests the archive scheme list view. A list opened through the full path without a licence is
 * cancelled. The org custom parameter narrows rows to schemes of that use org. Delete is refused
 * while any selected scheme has archive records. New and the group buttons depend on whether the
 * focused group already holds a scheme. Each test saves its data before opening the list, so the
 * loaded rows include it.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.fi.aef.HostCase;

/** The archive scheme list: guards on delete, new and the group buttons, tblnew and the org filter. */
public class ArchiveSchemeListTest extends HostCase {

    /** Opens the list behind the licence check: everything after preOpenForm. */
    private static ListView list(Object org) {
        // The org parameter is set even when null; tests that don't check the org filter pass
        // null.
        ListShowParameter p = listParameter("aef_archivescheme");
        p.setCustomParam("org", org);
        // create plus load, unlike openList, means the licence refusal shown in
        // listRefusedWithoutLicence does not cancel these lists.
        ListView list = (ListView) FormView.create(p, null);
        list.load();
        return list;
    }

    /**
     * Saves a scheme with just one field set and returns it, so tests can select its pk or hang
     * records and groups on it.
     */
    private static DynamicObject scheme(String field, Object value) {
        return save("aef_archivescheme", s -> s.set(field, value));
    }

    @Test
    public void listRefusedWithoutLicence() {
        // No licence is granted here, so the full open path cancels with no rows and asks for the
        // licence tip form.
        ListView list = openList("aef_archivescheme");
        assertTrue(list.cancelled && list.rows.isEmpty());
        assertEquals("没有会计电子档案集成专业分组许可，请联系管理员。", list.cancelMessage);
        assertEquals("bos_licensetip", list.cancelFormShowParameter.getFormId());
    }

    @Test
    public void useorgFilterDefaultsToOrgParam() {
        // Two schemes with use orgs 100 and 200; opening with org 100 must leave only the first.
        Object mine = scheme("useorg", save("bos_org", o -> o.set("id", 100L))).getPkValue();
        scheme("useorg", save("bos_org", o -> o.set("id", 200L)));
        ListView list = list(100L);
        assertEquals(1, list.rows.size());
        assertEquals(mine, list.rows.get(0).getPkValue());
    }

    @Test
    public void deleteRefusedWhileAnySelectedSchemeHasRecords() {
        DynamicObject a = scheme("name", "a");
        DynamicObject b = scheme("name", "b");
        Object c = scheme("name", "c").getPkValue();
        // a has a record in aef_acelre and b one in aef_acelre_rpt, so records in either store
        // block delete; c has none.
        save("aef_acelre", r -> r.set("wayid", a));
        save("aef_acelre_rpt", r -> r.set("wayid", b));
        ListView list = list(null);
        // One scheme with records (a) is enough to refuse the whole selection, even though c alone
        // could go.
        list.select(a.getPkValue(), c);
        assertFalse(list.doOperation("delete"));
        list.select(b.getPkValue());
        assertFalse(list.doOperation("deletesingle"));
        // The second refusal's notice sits at index 1, after the one from the first delete.
        assertEquals("存在有归档记录的归档方案，不能删除。", list.notifications.get(1));
        list.select(c);
        assertTrue(list.doOperation("delete"));
        assertNull(Store.load("aef_archivescheme", c));
    }

    @Test
    public void newOnLeafGroupsGroupButtonsOnEmptyGroupsAndTblnewModal() {
        DynamicObject full = save("aef_archiveschemegroup", g -> { });
        Object empty = save("aef_archiveschemegroup", g -> { }).getPkValue();
        scheme("group", full);
        ListView list = list(null);
        // The focused group holds a scheme, so new and both group buttons must each be refused
        // with their own notice, in the order asserted below.
        list.focusNode(String.valueOf(full.getPkValue()), true);
        // The assertion needs all three to be false, so || evaluates every call and each one adds
        // its notice.
        assertFalse(list.doOperation("new") || list.click("btnnew") || list.click("btnedit"));
        assertEquals("不能选择非明细分组新增归档方案，请选择明细分组。", list.notifications.get(0));
        assertEquals("当前分组已存在归档方案，不能新增子分组。", list.notifications.get(1));
        assertEquals("当前分组已存在归档方案，不能编辑。", list.notifications.get(2));
        list.focusNode(String.valueOf(empty), false);
        // && reaches the later calls only if the earlier ones succeed; the count staying at 3
        // shows none of them added a notice.
        assertTrue(list.doOperation("new") && list.click("btnnew") && list.click("btnedit"));
        assertEquals(3, list.notifications.size());
        list.itemClick("tblnew");
        assertEquals("aef_archivescheme", list.shownForms.get(0).getFormId());
        assertEquals(ShowType.Modal, list.shownForms.get(0).getOpenStyle().getShowType());
    }
}
