/*
 * Drives the three task lists aef_task, aef_task_tax and aef_task_rpt. It checks how each formats
 * its cells, how the two trace operations open archive records and error logs for the focused
 * task, that stopexecute triggers a refresh, and the org filter's default. Tests set host state
 * through Host.login, grantAllOrgs and grantOrgs, and one test calls Host.reset between its
 * stages. Trace results are read from the ListShowParameter last recorded in the list's
 * shownForms.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.fi.aef.HostCase;

/** The task lists: cells, tracing a task's records and error logs, refresh and org default. */
public class TaskListTest extends HostCase {

    private static DynamicObject org(long id) {
        // The id is set explicitly, so filter strings and org params can be compared with fixed
        // numbers such as 100.
        return save("bos_org", o -> { o.set("id", id); o.set("name", "org" + id); });
    }

    private static DynamicObject task(String entity, DynamicObject org, String... batchcodes) {
        return save(entity, t -> {
            if (org != null) t.set("org", org);
            // Each code adds one taskentry row, duplicates included, so the trace test can check
            // that repeated codes collapse.
            for (String code : batchcodes) t.getDynamicObjectCollection("taskentry").addNew().set("batchcode", code);
        });
    }

    @Test
    public void listsFormatTheirCells() {
        DynamicObject org = org(1L);
        save("aef_task_tax", t -> {
            t.set("org", org);
            // GregorianCalendar months start at 0, so 0 is January.
            t.set("startdate", new GregorianCalendar(2024, 0, 1).getTime());
            t.set("enddate", new GregorianCalendar(2024, 0, 31).getTime());
        });
        save("aef_task", t -> { t.set("org", org); t.set("startdate", new GregorianCalendar(2024, 0, 1).getTime()); });
        save("aef_task_rpt", t -> t.set("timespent", 61_000L));
        // Only each list's first row is read: the tax list joins start and end dates with ~, the
        // plain task list shows a full date-time, and the report list turns 61,000 ms into 1分1秒.
        assertEquals("2024-01-01~2024-01-31", openList("aef_task_tax").cells.get(0).get("startdate"));
        assertEquals("2024-01-01 00:00:00", openList("aef_task").cells.get(0).get("startdate"));
        assertEquals("1分1秒", openList("aef_task_rpt").cells.get(0).get("timespent"));
    }

    /** Focuses the task's row, runs the trace operation and returns the list parameter it shows. */
    private static ListShowParameter trace(ListView view, DynamicObject task, String operation) {
        // The task must be among the list's rows before it is focused.
        assertTrue(view.rows.stream().anyMatch(r -> r.getPkValue().equals(task.getPkValue())));
        view.focus(task.getPkValue());
        // These trace operations are expected to report false while still showing a form.
        assertFalse(view.doOperation(operation));
        // The last entry of shownForms is taken as the form this trace opened, and a child view
        // for its bill form id must exist.
        ListShowParameter shown = (ListShowParameter) view.shownForms.get(view.shownForms.size() - 1);
        assertNotNull(view.child(shown.getBillFormId()));
        return shown;
    }

    @Test
    public void traceOpensTheTaskBatchesInANewMainTab() {
        save("aef_serviceconfig", c -> c.set("serviceip", "127.0.0.1"));
        // User 1 logs into org 100 with all orgs granted, matching the org 100 saved below.
        Host.login(1L, 100L);
        Host.grantAllOrgs(1L);
        DynamicObject org = org(100L);
        // the report task's org is a text, so it passes no org
        Object[][] cases = {{"aef_task", "aef_acelre", org}, {"aef_task_tax", "aef_acelre_tax", org},
                {"aef_task_rpt", "aef_acelre_rpt", null}};
        // Each case lists the task list, the records list its trace should open, and the org set
        // on the task (null for the report task).
        for (Object[] c : cases) {
            String list = (String) c[0];
            // Batch codes X, X and Y must collapse to the set {X, Y}, both in the filter and in
            // the batchcode param.
            DynamicObject task = task(list, (DynamicObject) c[2], "X", "X", "Y");
            // For aef_task this gives [org = 100, type = 1, batchcode in [X, Y]]; the report case
            // has no org clause.
            String filters = (c[2] == null ? "[" : "[org = 100, ") + "type = 1, batchcode in [X, Y]]";
            Long orgParam = c[2] == null ? null : 100L;

            ListShowParameter records = trace(openList(list), task, "tracearchiverecord");
            assertEquals(c[1], records.getBillFormId());
            assertEquals("bos_list", records.getFormId());
            assertEquals(ShowType.MainNewTabPage, records.getOpenStyle().getShowType());
            // Both traces target the _submaintab_ container of a new main tab page.
            assertEquals("_submaintab_", records.getOpenStyle().getTargetKey());
            assertEquals(filters, records.getListFilterParameter().getQFilters().toString());
            Map<String, Object> params = records.getCustomParams();
            assertEquals(orgParam, params.get("org"));
            assertEquals(new HashSet<>(Arrays.asList("X", "Y")), params.get("batchcode"));
            assertEquals("1", params.get("type"));
            // Records get an empty billtype and an empty list for fexetime, while error logs below
            // get fexetime as an empty string.
            assertEquals("", params.get("billtype"));
            assertEquals(Collections.emptyList(), params.get("fexetime"));

            ListShowParameter logs = trace(openList(list), task, "tracearchiveerrorlog");
            assertEquals("aef_errorlog", logs.getBillFormId());
            assertEquals(ShowType.MainNewTabPage, logs.getOpenStyle().getShowType());
            assertEquals("_submaintab_", logs.getOpenStyle().getTargetKey());
            assertEquals(filters, logs.getListFilterParameter().getQFilters().toString());
            assertEquals(orgParam, logs.getCustomParam("org"));
            assertEquals(params.get("batchcode"), logs.getCustomParam("batchcode"));
            assertEquals("", logs.getCustomParam("fexetime"));
            assertEquals("1", logs.getCustomParam("type"));
        }
    }

