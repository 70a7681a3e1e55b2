/*
 * Collects an archive range for consolidated reports and starts archiving it. The range is a
 * model, organizations, reports, amount unit, currency, scenario, fiscal year and periods. Every
 * picker depends on the chosen model: beforeF7Select filters by it, and propertyChanged clears
 * dependent fields when the model or scenario changes. The organization picker is a modal member
 * form whose close callback fills both org text and orgjson. Clicking doarchive checks a
 * permission and asks for confirmation. confirmCallBack then builds an OperateOption, saves tasks,
 * dispatches the unexecuted ones and opens the task list, with pageId passed through the page
 * cache.
 */
package kd.fi.aef.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;
import kd.fi.aef.common.util.ContextUtil;
import kd.fi.aef.common.util.RptArchiveUtil;
import kd.fi.aef.entity.ArchiveRangeInfo;
import kd.fi.aef.entity.Task;
import kd.fi.aef.task.ArchiveExceTask;
import kd.fi.aef.task.TaskDao;
import kd.fi.aef.util.OpenBillUtils;

/**
 * 合并报表归档
 *
 */
public class MergeRptArchiveFormPlugin extends AbstractFormPlugin implements ClickListener, ProgresssListener, BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(MergeRptArchiveFormPlugin.class);
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("fi/aef/MergeRptArchiveFormPlugin", 2);
    /**
     * Keys of fields on the form model; MODEL is the consolidation model that every other
     * selection is filtered by.
     */
    private static final String MODEL = "model";
    private static final String ORG = "org";
    private static final String ORG_JSON = "orgjson";
    private static final String REPORT_FORM = "reportform";
    private static final String AMOUNT_UNIT = "amountunit";
    private static final String CURRENCY = "currency";
    private static final String FI_AEF_FORMPLUGIN = "fi-aef-formplugin";
    private static final String MSG = "msg";
    private static final String ENTITY = "Entity";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The same permission item id is checked in checkPermission before archiving, so both
        // places must keep the same value.
        e.getFormShowParameter().setPermissionItemId("/=N=NAA4+3V2");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // org is a text field whose button click is routed to click(), which opens the member
        // picker instead of a basedata F7.
        TextEdit org = this.getView().getControl(ORG);
        org.addButtonClickListener(this);
        BasedataEdit reportForm = this.getControl(REPORT_FORM);
        // Each basedata field registered here gets its list filtered in beforeF7Select, which also
        // blocks the picker while no model is chosen.
        reportForm.addBeforeF7SelectListener(this);
        // 币种
        BasedataEdit currency =  this.getControl(CURRENCY);
        currency.addBeforeF7SelectListener(this);
        // 情景
        BasedataEdit bcmSceneBase = this.getView().getControl("bcmscene");
        bcmSceneBase.addBeforeF7SelectListener(this);
        // 财年
        BasedataEdit bcmFyBase = this.getView().getControl("bcmfy");
        bcmFyBase.addBeforeF7SelectListener(this);
        // 期间
        BasedataEdit bcmPeriodBase = this.getView().getControl("bcmperiod");
        bcmPeriodBase.addBeforeF7SelectListener(this);
        // Registers the archive button so click() receives the doarchive key.
        addClickListeners("doarchive");
    }

    @Override
    public void afterCreateNewData(EventObject e) {

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is read, so the new value comes from a single-row
        // change.
        String key = e.getProperty().getName();
        IDataModel model = this.getModel();
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        switch (key) {
            case MODEL: {
                if (Objects.nonNull(newValue)) {
                    // 切换 BCM 模型时，清除已选数据
                    model.setValue(ORG, "");
                    model.setValue(REPORT_FORM, "");
                    model.setValue(CURRENCY, "");
                    model.setValue("bcmscene", "");
                    model.setValue("bcmfy", "");
                    model.setValue("bcmperiod", "");
                }

            } break;
            case "bcmscene": {
                if (Objects.nonNull(newValue)) {
                    // The period list is built from the chosen scenario's member tree in
                    // getPeriodIds, so selected periods become invalid once the scenario changes.
                    model.setValue("bcmperiod", "");
                }
            } break;
            case ORG: {
                // When the org text is emptied, orgjson is cleared too. Otherwise getOperateOption
                // would still pass the old member list, and showSelectOrgView would reopen with
                // it.
                if (Objects.nonNull(newValue) && StringUtils.isEmpty(newValue.toString())) {
                    model.setValue(ORG_JSON, "");
                }
            }
            default: break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 获取事件源
        String key = ((Control) evt.getSource()).getKey();
        // The click only shows the confirm box; the actual archive starts in confirmCallBack under
        // the callback id contentStart.
        if (ORG.equals(key)) {
            // 选择归档组织
            this.showSelectOrgView();
        } else if ("doarchive".equals(key)) {
            // 执行归档
            if (!this.checkPermission()) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("您没有会计档案归档的归档操作权限。",
                                "ArchiveEdit_0", FI_AEF_FORMPLUGIN));
                return;
            }
            this.getView().showConfirm(ResManager.loadKDString(
                            "执行归档后，组织下的数据将上传到档案系统，请确认是否继续？",
                            "ArchiveEdit_40", FI_AEF_FORMPLUGIN),
                    MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener("contentStart"));
        }
    }

    /**
     * 判断权限
     *
     * @return 有权限，true
     */
    private boolean checkPermission() {
        // Resolves the id of the aef app and asks whether the current user holds the given
        // permission item on aef_archive.
        String appId = AppMetadataCache.getAppInfo("aef").getId();
        return PermissionServiceHelper.hasSpecificPerm(ContextUtil.getUserId(), appId, "aef_archive",
                "/=N=NAA4+3V2");
    }

    /**
     * 根据选择的体系，弹出成员 F7
     */
    private void showSelectOrgView() {
        IDataModel model = this.getModel();
        DynamicObject dynamicObject = (DynamicObject) model.getValue(MODEL);
        // The member picker needs the model id, so it is not opened until a model is chosen.
        if (Objects.isNull(dynamicObject)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择“体系”。",
                            "ArchiveRangeReportFormPlugin_11", FI_AEF_FORMPLUGIN));
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("bcm_mulmemberf7base_tem");
        // 设置标题
        formShowParameter.setCaption(ResManager.loadKDString("成员选择 - 组织",
                "ArchiveRangeReportFormPlugin_12", FI_AEF_FORMPLUGIN));
        formShowParameter.setParentFormId(this.getView().getFormShowParameter().getFormId());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // These custom parameters tell bcm_mulmemberf7base_tem which dimension to list and which
        // model to read members from, with the model id passed as a string.
        formShowParameter.setCustomParam("dimension", "1");
        formShowParameter.setCustomParam("sign", ENTITY);
        formShowParameter.setCustomParam("isUpDownBtn", true);
        formShowParameter.setCustomParam("KEY_MODEL_ID", String.valueOf(dynamicObject.getLong("id")));
        String org = (String) model.getValue(ORG);
        String orgJson = (String) model.getValue(ORG_JSON);
        // The previous selection is preloaded only when both the display text and the JSON are
        // set. Otherwise the picker starts with an empty list, "[]", so a half-cleared state is
        // not reused.
        if (StringUtils.isNotEmpty(org) && StringUtils.isNotEmpty(orgJson)) {
            formShowParameter.setCustomParam(ENTITY, orgJson);
        } else {
            formShowParameter.setCustomParam(ENTITY, "[]");
        }
        // The picker's result comes back through closedCallBack with the action id selectMember.
        CloseCallBack closeCallBack = new CloseCallBack(this, "selectMember");
        formShowParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // 加载二次确认框回调侦听器
        super.confirmCallBack(evt);
        MessageBoxResult result = evt.getResult();
        String callBackId = evt.getCallBackId();
        // Only a Yes answer to the contentStart confirmation proceeds; No or other callbacks do
        // nothing here.
        if ("contentStart".equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            OperateOption option = getOperateOption();
            // getOperateOption stops at the first missing field and records its message under MSG;
            // showing it and returning keeps tasks from being created with an incomplete range.
            if (option.containsVariable(MSG)) {
                this.getView().showTipNotification(option.getVariableValue(MSG));
                return;
            }
            //立即归档、0
            option.setVariableValue("archiveplan", "0");
            //用于更新归档任务、归档进度
            String pageId = Task.createTaskId();
            // The id is stored in the page cache before executePlanAsync runs, because that method
            // reads it back through getPageId and passes it to each dispatched task.
            setPageId(pageId);
            // This flag makes getEntityNumber choose aef_task_rpt whatever the archivetype is.
            option.setVariableValue("mergeRptArchivePage", "1");//该页面输出的也是rpt
            List<DynamicObject> tasks = executePlanAsync(option);
            // Null means no task entity could be resolved; an empty list means nothing was built,
            // so no task list is opened.
            if (tasks == null || tasks.size() == 0) return;
            // getEntityNumber is called again with the same option, so the list opens on the same
            // task entity the tasks were saved to.
            OpenBillUtils.openAefTaskList(getView(), getEntityNumber(option), tasks.stream().map(task -> task.getLong("id")).collect(Collectors.toSet()));
        }
    }

    /**
     * Builds tasks from the option and saves them with the save operation. Within a required
     * transaction it then dispatches every task whose taskstatus is still "0". A failed save
     * becomes a KDBizException and rolls the transaction back. Example: three tasks with statuses
     * "0", "1", "0" give a count of 1, not 3, so the two "0" tasks are dispatched.
     */
    private List<DynamicObject> executePlanAsync(OperateOption option) {
        String entityNumber = this.getEntityNumber(option);
        if (entityNumber == null) return null;
        //生成归档任务，【保存】
        List<DynamicObject> tasks = TaskDao.buildTasks(option);
        OperateOption tOption = OperateOption.create();
        OperationResult result = OperationServiceHelper.executeOperate("save", entityNumber, tasks.toArray(new DynamicObject[]{}), tOption);
        int allcounts = tasks.size();
        String pageId = getPageId();
        //全部任务均已执行过时不再执行，否则只执行未执行的任务
        try (TXHandle h = TX.required()) {
            try {
                if (!result.isSuccess()) throw new KDBizException(result.getMessage());
                int hasarchivecounts = (int) (tasks.stream().filter(task -> (!"0".equals(task.getString("taskstatus")))).count());
                // When every task already has a status other than "0", they are returned without
                // dispatching, so a repeated archive of the same range does not run them again.
                if (hasarchivecounts == allcounts) return tasks;
                //执行【生成报文】或【归档】操作
                for (DynamicObject task : tasks) {
                    if ("0".equals(task.getString("taskstatus"))) {
                        ArchiveExceTask.dispatch(task.getPkValue(), entityNumber, task.getString("taskno"), pageId);
                    }
                }
            } catch (Exception e) {
                // Marks the transaction for rollback and rethrows, so the caller still sees the
                // original error.
                h.markRollback();
                throw e;
            }
        }
        return tasks;
    }

    /**
     * Maps the option to a task entity. Example: archivetype tax without the page flag gives
     * aef_task_tax, and an unknown type gives null, which makes executePlanAsync return null.
     */
    private String getEntityNumber(OperateOption option) {
        String entityNumber;
        if (option.containsVariable("mergeRptArchivePage")) {
            entityNumber = "aef_task_rpt";
        } else {
            String archivetype = option.getVariableValue("archivetype");
            if ("finance".equals(archivetype) || "bill".equals(archivetype)) {
                entityNumber = "aef_task";
            } else if ("tax".equals(archivetype)) {
                entityNumber = "aef_task_tax";
            } else if ("reportform".equals(archivetype)) {
                entityNumber = "aef_task_rpt";
            } else {
                return null;
            }
        }
        return entityNumber;
    }

    /**
     * 封装归档信息
     *
     * @return OperateOption
     */
    private OperateOption getOperateOption() {
        // Validates the form in a fixed order: model, organizations, reports, amount unit,
        // currency, scenario, fiscal year, then periods. The first gap sets MSG and returns early.
        // The caller must check MSG before using any other variable.
        OperateOption option = OperateOption.create();
        ArchiveRangeInfo info = new ArchiveRangeInfo();
        option.setVariableValue("archivetype", "reportform");
        // 校验必录项
        // 体系
        DynamicObject modelDyn = (DynamicObject) this.getModel().getValue(MODEL);
        if (Objects.isNull(modelDyn)) {
            option.setVariableValue(MSG, ResManager.loadKDString("请先选择“体系”。",
                    "ArchiveRangeReportFormPlugin_11", FI_AEF_FORMPLUGIN));
            return option;
        }
        // ArchiveRangeInfo collects the model, organizations, reports, unit and currency, and is
        // serialized once the currency is validated.
        Long modelId = modelDyn.getLong("id");
        info.setModelId(modelId);
        // 组织
        Object orgJson = this.getModel().getValue(ORG_JSON);
        if (Objects.isNull(orgJson) || StringUtils.isEmpty(orgJson.toString())) {
            option.setVariableValue(MSG, ResManager.loadKDString("请选择“归档组织”。", "ArchiveEdit_1", FI_AEF_FORMPLUGIN));
            return option;
        }
        info.setOrgJson(orgJson.toString());
        // 报表：必录项，多选行
        DynamicObjectCollection reportFormDynCollection = (DynamicObjectCollection) this.getModel().getValue(REPORT_FORM);
        if (Objects.isNull(reportFormDynCollection) || reportFormDynCollection.size() == 0) {
            option.setVariableValue(MSG, ResManager.loadKDString("请选择报表。", "ArchiveEdit_3", FI_AEF_FORMPLUGIN));
            return option;
        }
        List<Long> reportEntityIds = new ArrayList<>();
        for (DynamicObject reportForm : reportFormDynCollection) {
            // Each row of a multi-select basedata field holds the chosen record under fbasedataid,
            // so the id is read from that nested object.
            DynamicObject dynObj = (DynamicObject) reportForm.get("fbasedataid");
            reportEntityIds.add(dynObj.getLong("id"));
        }
        info.setReportEntityIds(reportEntityIds);
        // 金额单位
        String amountUnit = (String) this.getModel().getValue(AMOUNT_UNIT);
        if (StringUtils.isEmpty(amountUnit)) {
            option.setVariableValue(MSG, ResManager.loadKDString("请选择“金额单位”。", "ArchiveEdit_36", FI_AEF_FORMPLUGIN));
            return option;
        }
        // The amount unit is held as a string and parsed here; a non-numeric value would throw
        // NumberFormatException.
        info.setAmountUnit(Integer.parseInt(amountUnit));
        // 币种
        DynamicObject currencyDyn = (DynamicObject) this.getModel().getValue(CURRENCY);
        if (Objects.isNull(currencyDyn)) {
            option.setVariableValue(MSG, ResManager.loadKDString("请选择“币种”。", "ArchiveEdit_37", FI_AEF_FORMPLUGIN));
            return option;
        }
        info.setCurrencyId(currencyDyn.getLong("id"));
        option.setVariableValue("mergeRptArchiveRangeJsonInfo", SerializationUtils.toJsonString(info));
        // 情景
        Long bcmSceneId = (Long) this.getModel().getValue("bcmscene_id");
        if (Objects.isNull(bcmSceneId) || bcmSceneId == 0L) {
            option.setVariableValue(MSG, ResManager.loadKDString("请选择“情景”。", "ArchiveEdit_26", FI_AEF_FORMPLUGIN));
            return option;
        }
        // 情景类型按系统参数配置映射，未配置时取情景编码
        String bcmsceneType = ((DynamicObject) this.getModel().getValue("bcmscene")).getString("number");
        // When the system parameter maps the scenario number, the mapped value is sent; otherwise
        // the number itself is. Example: with a mapping A to B, scenario A sends B, while an
        // unmapped C sends C.
        Map<String, String> bcmsceneTypeMap = RptArchiveUtil.getSysParamConfigBcmsceneType();
        if (!bcmsceneTypeMap.isEmpty() && bcmsceneTypeMap.containsKey(bcmsceneType)) {
            bcmsceneType = bcmsceneTypeMap.get(bcmsceneType);
        }
        option.setVariableValue("bcmsceneType", bcmsceneType);
        option.setVariableValue("bcmscene", bcmSceneId.toString());
        // 财年
        Long bcmFyId = (Long) this.getModel().getValue("bcmfy_id");
        if (Objects.isNull(bcmFyId) || bcmFyId == 0L) {
            option.setVariableValue(MSG, ResManager.loadKDString("请选择“财年”。", "ArchiveEdit_27", FI_AEF_FORMPLUGIN));
            return option;
        }
        option.setVariableValue("bcmfyName", ((DynamicObject) this.getModel().getValue("bcmfy")).getString("name"));
        option.setVariableValue("bcmfy", bcmFyId.toString());
        // 期间（多选行）
        DynamicObjectCollection bcmPeriod = (DynamicObjectCollection) this.getModel().getValue("bcmperiod");
        if (Objects.isNull(bcmPeriod) || bcmPeriod.isEmpty()) {
            option.setVariableValue(MSG, ResManager.loadKDString("请选择“期间”。", "ArchiveEdit_28", FI_AEF_FORMPLUGIN));
            return option;
        }
        // Periods are sent as a map from id to name, serialized to Base64; a repeated id would
        // keep only one entry.
        Map<Long, String> bcmPeriodMap = new HashMap<>(bcmPeriod.size());
        for (DynamicObject obj : bcmPeriod) {
            DynamicObject data = (DynamicObject)(obj.get("fbasedataid"));
            bcmPeriodMap.put(data.getLong("id"), data.getString("name"));
        }
        option.setVariableValue("bcmperiod", SerializationUtils.serializeToBase64(bcmPeriodMap));
        // 是否需要上传附件校验
        option.setVariableValue("isneedattachfile", (String) this.getModel().getValue("isneedattachfile"));
        return option;
    }

    /**
     * 记录 pageId
     *
     * @param pageId String
     */
    private void setPageId(String pageId) {
        // The page cache stores strings per form page, which lets the value survive between
        // separate server requests of the same page.
        this.getPageCache().put("pageId", pageId);
    }

    /**
     * 获取 pageId
     *
     * @return String
     */
    private String getPageId() {
        return this.getPageCache().get("pageId");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // 选择组织
        if ("selectMember".equals(actionId) && Objects.nonNull(e.getReturnData())) {
            IDataModel model = this.getModel();
            DynamicObjectCollection returnData = (DynamicObjectCollection) e.getReturnData();
            if (Objects.nonNull(returnData) && !returnData.isEmpty()) {
                List<Map<String, String>> mapList = new ArrayList<>(returnData.size());
                StringBuilder builder = new StringBuilder();
                for (DynamicObject object : returnData) {
                    String name = object.getString("mname1");
                    // Names are joined with a full-width semicolon, and the trailing one is cut
                    // off below. Example: members A and B build "A；B；", which becomes "A；B".
                    builder.append(name).append("；");
                    Map<String, String> map = new HashMap<>(4);
                    // Each member keeps its id, scope, number and name, and this JSON list is what
                    // showSelectOrgView feeds back to the picker and what getOperateOption
                    // archives.
                    map.put("id", object.getString("mid1"));
                    map.put("scope", object.getString("filltypevalue1"));
                    map.put("number", object.getString("mnum1"));
                    map.put("name", name);
                    mapList.add(map);
                }
                String names = builder.toString();
                model.setValue(ORG, names.substring(0, names.length() - 1));
                model.setValue(ORG_JSON, SerializationUtils.toJsonString(mapList));
            } else {
                // An empty result clears both fields together, so the display text and the JSON
                // never disagree.
                model.setValue(ORG, "");
                model.setValue(ORG_JSON, "");
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Every registered F7 requires a model; without one the picker is cancelled with a hint.
        BasedataEdit baseData = (BasedataEdit) e.getSource();
        String key = baseData.getKey();
        ListShowParameter f7List = (ListShowParameter) e.getFormShowParameter();
        DynamicObject modelDyn = (DynamicObject) this.getModel().getValue(MODEL);
        if (Objects.isNull(modelDyn)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择“体系”。",
                            "ArchiveRangeReportFormPlugin_11", FI_AEF_FORMPLUGIN));
            e.setCancel(true);
            return;
        }
        Long modelId = modelDyn.getLong("id");
        List<QFilter> filters = new ArrayList<>(2);
        if (REPORT_FORM.equals(key)) {
            // 报表
            filters.add(new QFilter("model.id", "=", modelId));
            // Reports are limited to those of the chosen model.
            f7List.getListFilterParameter().setQFilters(filters);
        } else if (CURRENCY.equals(key)) {
            // 币种
            filters.add(new QFilter("model.id", "=", modelId));
            // Currencies are limited to leaf members of the chosen model.
            filters.add(new QFilter("isleaf", "=", true));
            f7List.getListFilterParameter().setQFilters(filters);
        } else if ("bcmfy".equals(key) || "bcmscene".equals(key) || "bcmperiod".equals(key)){
            // Scenario, fiscal year and period are all limited to enabled leaf members of the
            // chosen model, with extra conditions added per field below.
            filters.add(new QFilter("model", "=", modelId));
            filters.add(new QFilter("enable", "=", "1"));
            filters.add(new QFilter("isleaf", "=", true));
            // 财年
            if ("bcmfy".equals(key)) {
                filters.add(new QFilter("aggoprt", "=", "1"));
            }
            // 情景：只允许选择系统参数中配置的情景
            if ("bcmscene".equals(key)) {
                List<String> bcmsceneTypeF7 = new ArrayList<>(10);
                Map<String, String> bcmsceneTypes = RptArchiveUtil.getSysParamConfigBcmsceneType();
                if (!bcmsceneTypes.isEmpty()) {
                    // Scenarios are restricted to the numbers configured in the system parameter,
                    // the same map getOperateOption uses to derive the scenario type.
                    bcmsceneTypeF7.addAll(bcmsceneTypes.keySet());
                }
                filters.add(new QFilter("number", "in", bcmsceneTypeF7));
            }
            // 期间
            if ("bcmperiod".equals(key)) {
                IDataModel model = this.getModel();
                DynamicObject bcmScene = (DynamicObject) model.getValue("bcmscene");
                // Periods depend on the scenario's member tree, so the picker is cancelled until a
                // scenario is chosen.
                if (Objects.isNull(bcmScene)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择“情景”。",
                            "ArchiveEdit_12", FI_AEF_FORMPLUGIN));
                    e.setCancel(true);
                    return;
                }
                // 成员树
                List<Long> periodIds = this.getPeriodIds(modelId, bcmScene.getLong("id"));
                filters.add(new QFilter("id", "in", periodIds));
            }
            f7List.getListFilterParameter().setQFilters(filters);
        }
    }

    /**
     * 根据体系和情景获取期间
     *
     * @param modelId    体系
     * @param scenarioId 情景
     * @return 期间
     */
    private List<Long> getPeriodIds(long modelId, long scenarioId) {
        // Loads the scenario's member-tree record for this model, reading only its sceneperiod
        // multi-select field, and collects the ids of its periods. The result is an empty list
        // when the record is missing or holds no periods; rows without a period object are
        // skipped.
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("model", "=", modelId));
        filters.add(new QFilter("id", "=", scenarioId));
        DynamicObject dy = BusinessDataServiceHelper.loadSingle("bcm_scenemembertree",
                "sceneperiod",
                filters.toArray(new QFilter[]{}));
        List<Long> periodIds = new ArrayList<>();
        if (Objects.nonNull(dy)) {
            DynamicObjectCollection coll = dy.getDynamicObjectCollection("sceneperiod");
            if (Objects.nonNull(coll) && !coll.isEmpty()) {
                coll.forEach(p -> {
                    DynamicObject period = p.getDynamicObject("fbasedataid");
                    if (Objects.nonNull(period)) {
                        periodIds.add(period.getLong("id"));
                    }
                });
            }
        }
        return periodIds;
    }

    @Override
    public void onProgress(ProgressEvent progressEvent) {

    }

}
