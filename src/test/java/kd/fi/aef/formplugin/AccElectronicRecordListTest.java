/*
 * Drives the three archive record lists through the host's ListView. Helpers save a service config
 * and records into the Store, open a list with custom params, and read back its control filters,
 * filter choices, notifications, shown forms and URLs. Without a service config, a list only warns
 * and keeps its type default. The config's upload way decides how a list behaves: way 2 gives the
 * image behaviour, and ways 3, 5 and 6 give the cloud behaviour, with a different type filter,
 * reason column and button visibility.
 */
package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.fi.aef.HostCase;

/** The archive record lists (aef_acelre, aef_acelre_rpt, aef_acelre_tax). */
public class AccElectronicRecordListTest extends HostCase {

    /**
     * All three record lists; tests that loop over this array expect the same behaviour from each
     * of them.
     */
    static final String[] LISTS = {"aef_acelre", "aef_acelre_rpt", "aef_acelre_tax"};
    /**
     * Only these two lists carry an org, so the org filter and org choice tests leave the report
     * list out.
     */
    static final String[] ORG_LISTS = {"aef_acelre", "aef_acelre_tax"};

    static void server(String uploadway) {
        save("aef_serviceconfig", c -> { c.set("serviceip", "127.0.0.1"); c.set("serviceport", "8080"); c.set("uploadway", uploadway); });
    }

    /** A record (upload way 2 unless the field pairs say otherwise); the report list keeps its bill type as text. */
    static DynamicObject record(String entity, long org, String billtype, Object... fields) {
        return save(entity, r -> {
            r.set("org", Store.reference("bos_org", org));
            // The report list stores billtype as plain text, so it is set as given there (and null
            // stays null); the other lists get a bos_entityobject reference by number.
            r.set("billtype", billtype == null || entity.endsWith("rpt") ? billtype : Store.reference("bos_entityobject", billtype));
            // billid follows the org, so org 10 gives B10, which is what the image view URL later
            // carries.
            r.set("billid", "B" + org);
            r.set("uploadway", "2");
            // Extra arguments are key/value pairs applied after the defaults, so passing
            // "uploadway", "5" replaces the 2 set just above; fields must have an even length.
            for (int i = 0; i < fields.length; i += 2) r.set((String) fields[i], fields[i + 1]);
        });
    }

    static ListView open(String entity, Object... params) {
        ListShowParameter p = listParameter(entity);
        // Each pair becomes a custom param, which the list takes as a default filter value once a
        // server config exists.
        for (int i = 0; i < params.length; i += 2) p.setCustomParam((String) params[i], params[i + 1]);
        return (ListView) FormView.open(p);
    }

    static String defaults(ListView list) {
        StringBuilder b = new StringBuilder();
        // Each filter value prints as a bracketed list, giving strings such as org.id[20] type[1]
        // in the map's iteration order.
        list.getControlFilters().getFilters().forEach((k, f) -> b.append(k).append(f.getValue()).append(' '));
        return b.toString().trim();
    }

    static String choices(ListView list, String field) {
        // The filter condition the list recorded for a field, printed as text such as [id in [10,
        // 20]].
        return list.filterChoices.get(field).toString();
    }

    @Test
    public void imageViewOpensTheOneSelectedRecordsImages() {
        for (String entity : LISTS) {
            // Each entity starts from a fresh host, which is why the server config is saved again
            // straight after.
            Host.reset();
            server("2");
            // Two records of org 10: one on the default upload way 2 and one on way 5.
            Object image = record(entity, 10L, "gl_voucher").getPkValue();
            Object cloud = record(entity, 10L, "gl_voucher", "uploadway", "5").getPkValue();
            ListView list = open(entity);
            // Three clicks: one with nothing selected and one with two rows selected, each giving
            // the single-row notice, then one with only the way-5 row, giving the cloud notice.
            list.itemClick("imageview");
            list.select(image, cloud);
            list.itemClick("imageview");
            list.select(cloud);
            list.itemClick("imageview");
            assertEquals("[请选中列表中的一行进行查看影像。, 请选中列表中的一行进行查看影像。, 发票云方式归档暂不支持查看影像。]",
                list.notifications.toString());
            list.select(image);
            list.itemClick("imageview");
            // Only the click on the single way-2 record opens a URL, built from the server address
            // plus billid B10 and the bill type number.
            assertEquals("[http://127.0.0.1:8080/?billid=B10&billtype=gl_voucher]", list.urls.toString());
        }
    }