    @Test
    public void traceOfATaskWithoutEntriesOrOrgOrFocus() {
        save("aef_serviceconfig", c -> c.set("serviceip", "127.0.0.1"));
        Host.grantAllOrgs(1L);
        DynamicObject bare = task("aef_task", null);
        ListView list = openList("aef_task");
        // the user clears the org filter to see the task without an org
        list.search(Collections.emptyList());
        // With the org filter cleared, a task with no entries and no org gives a filter with no
        // org clause.
        List<QFilter> filters = trace(list, bare, "tracearchiveerrorlog").getListFilterParameter().getQFilters();
        assertEquals("[type = 1, batchcode in []]", filters.toString());
        // Although it prints as batchcode in [], the filter's value is a set holding one empty
        // string.
        assertEquals(Collections.singleton(""), filters.get(1).getValue());
        // The error log form carries no org key at all, rather than an org of null.
        assertFalse(list.shownForms.get(0).getCustomParams().containsKey("org"));

        // On a list with no focused row, both traces report false and show nothing.
        ListView unfocused = openList("aef_task");
        for (String operation : new String[]{"tracearchiverecord", "tracearchiveerrorlog"}) {
            assertFalse(unfocused.doOperation(operation));
        }
        assertTrue(unfocused.shownForms.isEmpty());
    }

    @Test
    public void stopExecuteRefreshesTheList() {
        ListView list = openList("aef_task");
        // stopexecute returns true and makes the list invoke refresh, the only operation recorded.
        assertTrue(list.doOperation("stopexecute"));
        assertEquals(Collections.singletonList("refresh"), list.invokedOperations);
    }

    private static Object orgDefault(ListView list) {
        // The org column is expected first among the filter columns, keyed by org.name; its first
        // default value is returned.
        CommonFilterColumn org = (CommonFilterColumn) list.getFilterColumns().get(0);
        assertEquals("org.name", org.getFieldName());
        return org.getDefaultValues().get(0);
    }

    @Test
    public void orgFilterDefaultsToAPermittedOrgOncePerPage() {
        Host.login(1L, 100L);
        Host.grantAllOrgs(1L);
        // With all orgs granted, the default is the login org 100, given as a string.
        assertEquals("100", orgDefault(openList("aef_task")));

        Host.reset();
        Host.login(1L, 100L);
        // After the reset, org 100 is not among the granted orgs, and the default is expected to
        // be 200.
        Host.grantOrgs(1L, 200L, 300L);
        ListView list = openList("aef_task_tax");
        assertEquals("200", orgDefault(list));
        // Setting the org.name filter must leave no orgId in the page cache.
        list.setFilter("org.name");
        assertNull(list.getPageCache().get("orgId"));

        Host.grantOrgs(1L, 100L, 200L);
        // With 100 granted again, a newly opened list defaults to the login org.
        assertEquals("100", orgDefault(openList("aef_task")));

        ListShowParameter withOrg = listParameter("aef_task");
        // An org custom param of 300 becomes the default, even though the login org 100 is
        // granted.
        withOrg.setCustomParam("org", 300L);
        assertEquals("300", orgDefault((ListView) FormView.open(withOrg)));
    }
}
