package kd.fi.aef.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.fi.aef.HostCase;

/** J6-J8: the archive record lists (aef_acelre, aef_acelre_rpt, aef_acelre_tax). */
public class AccElectronicRecordListTest extends HostCase {

    static final String[] LISTS = {"aef_acelre", "aef_acelre_rpt", "aef_acelre_tax"};

    static void server(String uploadway) {
        save("aef_serviceconfig", c -> { c.set("serviceip", "127.0.0.1"); c.set("serviceport", "8080"); c.set("uploadway", uploadway); });
    }

    static DynamicObject org(long id) {
        return save("bos_org", o -> { o.set("id", id); o.set("name", "org" + id); });
    }

    /** A record of the list's entity; the report list keeps its bill type as text. */
    static DynamicObject record(String entity, long org, String billtype, String uploadway) {
        return save(entity, r -> {
            r.set("org", Store.reference("bos_org", org));
            r.set("billtype", billtype == null || entity.endsWith("rpt") ? billtype : Store.reference("bos_entityobject", billtype));
            r.set("billid", "B" + org);
            r.set("uploadway", uploadway);
        });
    }

    static ListView open(String entity, Object... params) {
        ListShowParameter p = listParameter(entity);
        for (int i = 0; i < params.length; i += 2) p.setCustomParam((String) params[i], params[i + 1]);
        return (ListView) FormView.open(p);
    }

    static Object choices(ListView list, String field) {
        QFilter f = list.filterChoices.get(field).get(0);
        return f.getCP() + " " + new ArrayList<>((List<?>) f.getValue());
    }

    static List<String> comboValues(ListView list, String field) {
        List<String> values = new ArrayList<>();
        list.getFilterColumns().stream().filter(c -> c.getFieldName().equals(field))
            .forEach(c -> ((CommonFilterColumn) c).getComboItems().forEach(i -> values.add(i.getValue())));
        return values;
    }

    static boolean hasColumn(ListView list, String key) {
        return list.getColumns().stream().map(IListColumn::getListFieldKey).anyMatch(key::equals);
    }

    @Test
    public void imageViewOpensTheOneSelectedRecordsImages() {
        for (String entity : LISTS) {
            Host.reset();
            server("2");
            DynamicObject image = record(entity, 10L, "gl_voucher", "2");
            DynamicObject cloud = record(entity, 10L, "gl_voucher", "5");
            ListView list = open(entity);
            list.itemClick("imageview");
            list.select(image.getPkValue(), cloud.getPkValue());
            list.itemClick("imageview");
            list.select(cloud.getPkValue());
            list.itemClick("imageview");
            assertEquals(entity, Arrays.asList("请选中列表中的一行进行查看影像。", "请选中列表中的一行进行查看影像。",
                "发票云方式归档暂不支持查看影像。"), list.notifications);
            list.select(image.getPkValue());
            list.itemClick("imageview");
            assertEquals(entity, Collections.singletonList("http://127.0.0.1:8080/?billid=B10&billtype=gl_voucher"), list.urls);
        }
    }

    static String defaults(ListView list) {
        StringBuilder b = new StringBuilder();
        list.getControlFilters().getFilters().forEach((k, f) -> b.append(k).append(f.getValue()).append(' '));
        return b.toString().trim();
    }

    @Test
    public void filterSetUpNeedsAServerAndTakesTheParams() {
        Host.grantAllOrgs(1L);
        for (String entity : new String[] {"aef_acelre", "aef_acelre_tax"}) {
            record(entity, 10L, "gl_voucher", "2");
            record(entity, 20L, "gl_voucher", "2");
            ListView list = open(entity, "org", 20L, "billtype", "gl_voucher");
            assertEquals(Collections.singletonList("请先配置归档服务器。"), list.notifications);
            assertEquals("type[1]", defaults(list));
        }
        server("2");
        for (String entity : new String[] {"aef_acelre", "aef_acelre_tax"}) {
            ListView list = open(entity, "org", 20L, "billtype", "gl_voucher", "type", "2", "fexetime", "2024-01-31");
            assertEquals("org.id[20] billtype.id[gl_voucher] type[1] fexetime[2024-01-31]", defaults(list));
            assertEquals("org.id[10]", defaults(open(entity)).split(" ")[0]);
        }
    }

    @Test
    public void typeFilterDecidesColumnsAndButtons() {
        for (String way : new String[] {"2", "3", "5", "6"}) {
            for (String entity : LISTS) {
                Host.reset();
                server(way);
                ListView list = open(entity, "type", "2");
                boolean cloud = !"2".equals(way);
                assertEquals(cloud ? Arrays.asList("1", "2") : Collections.singletonList("1"), comboValues(list, "type"));
                assertEquals(cloud ? "2" : "1", list.getControlFilters().getFilter("type").get(0));
                assertEquals(cloud, hasColumn(list, "reason"));
                assertEquals(!cloud, list.visible.get("reversefiling"));
                assertEquals(!cloud, list.visible.get("imageview"));
            }
            ListView list = open("aef_acelre");
            assertFalse(hasColumn(list, "reason"));
            assertTrue(list.visible.get("reversefiling"));
            assertEquals("2".equals(way), list.visible.get("imageview"));
        }
    }

    static final String[] ORG_LISTS = {"aef_acelre", "aef_acelre_tax"};

