/*
 * Opens the aef_serviceconfig list and checks that four buttons start hidden, that the list
 * registers one client action setting a shift+p key-up shortcut, and that only that key
 * combination shows the buttons. It then clicks each button and checks which list form each opens
 * in a new main tab, and which of those forms carry extra params or get a child view.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.fi.aef.HostCase;

/** The service configuration list's hidden buttons, the shift+p shortcut and the lists they open. */
public class ServiceconfigListTest extends HostCase {

    /**
     * Order matters: the second test pairs these keys index by index with its targets array.
     */
    private static final String[] BUTTONS = {"param", "sysparam", "dirttarget", "errorlog"};

    private static void assertVisible(ListView list, boolean flag) {
        // The button key is the assertion message, so a failure names the button; a button with no
        // recorded visibility gives null, which fails against both true and false.
        for (String b : BUTTONS) assertEquals(b, flag, list.visible.get(b));
    }

    @Test
    public void shiftPShowsTheHiddenButtons() {
        ListView list = openList("aef_serviceconfig");
        assertVisible(list, false);
        assertEquals(1, list.clientActions.size());
        assertEquals("setShortCuts", list.clientActions.get(0)[0]);
        // The shortcut payload is an array whose first element is itself an array of shortcut
        // objects; only the first object is checked.
        JSONObject item = ((JSONArray) list.clientActions.get(0)[1]).getJSONArray(0).getJSONObject(0);
        assertEquals("keyUp", item.getString("type"));
        assertEquals("shift+p", item.getString("shortCuts"));

        // Key codes 17 and 80 (ctrl+p) must leave the buttons hidden, while 16 and 80 (shift+p)
        // show them.
        list.customEvent("", "shortCuts", "[17,80]");
        assertVisible(list, false);
        list.customEvent("", "shortCuts", "[16,80]");
        assertVisible(list, true);
    }

    @Test
    public void eachButtonOpensItsListInANewTab() {
        ListView list = openList("aef_serviceconfig");
        for (String b : BUTTONS) list.itemClick(b);
        assertEquals(4, list.shownForms.size());
        String[] targets = {"fa_billparam", "aef_sysparam", "aef_dirttarget", "aef_errorlog"};
        for (int i = 0; i < 4; i++) {
            ListShowParameter p = (ListShowParameter) list.shownForms.get(i);
            assertEquals(targets[i], p.getBillFormId());
            assertEquals("bos_list", p.getFormId());
            assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        }
        ListShowParameter param = (ListShowParameter) list.shownForms.get(0);
        // Only the first button's form carries the bizcloud and bizapp params, compared as the
        // fixed strings given.
        assertEquals("83bfebc8000002ac", param.getCustomParam("bizcloud"));
        assertEquals("/T89/HOQNVSV", param.getCustomParam("bizapp"));
        assertNull(list.shownForms.get(1).getCustomParam("bizcloud"));
        // fa_billparam gets no child view, while the other three targets do.
        assertNull(list.child("fa_billparam"));
        for (int i = 1; i < 4; i++) assertNotNull(list.child(targets[i]));
    }
}
