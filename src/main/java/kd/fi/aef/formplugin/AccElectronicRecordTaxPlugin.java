/*
 * Drives the list of tax archive records (entity aef_acelre_tax). For the org and bill type filter
 * dropdowns, it offers only orgs the user may query that also appear in records, and only bill
 * types recorded for the chosen org. It also fills filter defaults from the form's custom
 * parameters, drops a bill type filter that no longer fits the chosen org on search, and opens the
 * archive scheme or the source bill from hyperlinks. It can show images for a single selected row.
 * Page cache keys carry state between the handlers: "uploadway" is the cached server setting,
 * "isFirst" marks that a default org has been stored or the permission tip shown, and "orgId" is
 * that default org.
 */
package kd.fi.aef.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListGridView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.aef.common.util.ContextUtil;
import kd.fi.aef.common.util.DateUtil;
import kd.fi.aef.common.util.ImageViewUtils;

/***
 * 税务归档记录
 *
 */
public class AccElectronicRecordTaxPlugin extends AbstractListPlugin implements FilterContainerInitListener {

    /**
     * Hooks the grid's click events to this plugin so that grid clicks reach its handlers.
     */
    @Override
    public void initialize() {
        super.initialize();
        ListGridView grid = getView().getControl("gridview");
        grid.addClickListener(this);// 添加表格点击事件
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both toolbar items are registered, but itemClick only branches on imageview, so
        // archivewrite clicks get only the base class handling.
        addItemClickListeners("imageview", "archivewrite");
    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "imageview":// 查看影像
                this.imageView();
                break;
        }
    }

    /**
     * 查看影像
     *
     */
    private void imageView() {
        // The row comes back null both when nothing is selected and when more than one row is
        // selected, so the prompt asks for a single row.
        DynamicObject entry = this.getCurSelectedRow();
        if (entry == null) {
            getView().showTipNotification(ResManager.loadKDString("请选中列表中的一行进行查看影像。", "AccElectronicRecordPlugin_0", "fi-aef-formplugin",
                    new Object[0]));
            return;
        }
        String uploadway = entry.getString("uploadway");
        // These three upload-way codes are the same ones that filterContainerInit checks when it
        // keeps or removes a type combo item; records with these codes show a notice instead of
        // images.
        if("3".equals(uploadway)||"5".equals(uploadway)||"6".equals(uploadway)){
            getView().showTipNotification(ResManager.loadKDString("发票云方式归档暂不支持查看影像。", "AccElectronicRecordPlugin_2", "fi-aef-formplugin",
                    new Object[0]));
            return;
        }
        // The source bill id and bill type id of the archive record are what the image viewer
        // needs to locate the images.
        String billId = entry.getString("billid");
        String billType = entry.getString("billType.id");
        ImageViewUtils.imageView(getView(), billId, billType);
    }

    /**
     * 获取当前选中行
     *
     */
    private DynamicObject getCurSelectedRow() {
        ListSelectedRowCollection listSelectedRows = ((ListView) this.getView()).getSelectedRows();
        // The two bounds together mean exactly one selected row; for example, two selected rows
        // skip the load and return null.
        if (listSelectedRows.size() > 0 && listSelectedRows.size() <= 1) {
            // Loads the full archive record by the row's primary key, so callers can read fields
            // such as uploadway that the grid row alone does not give.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    listSelectedRows.get(0).getPrimaryKeyValue(), MetadataServiceHelper.getDataEntityType("aef_acelre_tax"));
            return dynamicObject;
        }
        return null;
    }

    /**
     * 创建表格列之前事件
     *
     * @param args
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // The reason column is always removed first and is appended back, as the last column, only
        // when the type filter's first value is "2". The same check hides the reversefiling and
        // imageview buttons for type 2 and shows them for any other type. When there is no type
        // filter, the column stays removed and button visibility is left as it was.
        IListColumn reasonListColumn = args.getListColumn("reason");
        List<IListColumn> columns = args.getListColumns();
        columns.remove(reasonListColumn);
        IListView view = (IListView) this.getView();
        ControlFilters cfs = view.getControlFilters();
        if (cfs != null) {
            Map<String, ControlFilter> map = cfs.getFilters();
            ControlFilter type = map.get("type");
            if (type != null) {
                List<Object> vals = type.getValue();
                if ("2".equals(vals.get(0))) {
                    view.setVisible(false, new String[]{"reversefiling"});
                    view.setVisible(false, new String[]{"imageview"});
                    columns.add(reasonListColumn);
                }else {
                    view.setVisible(true, new String[]{"reversefiling"});
                    view.setVisible(true, new String[]{"imageview"});
                }
            }
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent evt) {
        super.filterColumnSetFilter(evt);
        String field = evt.getFieldName();
        if (field.startsWith("org.")) {
            // 获取应用id
            String appId = AppMetadataCache.getAppInfo("aef").getId();
            // 获取有权限的组织相关信息
            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, "aef_acelre_tax", "47150e89000000ac");
            if(result.hasAllOrgPerm()){   //判断是否有所有组织权限
                // A user with all-org permission gets every distinct org that has at least one
                // archive record; groupBy gives one row per org.
                try (DataSet ds = QueryServiceHelper.queryDataSet(
                        this.getClass().getName() + ".filterColumnSetFilter", "aef_acelre_tax",
                        "org", null, null).groupBy(new String[] { "org" }).finish()) {
                    List<Long> orgIds = new ArrayList<>();
                    ds.forEach(row -> {
                        orgIds.add(row.getLong("org"));
                    });
                    List<QFilter> customQFilters = new ArrayList<>(1);
                    customQFilters.add(new QFilter("id", "in", orgIds));
                    evt.setCustomQFilters(customQFilters);
                    // Records the first default org in the page cache; later calls leave it
                    // unchanged once isFirst is set.
                    this.setOrgCache(orgIds);
                }
            }else {
                // Without all-org permission, the candidates start from the user's permitted orgs.
                List<Long> orgIds = result.getHasPermOrgs();  //拥有查询权限的组织
                FormShowParameter parameter = this.getView().getFormShowParameter();
                Object org = parameter.getCustomParam("org");
                // When the form was opened with an "org" parameter, the list is cut down to that
                // org if it is permitted. For example, permitted [1,2,3] with parameter 2 gives
                // [2], while parameter 5 gives an empty list.
                if(null != org){
                    //当前作用组织，判断是否在 有查询权限的组织范围内
                    Long orgId = Long.parseLong(org.toString());
                    List<Long> hasPermissionOrgIds = new ArrayList<>(1);
                    hasPermissionOrgIds.add(orgId);
                    orgIds.retainAll(hasPermissionOrgIds);

                    if(orgIds == null || orgIds.isEmpty()){
                        // Adding -1 keeps the list non-empty so that the id-in filter below
                        // matches no org. Storing isFirst with the tip shows it only once.
                        orgIds.add(-1L);//给个无效的id 实现 下拉值为空
                        if(null == this.getPageCache().get("isFirst")){
                            this.getPageCache().put("isFirst","false");
                            // Only the org name is loaded, to fill the permission tip.
                            DynamicObject orgObj = BusinessDataServiceHelper.loadSingleFromCache(orgId,"bos_org","name");
                            String orgName = orgObj.getString("name");
                            this.getView().showTipNotification(String.format(ResManager
                                    .loadKDString("当前用户没有归档组织“%1$s”%2$s的“查询“权限，请先分配权限。",
                                            "AccElectronicRecordTaxPlugin_4", "fi-aef-formplugin", new Object[0]),
                                    orgName, ResManager.loadKDString("税务归档记录",
                                            "AccElectronicRecordTaxPlugin_3", "fi-aef-formplugin", new Object[0])));
                        }

                    }
                }
                if(orgIds != null && orgIds.size() > 0){
                    try (DataSet ds = QueryServiceHelper.queryDataSet(
                            this.getClass().getName() + ".filterColumnSetFilter", "aef_acelre_tax",
                            "org", null, null).groupBy(new String[] { "org" }).finish()) {
                        List<Long> hasOrgIds = new ArrayList<>();
                        ds.forEach(row -> {
                            hasOrgIds.add(row.getLong("org"));
                        });
                        // Keeps only permitted orgs that also have archive records; for example,
                        // permitted [1,2] and recorded [2,3] give [2].
                        orgIds.retainAll(hasOrgIds);
                        List<QFilter> customQFilters = new ArrayList<>(1);
                        customQFilters.add(new QFilter("id", "in", orgIds));
                        evt.setCustomQFilters(customQFilters);
                        this.setOrgCache(orgIds);
                    }
                }
            }
        } else if (field.startsWith("billtype.")) {
            // The org that scopes the bill type list comes from the cached orgId when present;
            // otherwise it is the first non-blank value of the org.id control filter.
            Long orgId = null;
            if (null != this.getPageCache().get("orgId")) {
                orgId = Long.parseLong(this.getPageCache().get("orgId"));
            } else {
                IListView listView = (IListView) this.getView();
                ControlFilters controlFilters = listView.getControlFilters();
                if (null != controlFilters && null != controlFilters.getFilter("org.id")) {
                    List<Object> result = controlFilters.getFilter("org.id");
                    List<Long> ids = new ArrayList<>(result.size());
                    for (Object v : result) {
						// Blank filter values are skipped because Long.valueOf would throw on an
						// empty string.
						if(StringUtils.isNotBlank(v)) {
							ids.add(Long.valueOf(v.toString()));
						}
                    }
                    if (ids != null && ids.size() > 0) {
                        orgId = ids.get(0);
                    }
                }
            }
            // With a known org, the bill type dropdown lists only the distinct bill types found in
            // that org's archive records.
            if (orgId != null) {
                QFilter filter = new QFilter("org", "=", orgId);
                ArrayList<QFilter> array = new ArrayList<>(1);
                array.add(filter);
                try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".filterColumnSetFilter",
                        "aef_acelre_tax", "billtype", array.toArray(new QFilter[array.size()]), null)
                        .groupBy(new String[] { "billtype" }).finish()) {
                    List<String> billtypeIds = new ArrayList<>();
                    ds.forEach(row -> {
                        billtypeIds.add((String) row.get("billtype"));
                    });
                    List<QFilter> customQFilters = new ArrayList<>(1);
                    customQFilters.add(new QFilter("id", "in", billtypeIds));
                    evt.setCustomQFilters(customQFilters);
                }
            } else {
                List<QFilter> customQFilters = new ArrayList<>(1);
                // With no org known, an "id is null" condition is used instead of leaving the bill
                // type list unfiltered.
                customQFilters.add(new QFilter("id", "is null", null));
                evt.setCustomQFilters(customQFilters);
            }
        }
    }

    /**
     * Runs its body only on the first call that gets a non-empty list, then sets isFirst so later
     * calls do nothing. The stored orgId is the form's "org" parameter when given, otherwise the
     * first id; for example, [7,9] with no parameter stores "7". filterContainerInit reads this
     * value and removes it.
     */
    private void setOrgCache(List<Long> orgIds) {
        if(null != orgIds && !orgIds.isEmpty() && null == this.getPageCache().get("isFirst")){
            //第一次进来
            this.getPageCache().put("isFirst","false");
            //指定的 作用组织参数
            FormShowParameter parameter = this.getView().getFormShowParameter();
            Object org = parameter.getCustomParam("org");
            String selectOrg =  null == org ? orgIds.get(0).toString() : org.toString();
            this.getPageCache().put("orgId", selectOrg);
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // The search args hold the common filters as a list of maps, where each map has a
        // "FieldName" list and a "Value" list.
        List<Map<String, List<Object>>> customfilter =  (List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter");
        if(customfilter!=null && customfilter.size()>0) {
            Optional<Map<String, List<Object>>> org =  customfilter.stream().filter(custom ->  custom.get("FieldName").get(0).equals("org.id")).findFirst();
            Optional<Map<String, List<Object>>> billtype =  customfilter.stream().filter(custom ->  custom.get("FieldName").get(0).equals("billtype.id")).findFirst();
            // When both org and bill type are set, the bill type condition is removed unless some
            // record of that org has that bill type, so that changing the org does not leave a
            // stale bill type in the search. A missing or blank org value becomes 0 and a missing
            // bill type becomes "", and neither is likely to match.
            if(org.isPresent() && billtype.isPresent()) {
                Long orgId =  org.get().get("Value").size()>0 && StringUtils.isNotBlank(org.get().get("Value").get(0)) ? Long.parseLong(org.get().get("Value").get(0).toString()) : 0L;
                String billtypeId = billtype.get().get("Value").size()>0 && billtype.get().get("Value").get(0)!=null ? billtype.get().get("Value").get(0).toString(): "";
                QFilter filter = new QFilter("org", "=", orgId);
                ArrayList<QFilter> array = new ArrayList<>(1);
                array.add(filter);
                try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".filterContainerSearchClick",
                        "aef_acelre_tax", "billtype", array.toArray(new QFilter[0]), null)
                        .groupBy(new String[] { "billtype" }).finish()) {
                    List<String> billtypeIds = new ArrayList<>();
                    ds.forEach(row -> {
                        billtypeIds.add((String) row.get("billtype"));
                    });
                    if(!billtypeIds.contains(billtypeId)) {
                        customfilter.removeIf(custom ->  custom.get("FieldName").get(0).equals("billtype.id"));
                    }
                }
            }
        }
        // The base search runs after the edit, so it sees the filter list with any bill type
        // condition removed.
        super.filterContainerSearchClick(args);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String name = afterDoOperationEventArgs.getOperateKey();
        // After a refi_archive operation the list is refreshed so that the rows show the new
        // state.
        if (name.equals("refi_archive")) {
            getView().invokeOperation("refresh");
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Cancels the default hyperlink behaviour; the form to open is chosen below from the
        // clicked column.
        args.setCancel(true);

        //获取点击列名
        String hyperLinkName = args.getHyperLinkClickEvent().getFieldName();
        ListSelectedRow currentRow = ((ListView) getView()).getCurrentSelectedRowInfo();
        QFilter qFilter = new QFilter("id", "=", currentRow.getPrimaryKeyValue());
        // Reads the scheme id, bill type number and source bill id of the clicked record in one
        // query.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("aef_acelre_tax", "wayid.id,billtype.number,billId", new QFilter[]{qFilter});

        BillShowParameter showParameter = new BillShowParameter();
        // wayid_number opens the archive scheme modally in view mode. billno opens the source
        // bill, using its bill type number as the form id: tsate_sbpz_admin opens modally and
        // every other type opens in a new main tab. Any other column does nothing.
        switch (hyperLinkName) {
            // 点击归档解决方案名称
            case "wayid_number":
                String pkId = dynamicObject.getString("wayid.id");
                showParameter.setPkId(pkId);
                showParameter.setFormId("aef_archivescheme");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(showParameter);
                break;
            // 点击单据编号
            case "billno":
                String billType = dynamicObject.getString("billtype.number");
                String billId = dynamicObject.getString("billId");
                showParameter.setPkId(billId);
                showParameter.setFormId(billType);
                if ("tsate_sbpz_admin".equals(billType))// 申报凭证
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                else // 其他
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The upload way is read from aef_serviceconfig once and then cached for this page. With
        // no config row, a tip is shown and no filter defaults are set at all.
        if(null == this.getPageCache().get("uploadway")){
            DynamicObject imageConfig = QueryServiceHelper.queryOne("aef_serviceconfig", "id,serviceip,serviceport,username,password,uploadway,requestway", null);
            if(null == imageConfig) {
                this.getView().showTipNotification(ResManager.loadKDString("请先配置归档服务器。", "AccElectronicRecordPlugin_33", "fi-aef-formplugin", new Object[0]));
                return;
            }
            String upload = imageConfig.getString("uploadway");
            this.getPageCache().put("uploadway",upload);
        }
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for(FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commFilter.getFieldName();
            // The org default is the form's "org" parameter, replaced by the cached orgId when
            // present. Removing orgId after use makes the cached default apply only once.
            if(fieldName.startsWith("org.")) {
                FormShowParameter formShow = this.getView().getFormShowParameter();
                Object org = formShow.getCustomParam("org");
                if(org != null){
                    commFilter.setDefaultValue(org.toString());
                }
                if(null != this.getPageCache().get("orgId")){
                    commFilter.setDefaultValue(this.getPageCache().get("orgId"));
                    this.getPageCache().remove("orgId");
                }
            }else if(fieldName.startsWith("billtype.")) {
                FormShowParameter formShow = this.getView().getFormShowParameter();
                Object billtype = formShow.getCustomParam("billtype");
                if(billtype != null){
                    commFilter.setDefaultValue(billtype.toString());
                }
            }else if(fieldName.startsWith("type")) {
                String uploadway = this.getPageCache().get("uploadway");
                // For upload ways other than 3, 5 and 6, the combo item at index 1 is removed, so
                // that choice is not offered.
                if (!"3".equals(uploadway) && !"5".equals(uploadway)&& !"6".equals(uploadway)) {
                    List<ComboItem> list = commFilter.getComboItems();
                    list.remove(1);
                    commFilter.setComboItems(list);
                }
                FormShowParameter formShow = this.getView().getFormShowParameter();
                Object type = formShow.getCustomParam("type");
                // The "type" parameter becomes the default only if its value is still among the
                // remaining combo items, so a value for the removed item is ignored.
                Set<String> types = commFilter.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toSet());
                if(type != null && types.contains(type.toString())) {
                    commFilter.setDefaultValue(type.toString());
                }
            }else if(fieldName.startsWith("fexetime")){
                FormShowParameter formShow = this.getView().getFormShowParameter();
                Object fexetime = formShow.getCustomParam("fexetime");
                if(fexetime != null){
                    // The fexetime parameter is passed as a single-element array of default
                    // values.
                    commFilter.setDefaultValues(new Object[]{fexetime});
                }
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        if("skssqq".equals(columnDesc.getKey())){
            String format = ResManager.loadKDString("yyyy年MM月dd日", "AccElectronicRecordTaxPlugin_0", "fi-aef-formplugin",
                    new Object[0]);
            String skssqq = DateUtil.getDateString(data.getDate("skssqq"), format) ;
            String skssqz = DateUtil.getDateString(data.getDate("skssqz"), format);
            e.setFormatValue(skssqq +"-"+skssqz);
        }

    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String field = args.getFieldName();
        // 过滤组织，只能查询有权限的
        if (field.startsWith("org.")) {
            // The org selector lists only orgs the user has permission on, via getUserHasPermOrgs;
            // users with all-org permission get no extra condition. This differs from the
            // permission-item lookup used for the org dropdown.
            HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(ContextUtil.getUserId());
            if(!result.hasAllOrgPerm()) {
                List<Long> orgIds = result.getHasPermOrgs();
                args.addCustomQFilter(new QFilter("id","in",orgIds));
            }
        }
    }

    /**
     * Overload required by FilterContainerInitListener; it is empty, and all filter setup is in
     * the FilterContainerInitArgs overload.
     */
    public void filterContainerInit(FilterContainerInitEvent filterContainerInitEvent) {
    }

}