    @Test
    public void orgChoicesAreOrgsWithRecordsTheUserMaySee() {
        server("2");
        org(10L);
        for (String entity : ORG_LISTS) {
            record(entity, 10L, "gl_voucher", "2");
            record(entity, 20L, "gl_voucher", "2");
            record(entity, 10L, "gl_voucher", "2");
        }
        Host.grantAllOrgs(1L);
        Host.grantOrgs(2L, 20L, 30L);
        for (String entity : ORG_LISTS) {
            Host.login(1L, 1L);
            assertEquals("in [10, 20]", choices(open(entity), "org.name"));
            Host.login(2L, 1L);
            assertEquals("in [20]", choices(open(entity), "org.name"));
            ListView list = open(entity, "org", 10L);
            list.setFilter("org.name");
            assertEquals("in []", choices(list, "org.name"));
            assertEquals(Collections.singletonList("当前用户没有归档组织“org10”" + (entity.endsWith("tax") ? "税务" : "")
                + "归档记录的“查询“权限，请先分配权限。"), list.notifications);
        }
    }

    static Map<String, List<Object>> cond(String field, Object value) {
        Map<String, List<Object>> c = new HashMap<>();
        c.put("FieldName", Collections.singletonList(field));
        c.put("Value", Collections.singletonList(value));
        return c;
    }

    @Test
    public void billTypeChoicesFollowTheOrgAndSearchDropsAStrangeBillType() {
        server("2");
        Host.grantAllOrgs(1L);
        assertEquals("id is null null", open("aef_acelre_tax").filterChoices.get("billtype.name").get(0).toString());
        for (String entity : ORG_LISTS) {
            record(entity, 10L, "gl_voucher", "2");
            record(entity, 10L, "ar_bill", "2");
            record(entity, 20L, "ap_bill", "2");
            ListView list = open(entity);
            assertEquals("in [gl_voucher, ar_bill]", choices(list, "billtype.name"));
            list.search(new ArrayList<>(Arrays.asList(cond("org.id", "20"), cond("billtype.id", "gl_voucher"))));
            assertEquals("org.id[20]", defaults(list));
            assertEquals(1, list.rows.size());
            list.setFilter("billtype.name");
            assertEquals("in [ap_bill]", choices(list, "billtype.name"));
            list.search(new ArrayList<>(Arrays.asList(cond("org.id", "20"), cond("billtype.id", "ap_bill"))));
            assertEquals("org.id[20] billtype.id[ap_bill]", defaults(list));
        }
    }

    @Test
    public void refiArchiveRefreshesAndOrgF7OffersPermittedOrgs() {
        server("2");
        Host.grantOrgs(1L, 10L, 30L);
        for (String entity : ORG_LISTS) {
            record(entity, 10L, "gl_voucher", "2");
            ListView list = open(entity);
            record(entity, 10L, "gl_voucher", "2");
            list.doOperation("refi_archive");
            assertEquals(Collections.singletonList("refresh"), list.invokedOperations);
            assertEquals(2, list.rows.size());
            assertEquals("[id in [10, 30]]", list.filterF7("org.name").toString());
        }
        Host.grantAllOrgs(1L);
        for (String entity : ORG_LISTS) {
            assertTrue(open(entity).filterF7("org.name").isEmpty());
        }
    }

    static String shown(FormView view) {
        BillShowParameter p = (BillShowParameter) view.shownForms.get(view.shownForms.size() - 1);
        return p.getFormId() + " " + p.getPkId() + " " + p.getOpenStyle().getShowType() + " " + p.getStatus();
    }

    @Test
    public void hyperlinksOpenTheSchemeAndTheSourceBill() {
        server("2");
        Object scheme = save("aef_archivescheme", o -> o.set("number", "S1")).getPkValue();
        Object bill = save("gl_voucher", o -> o.set("billno", "V1")).getPkValue();
        for (String type : new String[] {"gl_voucher", "tsate_sbpz_admin"}) {
            save("bos_entityobject", o -> o.set("number", type));
        }
        for (String entity : LISTS) {
            for (String type : new String[] {"gl_voucher", "tsate_sbpz_admin", null}) {
                DynamicObject r = record(entity, 10L, type, "2");
                r.set("wayid", Store.reference("aef_archivescheme", scheme));
                r.set("billid", bill.toString());
                Store.save(entity, r);
            }
            ListView list = open(entity);
            list.hyperLinkClick("wayid_number", 0);
            assertEquals("aef_archivescheme " + scheme + " Modal VIEW", shown(list));
            assertTrue(list.child("aef_archivescheme").cancelled);
            list.hyperLinkClick("billno", 0);
            if (entity.endsWith("rpt")) {
                assertEquals(1, list.shownForms.size());
                continue;
            }
            assertEquals("gl_voucher " + bill + " MainNewTabPage VIEW", shown(list));
            assertEquals("V1", list.child("gl_voucher").getModel().getValue("billno"));
            list.hyperLinkClick("billno", 1);
            boolean tax = entity.endsWith("tax");
            assertEquals("tsate_sbpz_admin " + bill + (tax ? " Modal" : " MainNewTabPage") + " VIEW", shown(list));
            if (!tax) {
                list.hyperLinkClick("billno", 2);
                assertEquals(3, list.shownForms.size());
                assertEquals(Collections.singletonList("暂不支报表类型联查。"), list.notifications);
            }
        }
    }

    @Test
    public void taxPeriodCellReadsBothDates() throws Exception {
        server("2");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        DynamicObject r = record("aef_acelre_tax", 10L, "gl_voucher", "2");
        r.set("skssqq", day.parse("2024-01-01"));
        r.set("skssqz", day.parse("2024-03-31"));
        Store.save("aef_acelre_tax", r);
        assertEquals("2024年01月01日-2024年03月31日", open("aef_acelre_tax").cells.get(0).get("skssqq"));
    }
}
