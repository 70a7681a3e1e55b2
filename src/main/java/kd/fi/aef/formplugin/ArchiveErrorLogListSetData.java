/*
 * Shows the archive error log list (aef_errorlog) and links from each log row to what it refers
 * to. When the filter panel is set up, the user's organization permissions are checked against the
 * org passed in as a custom parameter. A wrapped data provider fixes the displayed bill type for
 * consolidated-report rows. A hyperlink click reloads the log record by the selected row's primary
 * key. It then opens the archive scheme, one of six ledger, journal or asset-card reports with
 * filters built from the log's org, period and archive task, or the source bill in view mode.
 */
package kd.fi.aef.formplugin;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.aef.common.util.SysParamConfig;

public class ArchiveErrorLogListSetData extends AbstractListPlugin {
    /**
     * A single in-memory bos_entityobject instance shared by every plugin instance, with only its
     * name filled in. The data provider swaps it in as the display value for rows whose bill type
     * id is aef_rpt.
     */
    private static final DynamicObject rptBillType = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_entityobject"));

    /*
     * 合并报表不在bos_entityobject表中, 做特殊处理
     */
    static {
        // Only the name property is set, so any other field read from this object keeps its
        // default value.
        rptBillType.set("name", ResManager.loadKDString("合并报表",
                "ArchiveErrorLogListSetData_0", "fi-aef-formplugin", new Object[0]));
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // 进行组织权限控制，无权限则提示
        String appId = AppMetadataCache.getAppInfo("aef").getId();
        // Gets the orgs where the current user holds the given permission item on aef_errorlog
        // within the aef app. The result decides whether the org passed to this list needs
        // checking.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(Long.valueOf(RequestContext.get().getCurrUserId()),
                appId, "aef_errorlog", "47150e89000000ac");