    @Test
    public void filterSetUpNeedsAServerAndTakesTheParams() {
        // User 1 may see every org, and no server config exists during the first loop.
        Host.grantAllOrgs(1L);
        for (String entity : ORG_LISTS) {
            record(entity, 10L, "gl_voucher");
            record(entity, 20L, "gl_voucher");
            ListView list = open(entity, "org", 20L, "billtype", "gl_voucher");
            // Without a server config the list warns, ignores the org and billtype params and
            // keeps only the type[1] default.
            assertEquals("[请先配置归档服务器。]", list.notifications.toString());
            assertEquals("type[1]", defaults(list));
        }
        server("2");
        for (String entity : ORG_LISTS) {
            ListView list = open(entity, "org", 20L, "billtype", "gl_voucher", "fexetime", "2024-01-31");
            // Once a server config exists, the params become filters in the order org, billtype,
            // type, fexetime, and fexetime is passed through as given.
            assertEquals("org.id[20] billtype.id[gl_voucher] type[1] fexetime[2024-01-31]", defaults(list));
            // Opened without params, the org filter defaults to org 10 rather than 20.
            assertEquals("org.id[10] type[1]", defaults(open(entity)));
        }
    }

    /**
     * True when the list shows the reason column.
     */
    static boolean reason(ListView list) {
        return list.getColumns().stream().anyMatch(c -> c.getListFieldKey().equals("reason"));
    }

    @Test
    public void typeFilterDecidesColumnsAndButtons() {
        for (String way : new String[] {"2", "3", "5", "6"}) {
            // Way 2 is the image way; 3, 5 and 6 are all expected to behave as cloud ways.
            boolean cloud = !"2".equals(way);
            for (String entity : LISTS) {
                Host.reset();
                server(way);
                // The type param 2 is asked for, but it is only taken when the type combo offers
                // 2.
                ListView list = open(entity, "type", "2");
                // The type filter's combo values joined, e.g. "12" for a cloud way and "1" for way
                // 2.
                assertEquals(cloud ? "12" : "1", list.getFilterColumns().stream().filter(c -> c.getFieldName().equals("type"))
                    .flatMap(c -> ((CommonFilterColumn) c).getComboItems().stream()).map(ComboItem::getValue).collect(Collectors.joining()));
                assertEquals(cloud ? "type[2]" : "type[1]", defaults(list));
                // Cloud lists show the reason column and hide reversefiling and imageview; way 2
                // does the opposite.
                assertEquals(cloud, reason(list));
                assertEquals(!cloud, list.visible.get("reversefiling"));
                assertEquals(!cloud, list.visible.get("imageview"));
            }
            // Opened without the type param and without a reset, aef_acelre defaults to type 1: no
            // reason column and reversefiling shown, while imageview still follows the upload way.
            ListView list = open("aef_acelre");
            assertFalse(reason(list));
            assertTrue(list.visible.get("reversefiling"));
            assertEquals(!cloud, list.visible.get("imageview"));
        }
    }

