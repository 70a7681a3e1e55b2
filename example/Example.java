/*
 * The start: does the host's part and no more. It saves a small sample into the stand-in host's store,
 * opens the form or list named on the command line through the stand-in host (which creates the plug-ins
 * the form's metadata names and fires their events), and prints what the view shows.
 *   run: example/run aef_task            (a list: bos_list of that entity)
 *        example/run aef_task bill       (the bill of the first sample of that entity)
 *        example/run aef_mergerptarchive form   (a plain form)
 */
import java.util.Date;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class Example {
    public static void main(String[] args) {
        String form = args.length > 0 ? args[0] : "aef_task";
        Host.reset();
        Host.login(1L, 100L);
        Host.grantAllOrgs(1L);
        saveSample();

        FormShowParameter parameter;
        if (args.length > 1 && "bill".equals(args[1])) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(form);
            bill.setPkId(Store.all(form).isEmpty() ? null : Store.all(form).get(0).getPkValue());
            parameter = bill;
        } else if (args.length > 1 && "form".equals(args[1])) {
            parameter = new FormShowParameter();
            parameter.setFormId(form);
        } else {
            ListShowParameter list = new ListShowParameter();
            list.setFormId("bos_list");
            list.setBillFormId(form);
            parameter = list;
        }
        FormView view = FormView.open(parameter);

        System.out.println("== " + form + (view.cancelled ? " (open refused: " + view.cancelMessage + ")" : ""));
        if (view instanceof ListView) {
            for (Map<String, Object> row : ((ListView) view).cells) System.out.println("row  " + row);
        } else if (view.getModel() != null && !view.cancelled) {
            System.out.println("data " + view.getModel().getDataEntity());
        }
        for (String n : view.notifications) System.out.println("tip  " + n);
        for (FormShowParameter p : view.shownForms) System.out.println("form " + p.getFormId());
    }

    private static void saveSample() {
        save("bos_org", o -> { o.set("id", 100L); o.set("number", "A01"); o.set("name", "Org A"); });
        long hour = 3_600_000L;
        long start = System.currentTimeMillis() - 30 * hour;
        for (int i = 0; i < 2; i++) {
            long begin = start + i * hour;
            long spent = (i + 1) * 3723_000L + i * 86_400_000L;
            save("aef_task", t -> {
                t.set("taskno", "T" + begin);
                t.set("org", Store.reference("bos_org", 100L));
                t.set("taskstatus", "2");
                t.set("begintime", new Date(begin));
                t.set("endtime", new Date(begin + spent));
                t.set("timespent", spent);
                t.set("startdate", new Date(begin));
                t.set("enddate", new Date(begin + spent));
                DynamicObject row = t.getDynamicObjectCollection("taskentry").addNew();
                row.set("batchcode", "B" + begin);
                row.set("entrybegin", new Date(begin));
                row.set("entryend", new Date(begin + spent));
            });
        }
    }

    private static void save(String entity, java.util.function.Consumer<DynamicObject> fill) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        fill.accept(obj);
        OperationServiceHelper.executeOperate("save", entity, new DynamicObject[]{obj}, OperateOption.create());
    }
}