        // A user with permission on all orgs skips the check entirely.
        if (!result.hasAllOrgPerm()){
            List<Long> orgIds = result.getHasPermOrgs();
            FormShowParameter parameter = this.getView().getFormShowParameter();
            Object org = parameter.getCustomParam("org");
            // Without an org custom parameter nothing is checked and no tip appears.
            if(null != org){
                Long orgId = Long.parseLong(org.toString());
                // A null or empty org list counts as no permission, the same as the org simply not
                // being in the list.
                if(orgIds == null || orgIds.size() == 0 || !orgIds.contains(orgId)){
                    DynamicObject orgObj = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org", "name");
                    String orgName = orgObj.getString("name");
                    // This is only a notification and the list still opens. The first placeholder
                    // gets the org name and the second gets the localized archive-record label.
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("当前用户没有归档组织“%1$s”%2$s的“查询“权限，请先分配权限。",
                            "ArchiveErrorLogListSetData_1", "fi-aef-formplugin",
                            new Object[0]),orgName,ResManager.loadKDString("归档记录",
                            "ArchiveErrorLogListSetData_2", "fi-aef-formplugin", new Object[0])));
                }
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Keeps the default paging and query and only post-processes each returned page of rows.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                for (DynamicObject row : rows) {
                    // Compares the raw bill type id column, so only aef_rpt rows get rptBillType
                    // as their billtype value. For example, a row with billtype_id "aef_rpt" then
                    // shows the localized consolidated-report name, and all other rows keep the
                    // bill type they were loaded with.
                    if ("aef_rpt".equals(row.getString("billtype_id"))) {
                        row.set("billtype", rptBillType);
                    }
                }
                return rows;
            }
        });
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Cancels the platform's default hyperlink handling, so only the forms opened below
        // appear. Clicks on fields other than schemeid_number and billno do nothing.
        args.setCancel(true);
        String hyperLinkName = args.getHyperLinkClickEvent().getFieldName(); // 获取超链接字段标识
        if (StringUtils.equals("schemeid_number", hyperLinkName)) {
            // 方案编号的超链接
            ListSelectedRow listSelectedRow = ((ListView) getView()).getCurrentSelectedRowInfo();
            // Reads the scheme id from the stored log record found by the selected row's primary
            // key, rather than from the list row.
            QFilter qFilter = new QFilter("id", "=", listSelectedRow.getPrimaryKeyValue());
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("aef_errorlog", "schemeid.id", new QFilter[]{qFilter});
            String pkId = dynamicObject.getString("schemeid.id");
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(pkId);
            showParameter.setFormId("aef_archivescheme");
            // Opens the scheme as a modal dialog in VIEW status, so it cannot be edited from here.
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        } else if (StringUtils.equals("billno", hyperLinkName)) {
            // 源单单据编号的超链接
            ListSelectedRow listSelectedRow = ((ListView) getView()).getCurrentSelectedRowInfo();
            QFilter qFilter = new QFilter("id", "=", listSelectedRow.getPrimaryKeyValue());
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("aef_errorlog", "batchcode,billtype.number,billid,org.id,filingperiod.id",
                    new QFilter[]{qFilter});
            // 单据类型编码
            String billtype = dynamicObject.getString("billtype.number");
            // A log whose bill type has no number cannot be traced, so a notice is shown and
            // nothing opens.
            if (StringUtils.isEmpty(billtype)){
                this.getView().showTipNotification(ResManager.loadKDString("暂不支报表类型联查。",
                        "AccElectronicRecordPlugin_3", "fi-aef-formplugin", new Object[0]));
                return;
            }
            // 源单单据id
            String billId = dynamicObject.getString("billId");

            // These six report form ids get report-style navigation. Any other bill type falls
            // through to open the source bill by its id.
            if ("gl_rpt_generalledger".equals(billtype)  || "gl_rpt_subledger".equals(billtype) || "gl_rpt_subsidiaryledger".equals(billtype)
                || "cas_bankjournalformrpt".equals(billtype) || "cas_cashjournalformrpt".equals(billtype) || "fa_rpt_card".equals(billtype)){
                if("gl_rpt_generalledger".equals(billtype)  || "gl_rpt_subledger".equals(billtype) || "gl_rpt_subsidiaryledger".equals(billtype)){
                    //总账类报表根据批量编号查询账簿类型
                    Long orgId = dynamicObject.getLong("org.id");
                    Long periodId = dynamicObject.getLong("filingperiod.id");
                    // Takes the book type from the archive task that has an entry with this log's
                    // batch code. The result is assumed to exist, since taskObject is read without
                    // a null check.
                    DynamicObject taskObject = QueryServiceHelper.queryOne("aef_task", "bookstype.id",
                            new QFilter[]{new QFilter("taskentry.batchcode", "=", dynamicObject.getString("batchcode"))});
                    Long booktypeId = taskObject.getLong("bookstype.id");
                    FilterInfo filter = new FilterInfo();
                    filter.addFilterItem("booktype", booktypeId);
                    filter.addFilterItem("org", orgId);

                    QFilter orgF = new QFilter("org", "in", orgId);
                    QFilter typeB = new QFilter("bookstype", "=", booktypeId);
                    // Gets the account book for this org and book type. It supplies the period
                    // type, the account table and the table's maximum level, aliased as maxlevel.
                    DynamicObject bookDyn = QueryServiceHelper.queryOne("gl_accountbook", "id,periodtype,accounttable,basecurrency,accounttable.maxlevel maxlevel"
                            , new QFilter[] {orgF, typeB});

                    filter.addFilterItem("periodtype", bookDyn.getLong("periodtype"));
                    filter.addFilterItem("accounttable", bookDyn.getLong("accounttable"));
                    filter.addFilterItem("currency", "allcurrency");
                    // Start and end are both the archived period, so the report covers exactly
                    // that one period.
                    filter.addFilterItem("startperiod", periodId);
                    filter.addFilterItem("endperiod", periodId);
                    // 科目级次：新版总账报表取1级，其余取科目表最大级次
                    if ("gl_rpt_generalledger".equals(billtype)) {
                        // The system parameter chooses the account level. When it is on, the
                        // general ledger shows level 1; otherwise it uses the account table's
                        // maximum, so a table with maxlevel 4 gives accountlevel 4.
                        if (SysParamConfig.getBoolean("support_gl_rpt_generalledger_new")) {
                            filter.addFilterItem("accountlevel", 1);
                        }else{
                            filter.addFilterItem("accountlevel", bookDyn.getInt("maxlevel"));
                        }
                    } else {
                        filter.addFilterItem("accountlevel", bookDyn.getInt("maxlevel"));
                    }

                    if ("gl_rpt_subledger".equals(billtype)) {
                        // The subledger report also gets a search type and the single org wrapped
                        // in an org array.
                        filter.addFilterItem("searchtype", "1");
                        filter.addFilterItem("orgs", new Long[] {orgId});
                    }

                    ReportShowParameter report = new ReportShowParameter();

                    ReportQueryParam queryParam = new ReportQueryParam();
                    queryParam.setFilter(filter);
                    // 页面跳转：跳转到总账类报表
                    report.setFormId(billtype);
                    report.getOpenStyle().setShowType(ShowType.MainNewTabPage);

                    report.setQueryParam(queryParam);
                    this.getView().showForm(report);

                }else if("cas_bankjournalformrpt".equals(billtype) || "cas_cashjournalformrpt".equals(billtype)){
                    //日记账类报表按归档组织、期间查询
                    Long orgId = dynamicObject.getLong("org.id");
                    Long periodId = dynamicObject.getLong("filingperiod.id");
                    // Journal reports are driven by custom parameters rather than a FilterInfo.
                    // They get the org, the archived period as both begin and end, and a fromAEF
                    // flag marking that they were opened from archiving.
                    ReportShowParameter reportShowParameter = new ReportShowParameter();
                    reportShowParameter.setFormId(billtype);
                    //标记从归档模块进入
                    reportShowParameter.setCustomParam("fromAEF", true);
                    //设置组织
                    reportShowParameter.setCustomParam("org", orgId);
                    reportShowParameter.setCustomParam("datatype", "1");
                    reportShowParameter.setCustomParam("beginperiod", periodId);
                    reportShowParameter.setCustomParam("endperiod", periodId);
                    //报表打开风格：选项卡界面
                    OpenStyle openStyle = new OpenStyle();
                    openStyle.setShowType(ShowType.MainNewTabPage);
                    reportShowParameter.setOpenStyle(openStyle);
                    this.getView().showForm(reportShowParameter);

                }else if("fa_rpt_card".equals(billtype)){
                    Long orgId = dynamicObject.getLong("org.id");
                    Long periodId = dynamicObject.getLong("filingperiod.id");
                    DynamicObject taskObject = QueryServiceHelper.queryOne("aef_task", "bookstype.id",
                            new QFilter[]{new QFilter("taskentry.batchcode", "=", dynamicObject.getString("batchcode"))});
                    // For the asset card report, the task's book type id is passed as the depreuse
                    // filter.
                    Long depreuseId = taskObject.getLong("bookstype.id");

                    ReportShowParameter reportShowParameter = new ReportShowParameter();
                    reportShowParameter.setFormId(billtype);
                    ReportQueryParam queryParam = new ReportQueryParam();
                    FilterInfo filter = new FilterInfo();
                    filter.addFilterItem("q_org", orgId);
                    filter.addFilterItem("q_period", periodId);
                    QFilter periodIdFilter = new QFilter("id", "=", periodId);
                    // Loads the archived period so its period type can go into the filter. It is
                    // read back through the periodtype_id key.
                    DynamicObject period = BusinessDataServiceHelper.loadSingle("bd_period","periodtype",  periodIdFilter.toArray());
                    filter.addFilterItem("periodtype",period.getLong("periodtype_id"));
                    filter.addFilterItem("depreuse", depreuseId);

                    // Both card report flags default to false when the system parameter is not
                    // configured.
                    boolean isIncludeClearCard = SysParamConfig.getBoolean("fi.aef.archive.farptcard.isIncludeClearCard",false);
                    filter.addFilterItem("list_clearcard", isIncludeClearCard);

                    boolean isIncludeUnAudit = SysParamConfig.getBoolean("fi.aef.archive.farptcard.isIncludeUnAudit",false);
                    filter.addFilterItem("list_unaduit", isIncludeUnAudit);
                    queryParam.setFilter(filter);
                    reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    reportShowParameter.setQueryParam(queryParam);
                    OpenStyle openStyle = new OpenStyle();
                    openStyle.setShowType(ShowType.MainNewTabPage);
                    reportShowParameter.setOpenStyle(openStyle);
                    this.getView().showForm(reportShowParameter);
                }
            }else{
                // Every other bill type opens the source bill read-only in a new main tab. The
                // bill type number serves as the form id and the logged bill id as the primary
                // key.
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.setPkId(billId);
                showParameter.setFormId(billtype);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setStatus(OperationStatus.VIEW);
                getView().showForm(showParameter);
            }
        }
    }
}
