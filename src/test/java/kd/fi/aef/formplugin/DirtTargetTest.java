/*
 * Tests the downstream bill archive range bill. Setting billtype copies number and name from the
 * matching bos_entityobject. Saving a second configuration for the same bill type is refused.
 * configure opens a new bill and sets billtype, and that value change triggers the copy.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.fi.aef.HostCase;

/** The downstream-bill archive range bill: bill type copy and one configuration per bill type. */
public class DirtTargetTest extends HostCase {

    private static FormView configure(String billtype) {
        // A null pk opens a new, unsaved bill.
        FormView view = openBill("aef_dirttarget", null);
        view.setValue("billtype", billtype);
        return view;
    }

    @Test
    public void choosingABillTypeCopiesItsNumberAndName() {
        save("bos_entityobject", o -> { o.set("number", "gl_voucher"); o.set("name", "凭证"); });
        FormView view = configure("gl_voucher");
        assertEquals("gl_voucher", view.getModel().getValue("number"));
        assertEquals("凭证", view.getModel().getValue("name"));
    }

    @Test
    public void secondConfigurationOfABillTypeIsRefused() {
        save("bos_entityobject", o -> { o.set("number", "gl_voucher"); o.set("name", "凭证"); });
        FormView first = configure("gl_voucher");
        assertTrue(first.doOperation("save"));

        FormView second = configure("gl_voucher");
        // Same bill type as the saved first bill, so save fails with a notice naming the type and
        // the store still holds one row.
        assertFalse(second.doOperation("save"));
        assertEquals("单据类型为凭证的下游单据归档范围配置已存在，不能重复配置。", second.notifications.get(0));
        assertEquals(1, Store.all("aef_dirttarget").size());

        // Reopening the stored bill and saving it again passes: the duplicate check does not count
        // the bill's own record.
        FormView stored = openBill("aef_dirttarget", first.getModel().getDataEntity().getPkValue());
        assertTrue(stored.doOperation("save"));
        assertTrue(stored.notifications.isEmpty());
        // Without a bill type there is nothing to compare.
        assertTrue(configure(null).doOperation("save"));
    }
}
