/*
 * Drives the archive scheme list, which sits beside a group tree. A license check runs before the
 * list opens, and the use-org filter defaults to an org custom parameter. Deletes and adds are
 * guarded: schemes with archive records cannot be deleted, and new schemes cannot be added on
 * non-leaf nodes. btnnew and btnedit are blocked on groups that already hold schemes. The tblnew
 * toolbar item opens the scheme form as a modal dialog.
 */
package kd.fi.aef.formplugin;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class ArchiveNewItemClick extends AbstractListPlugin implements ClickListener {

   @Override
   public void initialize() {
        super.initialize();
        // Registering these controls makes the platform route their events to itemClick and
        // beforeClick. btndel is registered, but beforeClick does not handle it.
        this.addItemClickListeners("tblnew");
        this.addClickListeners("btnnew", "btndel", "btnedit");
   }

   @Override
   public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch(operateKey) {
            case "delete":
            case "deletesingle":
                // 存在归档记录的归档方案不允许删除
                Object[] primaryKeyValues = args.getListSelectedData().getPrimaryKeyValues();
                ORM orm = ORM.create();
                // Both archive record tables are checked by scheme id. One match for any selected
                // key cancels the whole delete, not just the affected schemes.
                if (orm.exists("aef_acelre", new QFilter("wayid", "in", primaryKeyValues).toArray())
                    || orm.exists("aef_acelre_rpt", new QFilter("wayid", "in", primaryKeyValues).toArray())) {
                    String msg = ResManager.loadKDString("存在有归档记录的归档方案，不能删除。",
                        "ArchiveNewItemClick_11", "fi-aef-formplugin", new Object[0]);
                    this.getView().showTipNotification(msg);
                    args.setCancel(true);
                }
                break;
            case "new":
                IListView listView = (IListView) this.getView();
                Map<String, Object> focusNode = listView.getTreeListView().getTreeView().getTreeState().getFocusNode();
                // Only an explicit TRUE isParent flag blocks adding. A focus node without the flag
                // is treated as a leaf.
                if(Boolean.TRUE.equals(focusNode.get("isParent"))){
                    // 不能在非叶子节点上新增
                    this.getView().showTipNotification(ResManager.loadKDString("不能选择非明细分组新增归档方案，请选择明细分组。",
                        "ArchiveNewItemClick_1", "fi-aef-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
   }

    public void beforeClick(BeforeClickEvent evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if("btnnew".equals(key) || "btnedit".equals(key)){
            IListView listView = (IListView) this.getView();
            String focusNodeId = listView.getTreeListView().getTreeView().getTreeState().getFocusNodeId();
            // Only a numeric focus node id is parsed as a group id. Any other id skips the check
            // and lets the click proceed.
            if(StringUtils.isNumeric(focusNodeId)){
                // 对应分组下是否有方案
                boolean exists = QueryServiceHelper.exists("aef_archivescheme", new QFilter("group","=", Long.parseLong(focusNodeId)).toArray());
                if(exists){
                    String msg;
                    if("btnnew".equals(key)){
                        msg = ResManager.loadKDString("当前分组已存在归档方案，不能新增子分组。", "ArchiveNewItemClick_2", "fi-aef-formplugin", new Object[0]);
                    }else{
                        msg = ResManager.loadKDString("当前分组已存在归档方案，不能编辑。", "ArchiveNewItemClick_3", "fi-aef-formplugin", new Object[0]);
                    }
                    this.getView().showTipNotification(msg);
                    evt.setCancel(true);
                }
            }
        }
    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        switch(((Control) evt.getSource()).getKey()) {
            case "tblnew":
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("aef_archivescheme");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // Opens an empty scheme form as a modal dialog, with no group or org preset from
                // the list.
                this.getView().showForm(formShowParameter);
                break;
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Checks the license per user before the list opens. On failure the open is cancelled with
        // a message and the license result's own cancel form, and super.preOpenForm runs only when
        // the user holds a license.
        LicenseCheckResult licResult = LicenseServiceHelper.checkByAppAndBizObj("/T89/HOQNVSV", "aef_archivescheme",
                Long.valueOf(RequestContext.get().getUserId()));
        if (!licResult.getHasLicense()) {
            String msg = ResManager.loadKDString("没有会计电子档案集成专业分组许可，请联系管理员。", "ArchiveSchemeEdit_11",
                    "fi-aef-formplugin", new Object[0]);
            e.setCancel(true);
            e.setCancelMessage(msg);
            e.setCancelFormShowParameter(licResult.getCancelFormShowParameter());
        } else {
            super.preOpenForm(e);
        }
    }
    /**
     * 列表初始化,默认值加载
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // 获取使用组织默认值
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commFilter.getFieldName();
            // The prefix match also catches filter fields whose names extend useorg.id.
            if (fieldName.startsWith("useorg.id")) {
                FormShowParameter formShow = getView().getFormShowParameter();
                // 设置使用组织的过滤条件默认值
                Object org = formShow.getCustomParam("org");
                if (org != null) {
                    // The org parameter is passed as its string form. Without it the filter keeps
                    // its configured default.
                    commFilter.setDefaultValue(org.toString());
                }
            }
        }
    }
}
