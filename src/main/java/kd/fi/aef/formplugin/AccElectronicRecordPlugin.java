/*
 * Drives the list of archived accounting records (entity aef_acelre): it previews the image behind
 * one selected record, limits the organization and bill-type filter choices to values that occur
 * in archived records and that the user may see, and opens the archive scheme, source bill or
 * ledger report behind a hyperlink. The page cache carries state between handlers.
 * filterContainerInit stores the archive server's upload way once, and that value later decides
 * whether the imageview button shows and which type options remain. filterColumnSetFilter stores a
 * default org through setOrgCache; filterContainerInit applies it and removes it, and the
 * bill-type filter reads it while it is present. Report hyperlinks rebuild report filters by
 * splitting the record's unique key on hyphens.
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
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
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
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.aef.common.util.ContextUtil;
import kd.fi.aef.common.util.ImageViewUtils;
import kd.fi.aef.common.util.SysParamConfig;

/** 会计电子档案列表 **/
public class AccElectronicRecordPlugin extends AbstractListPlugin implements FilterContainerInitListener {

    /**
     * Entity key of the archive records, used in every query below and in the permission lookup.
     */
    private static final String AEF_ACELRE = "aef_acelre";

    @Override
    public void initialize() {
        super.initialize();

        // 列表行点击监听
        ListGridView grid = this.getView().getControl("gridview");
        // Adds this plugin as a click listener on the grid, so row clicks reach its handlers.
        grid.addClickListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        // The imageview and archivewrite toolbar items are routed to itemClick below.
        super.registerListener(e);

        // 影像查看监听
        addItemClickListeners("imageview", "archivewrite");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        String key = evt.getItemKey();
        // Only imageview is handled here; every other key ends with what the base class already
        // did.
        switch (key) {
            case "imageview":
                imageView();
                break;
            default:
                break;
        }
    }