    @Test
    public void orgChoicesAreOrgsWithRecordsTheUserMaySee() {
        server("2");
        // Only org 10 gets a name, which the permission notice below shows as org10.
        save("bos_org", o -> { o.set("id", 10L); o.set("name", "org10"); });
        for (String entity : ORG_LISTS) {
            record(entity, 10L, "gl_voucher");
            record(entity, 20L, "gl_voucher");
            // A second org 10 record checks that an org with several records is offered once.
            record(entity, 10L, "gl_voucher");
        }
        Host.grantAllOrgs(1L);
        // User 2 may see orgs 20 and 30 only.
        Host.grantOrgs(2L, 20L, 30L);
        for (String entity : ORG_LISTS) {
            Host.login(1L, 1L);
            // The choices are the orgs that have records and that the user may see: 30 has no
            // records, and 10 is not granted to user 2.
            assertEquals("[id in [10, 20]]", choices(open(entity), "org.name"));
            Host.login(2L, 1L);
            assertEquals("[id in [20]]", choices(open(entity), "org.name"));
            // Passing org 10 to user 2, who may not see it, empties the org choices and warns by
            // org name; the tax list adds 税务 to the text.
            ListView list = open(entity, "org", 10L);
            list.setFilter("org.name");
            assertEquals("[id in []]", choices(list, "org.name"));
            assertEquals("[当前用户没有归档组织“org10”" + (entity.endsWith("tax") ? "税务" : "") + "归档记录的“查询“权限，请先分配权限。]",
                list.notifications.toString());
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void search(ListView list, String org, String billtype) {
        // Builds the search's two filter rows, org.id then billtype.id, in the platform's
        // FieldName/Value JSON form, both values as text.
        list.search((List) JSON.parseArray("[{FieldName:['org.id'],Value:['" + org + "']},{FieldName:['billtype.id'],Value:['" + billtype + "']}]"));
    }

    @Test
    public void billTypeChoicesFollowTheOrgAndSearchDropsAStrangeBillType() {
        server("2");
        Host.grantAllOrgs(1L);
        // With no records at all, the bill type choices become an "id is null" condition, which
        // matches no row.
        assertEquals("[id is null null]", choices(open("aef_acelre_tax"), "billtype.name"));
        for (String entity : ORG_LISTS) {
            record(entity, 10L, "gl_voucher");
            record(entity, 10L, "ar_bill");
            record(entity, 20L, "ap_bill");
            ListView list = open(entity);
            // The default org is 10, so the bill types come from org 10's records only.
            assertEquals("[id in [gl_voucher, ar_bill]]", choices(list, "billtype.name"));
            // Org 20 has no gl_voucher record, so the search keeps the org filter but drops the
            // bill type; the one row left is org 20's ap_bill.
            search(list, "20", "gl_voucher");
            assertEquals("org.id[20]", defaults(list));
            assertEquals(1, list.rows.size());
            list.setFilter("billtype.name");
            assertEquals("[id in [ap_bill]]", choices(list, "billtype.name"));
            search(list, "20", "ap_bill");
            // ap_bill does belong to org 20, so it stays as a filter.
            assertEquals("org.id[20] billtype.id[ap_bill]", defaults(list));
            // A blank org is taken as no org, for the search and for the bill type choices after it.
            search(list, " ", "ap_bill");
            // The blank org value still shows as the filter, but the bill type is dropped.
            assertEquals("org.id[ ]", defaults(list));
            list.setFilter("billtype.name");
        }
    }

    @Test
    public void refiArchiveRefreshesAndOrgF7OffersPermittedOrgs() {
        server("2");
        // User 1 may see orgs 10 and 30 only.
        Host.grantOrgs(1L, 10L, 30L);
        for (String entity : ORG_LISTS) {
            record(entity, 10L, "gl_voucher");
            ListView list = open(entity);
            // This record is saved after the list is open; refi_archive is expected to invoke
            // refresh, which brings the row count to 2.
            record(entity, 10L, "gl_voucher");
            list.doOperation("refi_archive");
            assertEquals("[refresh]", list.invokedOperations.toString());
            assertEquals(2, list.rows.size());
            // The org F7 is limited to the granted orgs, including 30, which has no records.
            assertEquals("[id in [10, 30]]", list.filterF7("org.name").toString());
        }
        Host.grantAllOrgs(1L);
        for (String entity : ORG_LISTS) {
            // With every org granted, the org F7 gets no filter.
            assertTrue(open(entity).filterF7("org.name").isEmpty());
        }
    }

    static String shown(FormView view) {
        // Describes the last form shown from the view as its form id, pk, show type and status.
        BillShowParameter p = (BillShowParameter) view.shownForms.get(view.shownForms.size() - 1);
        return p.getFormId() + " " + p.getPkId() + " " + p.getOpenStyle().getShowType() + " " + p.getStatus();
    }

    @Test
    public void hyperlinksOpenTheSchemeAndTheSourceBill() {
        server("2");
        Object scheme = save("aef_archivescheme", o -> o.set("number", "S1")).getPkValue();
        String bill = save("gl_voucher", o -> o.set("billno", "V1")).getPkValue().toString();
        // Three records per list, in row order: a voucher type, a tax declaration type and no
        // type.
        String[] types = {"gl_voucher", "tsate_sbpz_admin", null};
        for (String entity : LISTS) {
            for (String type : types) {
                // LISTS starts with aef_acelre, so the type objects are saved in its pass and stay
                // in the Store for the later lists of this test.
                if (type != null && entity.endsWith("acelre")) save("bos_entityobject", o -> o.set("number", type));
                record(entity, 10L, type, "wayid", Store.reference("aef_archivescheme", scheme), "billid", bill);
            }
            ListView list = open(entity);
            list.hyperLinkClick("wayid_number", 0);
            // The scheme link opens the scheme as a modal in view mode, and the child form is
            // expected to end up cancelled.
            assertEquals("aef_archivescheme " + scheme + " Modal VIEW", shown(list));
            assertTrue(list.child("aef_archivescheme").cancelled);
            list.hyperLinkClick("billno", 0);
            // The report list opens nothing from billno, so only the scheme form is in shownForms.
            if (entity.endsWith("rpt")) {
                assertEquals(1, list.shownForms.size());
                continue;
            }
            // Row 0 opens the source voucher in a new tab, loaded with its billno V1.
            assertEquals("gl_voucher " + bill + " MainNewTabPage VIEW", shown(list));
            assertEquals("V1", list.child("gl_voucher").getModel().getValue("billno"));
            list.hyperLinkClick("billno", 1);
            boolean tax = entity.endsWith("tax");
            // The tax declaration type opens as a modal from the tax list and in a new tab from
            // aef_acelre.
            assertEquals("tsate_sbpz_admin " + bill + (tax ? " Modal" : " MainNewTabPage") + " VIEW", shown(list));
            if (!tax) {
                // On aef_acelre the typeless row opens nothing further and gives the report-type
                // notice instead.
                list.hyperLinkClick("billno", 2);
                assertEquals(3, list.shownForms.size());
                assertEquals("[暂不支报表类型联查。]", list.notifications.toString());
            }
        }
    }

    @Test
    public void taxPeriodCellReadsBothDates() throws Exception {
        server("2");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        record("aef_acelre_tax", 10L, "gl_voucher", "skssqq", day.parse("2024-01-01"), "skssqz", day.parse("2024-03-31"));
        // The skssqq cell joins both tax period dates with a dash, each written as 年月日.
        assertEquals("2024年01月01日-2024年03月31日", open("aef_acelre_tax").cells.get(0).get("skssqq"));
    }
}
