package kd.fi.aef;

import java.util.function.Consumer;

import org.junit.Before;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Base of the tests that open forms through the stand-in host on data saved into its store. */
public abstract class HostCase {

    @Before
    public void resetHost() {
        Host.reset();
    }

    /** Saves a new object of the entity, filled by the caller, and returns it with its id. */
    protected static DynamicObject save(String entity, Consumer<DynamicObject> fill) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        fill.accept(obj);
        OperationServiceHelper.executeOperate("save", entity, new DynamicObject[]{obj}, OperateOption.create());
        return obj;
    }

    protected static ListShowParameter listParameter(String entity) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(entity);
        return p;
    }

    protected static ListView openList(String entity) {
        return (ListView) FormView.open(listParameter(entity));
    }

    protected static FormView openBill(String entity, Object pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(entity);
        p.setPkId(pk);
        return FormView.open(p);
    }

    protected static FormView openForm(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return FormView.open(p);
    }
}