    /** 影像查看：影像归档 方式的记录影像预览<br> **/
    private void imageView() {
        // getCurSelectedRow returns null both when nothing is selected and when several rows are
        // selected, so both cases show this tip.
        DynamicObject entry = this.getCurSelectedRow();
        if (entry == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选中列表中的一行进行查看影像。",
                    "AccElectronicRecordPlugin_0", "fi-aef-formplugin", new Object[0]));
            return;
        }

        // The upload way is read from the record itself, not from the server configuration cached
        // on the page; codes 3, 5 and 6 are refused, as the tip text treats them as invoice-cloud
        // archiving.
        String uploadway = entry.getString("uploadway");
        // 发票云方式归档暂不支持影像查看
        if ("3".equals(uploadway) || "5".equals(uploadway) || "6".equals(uploadway)) {
            this.getView().showTipNotification(ResManager.loadKDString("发票云方式归档暂不支持查看影像。",
                    "AccElectronicRecordPlugin_2", "fi-aef-formplugin", new Object[0]));
            return;
        }

        // The bill id and the bill type id are handed to ImageViewUtils.imageView, which opens the
        // image for that bill in the current view.
        String billId = entry.getString("billid"); // 单据ID
        String billType = entry.getString("billType.id"); // 单据类型ID

        // 根据单据ID和单据类型查看影像
        ImageViewUtils.imageView(this.getView(), billId, billType);
    }

    /**
     * 获取当前选中的单行数据，未选中或多选时返回null.
     */
    private DynamicObject getCurSelectedRow() {
        // The cast requires this plugin to run on a list view.
        ListSelectedRowCollection listSelectedRows = ((ListView) this.getView()).getSelectedRows();
        // True only when exactly one row is selected: a count of 0 or of 2 both return null.
        if (listSelectedRows.size() > 0 && listSelectedRows.size() <= 1) {
            // Loads the full record by its primary key through the cache, so fields such as
            // uploadway, billid and billType.id can be read from it.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                listSelectedRows.get(0).getPrimaryKeyValue(), MetadataServiceHelper
                    .getDataEntityType(AccElectronicRecordPlugin.AEF_ACELRE));
            return dynamicObject;
        } else {
            return null;
        }
    }

    /**
     * 默认列表设置
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // The reason column is removed by default and added back below only when the type filter's
        // first value is "2".
        IListColumn reasonListColumn = args.getListColumn("reason");
        List<IListColumn> columns = args.getListColumns();
        columns.remove(reasonListColumn);

        IListView view = (IListView) this.getView();

        // Without control filters or a type filter, the columns stay without reason and button
        // visibility is left unchanged.
        ControlFilters cfs = view.getControlFilters();
        if (cfs != null) {
            Map<String, ControlFilter> map = cfs.getFilters();
            ControlFilter type = map.get("type");

            if (type != null) {
                List<Object> vals = type.getValue();
                if ("2".equals(vals.get(0))) {
                    // Type "2" hides both the reverse-filing and image-view buttons and restores
                    // the reason column.
                    view.setVisible(Boolean.FALSE, new String[] {"reversefiling"});
                    view.setVisible(Boolean.FALSE, new String[] {"imageview"});
                    columns.add(reasonListColumn);
                } else {
                    view.setVisible(Boolean.TRUE, new String[] {"reversefiling"});
                    // Image view is shown again only when the upload way cached by
                    // filterContainerInit is "2", the same rule that hid it there.
                    if ("2".equals(this.getPageCache().get("uploadway"))) {
                        view.setVisible(Boolean.TRUE, new String[] {"imageview"});
                    }
                }
            }
        }
    }

    /**
     * 过滤条件相关设置
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent evt) {
        super.filterColumnSetFilter(evt);

        // Org fields get a choice list built from permissions and archived data; bill-type fields
        // get one from the org in use; other fields are left as the base class set them.
        String field = evt.getFieldName();
        if (field.startsWith("org.")) {
            // The permission lookup is scoped to the aef app and the archive entity for the
            // current user.
            String appId = AppMetadataCache.getAppInfo("aef").getId();
            HasPermOrgResult result =
                PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, AEF_ACELRE, "47150e89000000ac"); // 组织
            // A user with all-org permission is offered exactly the orgs that appear in archive
            // records.
            if (result.hasAllOrgPerm()) {
                // 组织过滤只显示档案中有数据的组织
                try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".filterColumnSetFilter",
                    AEF_ACELRE, "org", null, null).groupBy(new String[] {"org"}).finish()) {
                    // groupBy on org leaves one row per distinct org; records for orgs 1, 1 and 2
                    // give [1, 2].
                    List<Long> orgIds = new ArrayList<Long>();
                    ds.forEach(row -> orgIds.add(row.getLong("org")));
                    List<QFilter> customQFilters = new ArrayList<>(1);
                    // Restricts the org filter's choices to these ids.
                    customQFilters.add(new QFilter("id", "in", orgIds));
                    evt.setCustomQFilters(customQFilters);

                    // Remembers the default org once, for filterContainerInit and the bill-type
                    // branch.
                    this.setOrgCache(orgIds);
                }
            } else {
                // A restricted user starts from the list of orgs they are permitted to see.
                List<Long> orgIds = result.getHasPermOrgs();
                FormShowParameter parameter = this.getView().getFormShowParameter();
                // When the form was opened with an org parameter, the list is narrowed to that one
                // org if it is permitted. For example, permitted [10, 20] with parameter 20 gives
                // [20], while parameter 30 gives an empty list.
                Object org = parameter.getCustomParam("org");
                if (null != org) {
                    Long orgId = Long.parseLong(org.toString());
                    List<Long> hasPermissionOrgIds = new ArrayList<Long>(1);
                    hasPermissionOrgIds.add(orgId);
                    orgIds.retainAll(hasPermissionOrgIds);
                    // 无该组织的权限时给出提示
                    if (orgIds == null || orgIds.isEmpty()) {
                        // After -1 is added the list is non-empty, so the block below still builds
                        // a filter; retainAll there keeps -1 only if an archive record has org -1.
                        orgIds.add(-1L);
                        // 仅首次加载时提示
                        if (null == this.getPageCache().get("isFirst")) {
                            // The tip is skipped once isFirst is stored (here or by setOrgCache); the
                            // org name for the message is loaded from bos_org by the parameter's id.
                            this.getPageCache().put("isFirst", "false");
                            DynamicObject orgObj = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org", "name");
                            String orgName = orgObj.getString("name");
                            this.getView()
                                .showTipNotification(String.format(ResManager.loadKDString(
                                    "当前用户没有归档组织“%1$s”%2$s的“查询“权限，请先分配权限。", "AccElectronicRecordPlugin_6",
                                    "fi-aef-formplugin", new Object[0]), orgName,
                                    ResManager.loadKDString("归档记录", "AccElectronicRecordPlugin_7", "fi-aef-formplugin",
                                        new Object[0])));
                        }
                    }
                }
                // Intersects the permitted orgs with the orgs that have archive records; permitted
                // [10, 20, 30] and archived [20, 30, 40] give [20, 30].
                if (orgIds != null && orgIds.size() > 0) {
                    // 组织过滤只显示档案中有数据的组织
                    try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".filterColumnSetFilter",
                        AEF_ACELRE, "org", null, null).groupBy(new String[] {"org"}).finish()) {
                        List<Long> hasOrgIds = new ArrayList<Long>();
                        ds.forEach(row -> hasOrgIds.add(row.getLong("org")));
                        orgIds.retainAll(hasOrgIds);
                        List<QFilter> customQFilters = new ArrayList<>(1);
                        customQFilters.add(new QFilter("id", "in", orgIds));
                        evt.setCustomQFilters(customQFilters);

                        // The same first-load default as in the all-permission branch, now drawn
                        // from the intersected list.
                        this.setOrgCache(orgIds);
                    }
                }
            }

        } else if (field.startsWith("billtype.")) {
            // 根据组织过滤单据类型
            Long orgId = null;
            // The org used for bill types comes from the cached orgId first, and otherwise from
            // the first non-blank value of the current org.id control filter.
            if (null != this.getPageCache().get("orgId")) {
                orgId = Long.parseLong(this.getPageCache().get("orgId"));
            } else {
                IListView listView = (IListView) this.getView();
                ControlFilters controlFilters = listView.getControlFilters();
                if (null != controlFilters && null != controlFilters.getFilter("org.id")) {
                    List<Object> result = controlFilters.getFilter("org.id");
                    List<Long> ids = new ArrayList<Long>(result.size());
                    for (Object v : result) {
                        // Blank values are skipped so that Long.valueOf is never given a blank
                        // string.
                        if (StringUtils.isNotBlank(v)) {
                            ids.add(Long.valueOf(v.toString()));
                        }
                    }
                    if (ids != null && ids.size() > 0)
                        orgId = ids.get(0);
                }
            }

            // With no org known, no custom filter is set and the base class's bill-type choices
            // stay in force.
            if (orgId != null) {
                QFilter filter = new QFilter("org", "=", orgId);
                ArrayList<QFilter> array = new ArrayList<QFilter>(1);
                array.add(filter);
                // Collects the distinct bill types archived under that org; the ids are read as
                // strings, so the id-in filter compares them as strings.
                try (DataSet ds =
                    QueryServiceHelper.queryDataSet(this.getClass().getName() + ".filterColumnSetFilter", AEF_ACELRE,
                        "billtype", array.toArray(new QFilter[array.size()]), null).groupBy(new String[] {"billtype"})
                        .finish()) {
                    List<String> billtypeIds = new ArrayList<String>();
                    ds.forEach(row -> billtypeIds.add((String) row.get("billtype")));
                    List<QFilter> customQFilters = new ArrayList<>(1);
                    customQFilters.add(new QFilter("id", "in", billtypeIds));
                    evt.setCustomQFilters(customQFilters);
                }
            }
        }
    }

    /**
     * 首次加载时缓存默认组织
     */
    private void setOrgCache(List<Long> orgIds) {
        // Acts only once per page, while isFirst is unset, and only with a non-empty list; setting
        // isFirst marks the first load as done.
        if (null != orgIds && !orgIds.isEmpty() && null == this.getPageCache().get("isFirst")) {
            this.getPageCache().put("isFirst", "false");

            FormShowParameter parameter = this.getView().getFormShowParameter();
            Object org = parameter.getCustomParam("org");
            // The opening org parameter wins, otherwise the first listed org; with no parameter
            // and [20, 30] the cached value is "20".
            String selectOrg = null == org ? orgIds.get(0).toString() : org.toString();
            this.getPageCache().put("orgId", selectOrg);
        }
    }

    /**
     * 过滤之前判断一下是否需要重置单据类型<br>
     * 
     * @param args
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // Each entry of customfilter is a map whose FieldName and Value entries are lists, with
        // the field name in the first position.
        List<Map<String, List<Object>>> customfilter = (List<Map<String, List<Object>>>) args.getFilterValues().get("customfilter");
        if (customfilter != null && customfilter.size() > 0) {
            Optional<Map<String, List<Object>>> org =
                customfilter.stream().filter(custom -> custom.get("FieldName").get(0).equals("org.id")).findFirst();
            Optional<Map<String, List<Object>>> billtype =
                customfilter.stream().filter(custom -> custom.get("FieldName").get(0).equals("billtype.id")).findFirst();
            // The check runs only when the search holds both an org and a bill type condition.
            if (org.isPresent() && billtype.isPresent()) {
                // An empty, blank or null org value becomes 0; Value ["20"] becomes 20.
                Long orgId = org.get().get("Value").size() > 0 && StringUtils.isNotBlank(org.get().get("Value").get(0))
                    ? Long.parseLong(org.get().get("Value").get(0).toString()) : 0L;
                // An empty bill type value becomes "", which cannot match a stored id, so the bill
                // type condition is then dropped.
                String billtypeId = billtype.get().get("Value").size() > 0 && billtype.get().get("Value").get(0) != null
                    ? billtype.get().get("Value").get(0).toString() : "";
                QFilter filter = new QFilter("org", "=", orgId);
                ArrayList<QFilter> array = new ArrayList<>(1);
                array.add(filter);
                // Lists the bill types archived under the chosen org.
                try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".filterContainerSearchClick",
                    AEF_ACELRE, "billtype", array.toArray(new QFilter[0]), null).groupBy(new String[] {"billtype"}).finish()) {
                    List<String> billtypeIds = new ArrayList<String>();
                    ds.forEach(row -> billtypeIds.add((String) row.get("billtype")));
                    // A bill type that has no archive under the chosen org is removed from the
                    // search. For example, if the org is switched from 20 to 30 while the bill
                    // type was archived only under 20, the search keeps just the org condition.
                    if (!billtypeIds.contains(billtypeId)) {
                        customfilter.removeIf(custom -> custom.get("FieldName").get(0).equals("billtype.id"));
                    }
                }
            }
        }
        // The base search handling runs only after the bill type condition has been pruned.
        super.filterContainerSearchClick(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String name = afterDoOperationEventArgs.getOperateKey();
        // After refi_archive succeeds, the list is refreshed so the changed records show.
        if (name.equals("refi_archive")) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 列表跳转
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The default hyperlink handling is cancelled; each branch below opens its own target.
        args.setCancel(true);
        String hyperLinkName = args.getHyperLinkClickEvent().getFieldName();

        // The scheme link opens the archive scheme the record refers to, as a modal form in view
        // mode.
        if (StringUtils.equals("wayid_number", hyperLinkName)) {
            ListSelectedRow listSelectedRow = ((ListView) this.getView()).getCurrentSelectedRowInfo();
            QFilter qFilter = new QFilter("id", "=", listSelectedRow.getPrimaryKeyValue());
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(AEF_ACELRE, "wayid.id", new QFilter[] {qFilter});
            String pkId = dynamicObject.getString("wayid.id");
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(pkId);
            showParameter.setFormId("aef_archivescheme");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        } else if (StringUtils.equals("billno", hyperLinkName)) {
            // 获取当前选中记录的主键
            ListSelectedRow listSelectedRow = ((ListView) this.getView()).getCurrentSelectedRowInfo();
            QFilter qFilter = new QFilter("id", "=", listSelectedRow.getPrimaryKeyValue());
            // 获取单据类型编码、单据id和唯一键
            DynamicObject dynamicObject =
                QueryServiceHelper.queryOne(AEF_ACELRE, "billtype.number,billId,uniquekey", new QFilter[] {qFilter});
            // A record without a bill type number gets a tip and nothing is opened.
            String billtype = dynamicObject.getString("billtype.number");
            if (StringUtils.isEmpty(billtype)) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("暂不支报表类型联查。", "AccElectronicRecordPlugin_3", "fi-aef-formplugin", new Object[0]));
                return;
            }
            String billId = dynamicObject.getString("billId");
            // The six report types skip bill opening here and are opened by the report blocks
            // below.
            if ("gl_rpt_generalledger".equals(billtype) || "gl_rpt_subledger".equals(billtype) || "gl_rpt_subsidiaryledger".equals(billtype)
                || "cas_bankjournalformrpt".equals(billtype) || "cas_cashjournalformrpt".equals(billtype)
                || "fa_rpt_card".equals(billtype)) {
                // 报表类型以报表方式打开
            } else {
                // Any other bill type is treated as a form id and opened read-only in a new main
                // tab, with billId as the primary key.
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.setPkId(billId);
                showParameter.setFormId(billtype);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(showParameter);
            }

            // For ledger reports the unique key is org-booktype-period with an optional fourth
            // account part; "100-200-300" gives org 100, book type 200 and period 300.
            if ("gl_rpt_generalledger".equals(billtype) || "gl_rpt_subledger".equals(billtype) || "gl_rpt_subsidiaryledger".equals(billtype)) {
                String uniqueKey = dynamicObject.getString("uniquekey");
                String[] uniqueKeys = uniqueKey.split("-");
                Long orgId = Long.parseLong(uniqueKeys[0]);
                Long booktypeId = Long.parseLong(uniqueKeys[1]);
                Long periodId = Long.parseLong(uniqueKeys[2]);

                FilterInfo filter = new FilterInfo();
                // 账簿类型、组织、期间类型、科目表、币别、开始期间、结束期间
                filter.addFilterItem("booktype", booktypeId);
                filter.addFilterItem("org", orgId);
                // The account book found by org and book type supplies the period type, account
                // table and maximum account level for the filter.
                QFilter orgF = new QFilter("org", "in", orgId);
                QFilter typeB = new QFilter("bookstype", "=", booktypeId);
                DynamicObject bookDyn = QueryServiceHelper.queryOne("gl_accountbook",
                    "id,periodtype,accounttable,basecurrency,accounttable.maxlevel maxlevel", new QFilter[] {orgF, typeB});
                filter.addFilterItem("periodtype", bookDyn.getLong("periodtype"));
                filter.addFilterItem("accounttable", bookDyn.getLong("accounttable"));
                // The currency filter is set to all currencies.
                filter.addFilterItem("currency", "allcurrency");
                // 开始期间结束期间
                filter.addFilterItem("startperiod", periodId);
                // The start and end periods are the same, so the report covers exactly the
                // archived period.
                filter.addFilterItem("endperiod", periodId);
                // 科目等级
                if ("gl_rpt_generalledger".equals(billtype) && SysParamConfig.getBoolean("support_gl_rpt_generalledger_new")) {
                    // For the general ledger with support_gl_rpt_generalledger_new enabled, the
                    // account level is 1 and a fourth key part fixes the account; all other cases
                    // use the account table's maximum level.
                    filter.addFilterItem("accountlevel", 1);
                    // 唯一键含科目时按科目过滤
                    if (uniqueKeys.length == 4) {
                        filter.addFilterItem("account", Long.parseLong(uniqueKeys[3]));
                    }
                } else {
                    filter.addFilterItem("accountlevel", bookDyn.getInt("maxlevel"));// 默认设置为最大级
                }
                // The subledger takes its account from the fourth key part when present, and also
                // gets search type "1" and a one-element orgs array.
                if ("gl_rpt_subledger".equals(billtype)) {
                    if (uniqueKeys.length == 4) {
                        filter.addFilterItem("account", Long.parseLong(uniqueKeys[3]));
                    }
                    filter.addFilterItem("searchtype", "1");
                    filter.addFilterItem("orgs", new Long[] {orgId});
                }
                // The filter travels to the report through a ReportQueryParam and opens in a new
                // main tab.
                ReportShowParameter report = new ReportShowParameter();
                ReportQueryParam queryParam = new ReportQueryParam();
                queryParam.setFilter(filter);
                report.setFormId(billtype);
                report.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                report.setQueryParam(queryParam);
                this.getView().showForm(report);
            }

            // For cash and bank journals the key is org-period, and the values travel as custom
            // parameters instead of a FilterInfo, with the fromAEF flag and data type "1".
            if ("cas_bankjournalformrpt".equals(billtype) || "cas_cashjournalformrpt".equals(billtype)) {
                String uniqueKey = dynamicObject.getString("uniquekey");
                String[] uniqueKeys = uniqueKey.split("-");
                Long orgId = Long.parseLong(uniqueKeys[0]);
                Long periodId = Long.parseLong(uniqueKeys[1]);
                ReportShowParameter reportShowParameter = new ReportShowParameter();
                reportShowParameter.setFormId(billtype);

                // 是否是从档案跳转过去的标志
                reportShowParameter.setCustomParam("fromAEF", Boolean.TRUE);
                // 组织
                reportShowParameter.setCustomParam("org", orgId);
                // 数据来源
                reportShowParameter.setCustomParam("datatype", "1");
                // 期间
                reportShowParameter.setCustomParam("beginperiod", periodId);
                // The begin and end periods are the same, which limits the journal to the archived
                // period.
                reportShowParameter.setCustomParam("endperiod", periodId);
                // 设置报表缺省页面打开方式
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.MainNewTabPage);
                reportShowParameter.setOpenStyle(openStyle);
                this.getView().showForm(reportShowParameter);
            }

            // For the asset card report the key is org-depreuse-period.
            if ("fa_rpt_card".equals(billtype)) {
                String uniqueKey = dynamicObject.getString("uniquekey");
                String[] uniqueKeys = uniqueKey.split("-");
                Long orgId = Long.parseLong(uniqueKeys[0]);
                Long depreuseId = Long.parseLong(uniqueKeys[1]);
                Long periodId = Long.parseLong(uniqueKeys[2]);
                ReportShowParameter reportShowParameter = new ReportShowParameter();
                reportShowParameter.setFormId(billtype);

                ReportQueryParam queryParam = new ReportQueryParam();

                // 查询条件
                FilterInfo filter = new FilterInfo();
                // 组织参数
                filter.addFilterItem("q_org", orgId);
                // 开始期间
                filter.addFilterItem("q_period", periodId);
                QFilter periodIdFilter = new QFilter("id", "=", periodId);
                // The period's period type is loaded from bd_period and read back through its
                // periodtype_id column.
                DynamicObject period = BusinessDataServiceHelper.loadSingle("bd_period", "periodtype", periodIdFilter.toArray());
                // 账期参数
                filter.addFilterItem("periodtype", period.getLong("periodtype_id"));
                // 使用情况参数
                filter.addFilterItem("depreuse", depreuseId);
                // 是否显示清理卡片参数
                boolean isIncludeClearCard = SysParamConfig.getBoolean("fi.aef.archive.farptcard.isIncludeClearCard", false);
                // Whether to include cleared cards and unaudited cards comes from system
                // parameters, and both default to false.
                filter.addFilterItem("list_clearcard", isIncludeClearCard);
                // 是否显示未审核卡片参数
                boolean isIncludeUnAudit = SysParamConfig.getBoolean("fi.aef.archive.farptcard.isIncludeUnAudit", false);
                filter.addFilterItem("list_unaduit", isIncludeUnAudit);

                // The period, period type, depreciation use and both flags reach the report
                // through this query parameter.
                queryParam.setFilter(filter);
                reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                reportShowParameter.setQueryParam(queryParam);

                // 设置报表缺省页面打开方式
                OpenStyle openStyle = new OpenStyle();
                openStyle.setShowType(ShowType.MainNewTabPage);
                reportShowParameter.setOpenStyle(openStyle);
                this.getView().showForm(reportShowParameter);
            }
        }
    }

    /**
     * 初始化过滤条件默认值
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The archive server configuration is read only once per page; the cached upload way is
        // reused by later calls and by beforeCreateListColumns.
        if (null == this.getPageCache().get("uploadway")) {
            // Only the first configuration record is used, and only its uploadway field is read.
            DynamicObject imageConfig =
                QueryServiceHelper.queryOne("aef_serviceconfig",
                    "id,serviceip,serviceport,username,password,uploadway,requestway", (QFilter[]) null);
            // With no configuration, the method returns before any filter defaults are applied.
            if (null == imageConfig) {
                this.getView().showTipNotification(ResManager.loadKDString("请先配置归档服务器。", "AccElectronicRecordPlugin_33",
                    "fi-aef-formplugin", new Object[0]));
                return;
            }
            String upload = imageConfig.getString("uploadway");
            this.getPageCache().put("uploadway", upload);
            // The image-view button stays visible only for upload way "2".
            if (!"2".equals(this.getPageCache().get("uploadway"))) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"imageview"});
            }
        }

        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commFilter.getFieldName();
            // The org filter default is the opening org parameter, overridden by the cached orgId;
            // removing that key means the cached value is applied only once.
            if (fieldName.startsWith("org.")) {
                FormShowParameter formShow = this.getView().getFormShowParameter();
                Object org = formShow.getCustomParam("org");
                if (org != null) {
                    commFilter.setDefaultValue(org.toString());
                }
                // 优先使用缓存的默认组织
                if (null != this.getPageCache().get("orgId")) {
                    commFilter.setDefaultValue(this.getPageCache().get("orgId"));
                    this.getPageCache().remove("orgId");
                }
            } else if (fieldName.startsWith("billtype.")) {
                FormShowParameter formShow = this.getView().getFormShowParameter();
                Object billtype = formShow.getCustomParam("billtype");
                if (billtype != null) {
                    // The bill-type default comes only from the opening billtype parameter.
                    commFilter.setDefaultValue(billtype.toString());
                }
            } else if (fieldName.startsWith("type")) {
                // 非发票云方式归档时移除第二个类型选项
                String uploadway = this.getPageCache().get("uploadway");
                // Unless the upload way is 3, 5 or 6, the combo item at index 1 is removed; this
                // requires the type filter to have at least two items.
                if (!"3".equals(uploadway) && !"5".equals(uploadway) && !"6".equals(uploadway)) {
                    List<ComboItem> list = commFilter.getComboItems();
                    list.remove(1);
                    commFilter.setComboItems(list);
                }
                FormShowParameter formShow = this.getView().getFormShowParameter();
                Object type = formShow.getCustomParam("type");
                // The opening type parameter becomes the default only if that value is still among
                // the remaining combo items, so a removed option is never preselected.
                Set<String> types = commFilter.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toSet());
                if (type != null && types.contains(type.toString())) {
                    commFilter.setDefaultValue(type.toString());
                }
            } else if (fieldName.startsWith("fexetime")) {
                FormShowParameter formShow = this.getView().getFormShowParameter();
                Object fexetime = formShow.getCustomParam("fexetime");
                if (fexetime != null) {
                    // The execution-time parameter is set as a one-element default value array.
                    commFilter.setDefaultValues(new Object[] {fexetime});
                }

            }
        }
    }

    /**
     * Listener overload taking a FilterContainerInitEvent; its body is empty, and filter defaults
     * come from the FilterContainerInitArgs overload above.
     */
    public void filterContainerInit(FilterContainerInitEvent e) {

    }

    /**
     * 组织F7按当前用户有权限的组织过滤
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String field = args.getFieldName();
        // The org F7 lists only orgs the user is permitted to see; users with all-org permission
        // get no extra filter. This uses the user-level lookup, unlike the app- and entity-scoped
        // lookup in filterColumnSetFilter.
        if (field.startsWith("org.")) {
            // 根据组织过滤
            HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(ContextUtil.getUserId());
            if (!result.hasAllOrgPerm()) {
                List<Long> orgIds = result.getHasPermOrgs();
                args.addCustomQFilter(new QFilter("id", "in", orgIds));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }
}
