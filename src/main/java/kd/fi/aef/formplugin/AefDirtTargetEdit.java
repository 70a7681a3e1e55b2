/*
 * Edit plugin for the downstream-bill archive range setting. Before a save, it rejects a second
 * configuration for a bill type that already has one. When the bill type changes, it copies that
 * type's number and name into this record's number and name fields.
 */
package kd.fi.aef.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/***
 * 下游单据归档范围设置
 *
 */
public class AefDirtTargetEdit extends AbstractBillPlugIn {
    /**
     * Field key shared by the duplicate check and the property-change handler.
     */
    public static final String BILLTYPE = "billtype";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the Save operation with a bill type is checked. Any stored record of this entity
        // with the same bill type but a different id cancels the save; re-saving the existing
        // configuration passes because the ids match.
        if(args.getSource() instanceof Save && this.getModel().getValue(BILLTYPE) != null){
            DynamicObject billdyn = (DynamicObject)this.getModel().getValue(BILLTYPE);
            QFilter qFilter = new QFilter(BILLTYPE,"=",billdyn.get("id"));
            String entityname = getModel().getDataEntity().getDataEntityType().getName();
            Long id = (Long) this.getModel().getValue("id");

            DynamicObject dynamicObject = QueryServiceHelper.queryOne(entityname, "id", qFilter.toArray());
            if(dynamicObject!=null){
                if((id.longValue()!=dynamicObject.getLong("id"))) {
                    String mString = String.format(
                            ResManager.loadKDString("单据类型为%s的下游单据归档范围配置已存在，不能重复配置。",
                                    "AefDirtTargetEdit_0",
                                    "fi-aef-formplugin", new Object[0]),billdyn.getString("name"));
                    this.getView().showTipNotification(mString);
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        IDataModel model = this.getModel();
        if(BILLTYPE.equals(key)){
            // The fields are copied only when a bill type is set, so clearing it leaves the number
            // and name as they were.
            if(StringUtils.isNotBlank(model.getValue(BILLTYPE))) {
                DynamicObject bill = (DynamicObject) model.getValue(BILLTYPE);
                String billtype = bill.getString("number");
                String billname = bill.getString("name");
                model.setValue("number", billtype);
                model.setValue("name", billname);
            }
        }
    }
}
