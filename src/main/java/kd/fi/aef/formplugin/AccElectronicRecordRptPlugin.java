/*
 * Drives a list of electronic accounting archive records (entity aef_acelre_rpt), adding an
 * image-view toolbar action, a type filter adjusted by the configured upload way, and a hyperlink
 * that opens the related archive scheme. The upload way is read once from aef_serviceconfig during
 * filter setup and kept in the page cache. Both filter setup and image viewing branch on upload
 * ways 3, 5 and 6. The first value of the "type" filter decides whether the reason column and the
 * reversefiling and imageview buttons appear.
 */
package kd.fi.aef.formplugin;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListGridView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.aef.common.util.ImageViewUtils;

/**
 * 电子会计资料档案报表列表插件
 * */
public class AccElectronicRecordRptPlugin extends AbstractListPlugin implements FilterContainerInitListener{
    /**
     * Entity key of the report archive records, used by getCurSelectedRow and the hyperlink query.
     */
    private static final String AEF_ACELRE_RPT = "aef_acelre_rpt";
    @Override
    public void initialize() {
        super.initialize();
        // Registering this plugin on the grid lets clicks on grid cells reach
        // billListHyperLinkClick below.
        ListGridView grid = this.getView().getControl("gridview");
        grid.addClickListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the imageview toolbar item would never reach
        // itemClick.
        this.addItemClickListeners("imageview");
    }

    /**
     * Only the imageview item is handled; any other item key falls through the switch and does
     * nothing here.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key){
            case "imageview":
                imageView();
                break;
        }
    }

    /**
     * Shows a tip and stops when no single row is selected or the row's upload way is 3, 5 or 6;
     * otherwise passes the row's billid and billType to ImageViewUtils.
     */
    private void imageView() {
        DynamicObject entry = getCurSelectedRow();
        if (entry == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选中列表中的一行进行查看影像。", "AccElectronicRecordPlugin_0", "fi-aef-formplugin",
                    new Object[0]));
            return;
        }
        String uploadway = entry.getString("uploadway");
        if ("3".equals(uploadway) || "5".equals(uploadway) || "6".equals(uploadway)) {
            this.getView().showTipNotification(ResManager.loadKDString("发票云方式归档暂不支持查看影像。", "AccElectronicRecordPlugin_2", "fi-aef-formplugin",
                    new Object[0]));
            return;
        }
        String billId = entry.getString("billid");
        String billType = entry.getString("billType");
        ImageViewUtils.imageView(this.getView(), billId, billType);
    }

    /**
     * Loads the full record from cache by the selected row's primary key, so fields not shown in
     * the grid, such as uploadway and billid, are available.
     */
    private DynamicObject getCurSelectedRow() {
        ListSelectedRowCollection listSelectedRows = ((ListView)this.getView()).getSelectedRows();
        // Returns a record only when exactly one row is selected; with zero rows or with two or
        // more rows the result is null.
        if (listSelectedRows.size() > 0 && listSelectedRows.size() <= 1) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    listSelectedRows.get(0).getPrimaryKeyValue(), MetadataServiceHelper.getDataEntityType(AEF_ACELRE_RPT));
            return dynamicObject;
        } else {
            return null;
        }
    }

    /**
     * The reason column is removed every time and added back, at the end of the column list, only
     * for type "2". If the type filter has no value, the column stays removed and button
     * visibility is left unchanged.
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        IListColumn reasonListColumn = args.getListColumn("reason");
        List<IListColumn> columns = args.getListColumns();
        columns.remove(reasonListColumn);
        IListView view = (IListView)this.getView();
        ControlFilters cfs = view.getControlFilters();
        if (cfs != null) {
            Map<String, ControlFilter> map = cfs.getFilters();
            ControlFilter type = map.get("type");
            List<Object> vals = type == null ? null : type.getValue();
            if (vals != null) {
                // Only the first selected filter value is checked; for example, a filter of ["2"]
                // hides both buttons and shows reason.
                if ("2".equals(vals.get(0))) {
                    view.setVisible(false, new String[]{"reversefiling"});
                    view.setVisible(false, new String[]{"imageview"});
                    columns.add(reasonListColumn);
                } else {
                    view.setVisible(true, new String[]{"reversefiling"});
                    view.setVisible(true, new String[]{"imageview"});
                }
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitEvent evt) {
        // The upload way is queried only on the first call for this page; later calls read the
        // value from the page cache.
        if (null == this.getPageCache().get("uploadway")) {
            DynamicObject imageConfig = QueryServiceHelper.queryOne("aef_serviceconfig", "id,serviceip,serviceport,username,password,uploadway,requestway", (QFilter[])null);
            if (null == imageConfig) {
                this.getView().showTipNotification(ResManager.loadKDString("请先配置归档服务器。", "AccElectronicRecordPlugin_33", "fi-aef-formplugin", new Object[0]));
                return;
            }
            String upload = imageConfig.getString("uploadway");
            this.getPageCache().put("uploadway", upload);
        }
        List<FilterColumn> commonFilterColumns = evt.getCommonFilterColumns();
        Iterator<FilterColumn> iterator = commonFilterColumns.iterator();

        // The inner do-while skips every common filter whose field name does not start with
        // "type". Each match is handled once, and the method returns when the iterator is
        // exhausted.
        while(true) {
            CommonFilterColumn commFilter;
            String fieldName;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                FilterColumn filterColumn = iterator.next();
                commFilter = (CommonFilterColumn)filterColumn;
                fieldName = commFilter.getFieldName();
            } while(!fieldName.startsWith("type"));

            String uploadway = this.getPageCache().get("uploadway");
            // For upload ways other than 3, 5 and 6, the combo item at index 1 is dropped from the
            // type filter. Ways 3, 5 and 6 keep the full list.
            if (!"3".equals(uploadway) && !"5".equals(uploadway) && !"6".equals(uploadway)) {
                List<ComboItem> list = commFilter.getComboItems();
                list.remove(1);
                commFilter.setComboItems(list);
            }
            FormShowParameter formShow = this.getView().getFormShowParameter();
            Object type = formShow.getCustomParam("type");
            // The "type" custom parameter from the form show parameter becomes the default only if
            // it is still among the remaining combo values. A value whose item was removed above
            // is ignored.
            Set<String> types = commFilter.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toSet());
            if (type != null && types.contains(type.toString())) {
                commFilter.setDefaultValue(type.toString());
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        args.setCancel(true); // 取消默认超链接事件，即取消系统自带的字段点击事件
        String hyperLinkName = args.getHyperLinkClickEvent().getFieldName();

        // Only the wayid_number column gets custom handling; clicks on other hyperlink fields are
        // still cancelled and do nothing further.
        if(StringUtils.equals("wayid_number",hyperLinkName)){
            ListView listView = (ListView) this.getView();
            ListSelectedRow listSelectedRow = listView.getCurrentSelectedRowInfo();
            QFilter qFilter = new QFilter("id", "=", listSelectedRow.getPrimaryKeyValue());
            // Reads the archive scheme id from the clicked row's record and opens that
            // aef_archivescheme bill as a modal form in view-only status.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(AEF_ACELRE_RPT, "wayid.id", new QFilter[]{qFilter});
            String pkId = dynamicObject.getString("wayid.id");

            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(pkId);
            showParameter.setFormId("aef_archivescheme");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        }
    }



}
