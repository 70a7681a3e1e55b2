/*
 * Drives a dialog that edits an archive range: a filter grid configured from the metadata of the
 * bill type passed in, plus an entry of related bills, each with print templates, attachment flags
 * and its own filter range. On confirm the grid's condition is returned to the parent both as a
 * filter string and as FilterCondition JSON, and for gl_voucher the entry rows are returned as a
 * JSON list of Printsample. Opening passes these values back through custom params, and
 * afterBindData and afterCreateNewData restore them. The template and filter-range sub-dialogs
 * share one value through the page cache: getBillTypeField stores the current entry row under
 * "currentrow", and closedCallBack later reads it to know which row to fill.
 */
package kd.fi.aef.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.aef.entity.PrintTemplate;
import kd.fi.aef.entity.Printsample;

/**
 * Registered both as a click listener and as an F7 listener, so one instance handles the confirm
 * button, the entry's button-edit fields and the refbill lookup.
 */
public class ArchiveRangeFormPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener {
    private static final String REFBILL = "refbill";
    private static final String REFBILLSAMPLE = "refbillsample";
    private static final String REFBILLSAMPLEID = "refbillsampleid";
    /**
     * Per-row flags copied to and from Printsample as strings; a null value on restore leaves the
     * field's default in place.
     */
    private static final String ISNEEDREFATTACHFILE = "isneedrefattachfile";
    private static final String ISNEEDREFPROCESSATTACHFILE = "isneedrefprocessattachfile";
    private static final String PERIODFLEX = "periodflex";
    private static final String DEFCONDITIONFLEX = "defconditionflex";
    private static final String ADVCONAP = "advconap";
    private static final String ENTITY = "entryentity";
    private static final String PRINTTEMPLATEFORMID = "aef_printtemplatemultiple";
    /**
     * Entry field holding the chosen templates as serialized PrintTemplate JSON; the comma-joined
     * names shown in REFBILLSAMPLE are derived from it.
     */
    private static final String PRINTTEMPLATE_TAG="printtemplate_tag";

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Hooks up the confirm button, the button clicks of the refbillsample and reffilterrange text
     * edits, and the F7 filter for refbill; all of them route back into click and beforeF7Select.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"confirm"});
        BasedataEdit refbill = this.getControl(REFBILL);
        TextEdit caption = this.getView().getControl(REFBILLSAMPLE);
        caption.addButtonClickListener(this);
        refbill.addBeforeF7SelectListener(this);
        TextEdit refFilterRange = this.getView().getControl("reffilterrange");
        refFilterRange.addButtonClickListener(this);
    }

    /**
     * Runs before afterBindData, which writes a saved condition into the same grid, so the grid's
     * entity and columns are set first.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initFilterGrid();
    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter showParam = this.getView().getFormShowParameter();
        // A condition saved earlier arrives as JSON in the archiverangejson param; when it is
        // missing or empty the grid stays blank.
        String json = (String)showParam.getCustomParam("archiverangejson");
        if (StringUtils.isNotEmpty(json)) {
            FilterCondition fc = SerializationUtils.fromJsonString(json, FilterCondition.class);
            FilterGrid fg=this.getControl("filtergridap");
            fg.SetValue(fc);
        }

        setFlexVisible();
    }

    /**
     * Only the first entry of the change set is read, so a batch change only acts on its first
     * row.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        IDataModel model = this.getModel();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        // Switching the related bill blanks that row's template name and its filter range, since
        // both were chosen for the old bill type. Clearing the bill to null returns early and
        // leaves them as they were.
        if (key.equals(REFBILL)) {
            DynamicObject newValObj = (DynamicObject)e.getChangeSet()[0].getNewValue();
            if (newValObj == null) {
                return;
            }

            model.setValue(REFBILLSAMPLE, "", rowIndex);
            model.setValue("reffilterrange", "", rowIndex);
            model.setValue("reffilterrangejson", "", rowIndex);
        } else if ("reffilterrange".equals(key)) {
            String reffilterrange = (String)model.getValue("reffilterrange", rowIndex);
            if (StringUtils.isEmpty(reffilterrange)) {
                model.setValue("reffilterrangejson", "", rowIndex);
            }
        }

    }

    /**
     * For gl_voucher only, rebuilds the entry from the largesamplejson_tag param; other bill types
     * start with whatever rows the form creates by default.
     */
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParam = this.getView().getFormShowParameter();
        String billType=(String)showParam.getCustomParam("billtype");
        if("gl_voucher".equals(billType)){
            String largesamplejson_tag = (String)showParam.getCustomParam("largesamplejson_tag");
            if(!StringUtils.isEmpty(largesamplejson_tag)){
                List<Printsample> list=SerializationUtils.fromJsonStringToList(largesamplejson_tag,Printsample.class);
                if(list!=null&&list.size()>0){
                    // Rows are created in one batch and filled by index from 0, so list element i
                    // lands in row i; this lines up only when the entry starts empty.
                    getModel().batchCreateNewEntryRow(ENTITY,list.size());
                    for(int i=0;i<list.size();i++){
                        getModel().setValue(REFBILL,list.get(i).getBillType(),i);
                        getModel().setValue(REFBILLSAMPLE,list.get(i).getRefbillsampleName(),i);
                        getModel().setValue(REFBILLSAMPLEID,list.get(i).getRefbillsampleid(),i);
                        getModel().setValue(PRINTTEMPLATE_TAG,list.get(i).getPrintTemplateJson(),i);
                        if(list.get(i).getIsNeedRefAttachFile()!=null){
                            getModel().setValue(ISNEEDREFATTACHFILE,list.get(i).getIsNeedRefAttachFile(),i);
                        }
                        if(list.get(i).getIsNeedRefProcessAttachFile()!=null){
                            getModel().setValue(ISNEEDREFPROCESSATTACHFILE,list.get(i).getIsNeedRefProcessAttachFile(),i);
                        }
                        bindRefFilterRange(list.get(i), i);
                    }

                }
            }

        }

    }

    /**
     * The confirm, refbillsample and reffilterrange keys all arrive here; any other key only
     * reaches the super call.
     */
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control)evt.getSource()).getKey();
        if ("confirm".equals(key)) {
            FormShowParameter showParam = this.getView().getFormShowParameter();
            String billtype = (String)showParam.getCustomParam("billtype");
            String archivetype = (String)showParam.getCustomParam("archivetype");
            Map<String, String> dataMap = new HashMap();
            // The filter grid is read only for bill and tax archive types; others, such as
            // finance, send no archiverange keys.
            if ("bill".equals(archivetype) || "tax".equals(archivetype)) {
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(billtype);
                FilterGrid fg = this.getControl("filtergridap");
                FilterCondition fc = fg.getFilterGridState().getFilterCondition();
                /*获取归档范围 start*/
                FilterBuilder filterBuilder = new FilterBuilder(entityType,fc,false);
                filterBuilder.buildFilter(false);
                String filterStr = filterBuilder.getFilterString();
                //去除多余空格
                filterStr  = filterStr.replaceAll("\\s{3,}", "  ");
                /*获取归档范围 end*/
                String archiverangejson = SerializationUtils.toJsonString(fc);
                dataMap.put("archiverange",filterStr );
                dataMap.put("archiverangejson",archiverangejson);
            }
            if("gl_voucher".equals(billtype)){
                List<Printsample> printsampleList = getPrintsampleList();
                // A null list means a validation tip has already been shown; returning here keeps
                // the dialog open so the user can correct the rows.
                if(printsampleList==null){return;}
                dataMap.put("largesamplejson_tag",SerializationUtils.toJsonString(printsampleList));
            }

            // The map is returned even when empty, i.e. for an archive type other than bill or tax
            // together with a bill type other than gl_voucher.
            this.getView().returnDataToParent(dataMap);
            this.getView().close();
        } else if (REFBILLSAMPLE.equals(key)) {
            // Besides reading the row's bill number, this call stores the current row in the page
            // cache, which closedCallBack needs when the template dialog returns.
            String billtype = this.getBillTypeField();
            if (StringUtil.isEmpty(billtype)) {
                return;
            }
            Map<String,String> printsamples = this.getTemplates(billtype);
            if (printsamples != null && printsamples.size() > 0){
                int rowIndex = getModel().getEntryCurrentRowIndex(ENTITY);
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(PRINTTEMPLATEFORMID);
                // Passes the number-to-name map of available templates, plus the row's current
                // template JSON and sample id, so the picker can preselect the earlier choice.
                parameter.setCustomParam("formLs", printsamples);
                parameter.setCustomParam("billtype", billtype);
                parameter.setCustomParam("templatelist",(String)getModel().getValue(PRINTTEMPLATE_TAG,rowIndex));
                parameter.setCustomParam("oldprintsmaple",(String)getModel().getValue(REFBILLSAMPLEID,rowIndex));
                // The callback action id is REFBILL even though the dialog picks templates;
                // closedCallBack switches on this exact key.
                parameter.setCloseCallBack(new CloseCallBack(this, REFBILL));
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(parameter);
            }else{
                this.getView().showTipNotification(ResManager.loadKDString("当前单据没有配置打印模板。","ArchiveRangeFormPlugin_1", "fi-aef-formplugin", new Object[0]));
            }
        }else if ("reffilterrange".equals(key)) {
            showRefFilterRangeDialog();
        }

    }


    /**
     * Validates the entry and maps each row to a Printsample. On the first problem it shows a tip
     * and returns null; otherwise it returns one element per row that has a related bill. With no
     * usable rows the list is empty, not null.
     */
    private List<Printsample> getPrintsampleList(){
        List<Printsample> printsampleList=new ArrayList<>();
        DynamicObjectCollection dyns = getModel().getEntryEntity(ENTITY);
        Set<String> set=new HashSet<>();
        int i=0;
        for (DynamicObject dyn : dyns) {
            // The counter rises before the skip below, so row numbers in messages count every row.
            // For example, if row 1 is empty and row 2 has a bill with no template, the message
            // names row 2.
            i++;
            Printsample printsample=new Printsample();
            if(dyn.getDynamicObject(REFBILL)==null){continue;}
            String id = dyn.getDynamicObject(REFBILL).getString("id");
            // Duplicates are detected by the bill's id. The first repeat aborts the whole list,
            // and the tip names that bill.
            if(set.contains(id)){
                this.getView().showTipNotification(String.format(ResManager.loadKDString("存在重复的关联单据%s,请修改。","ArchiveRangeFormPlugin_2", "fi-aef-formplugin", new Object[0]),dyn.getDynamicObject(REFBILL).getString("name")));
                return null;
            }else {
                set.add(id);
            }
            printsample.setBillType(dyn.getDynamicObject(REFBILL).getString("number"));
            printsample.setRefbillsampleName(dyn.getString(REFBILLSAMPLE));
            printsample.setRefbillsampleid(dyn.getString(REFBILLSAMPLEID));
            printsample.setIsNeedRefAttachFile(dyn.getString(ISNEEDREFATTACHFILE));
            printsample.setIsNeedRefProcessAttachFile(dyn.getString(ISNEEDREFPROCESSATTACHFILE));
            printsample.setPrintTemplateJson(dyn.getString(PRINTTEMPLATE_TAG));
            String filterRangeJson = dyn.getString("reffilterrangejson");
            // The filter range and its summary are copied only when the JSON is present; a summary
            // without JSON is not sent.
            if (StringUtils.isNotEmpty(filterRangeJson)) {
                printsample.setFilterRange(filterRangeJson);
                printsample.setFilterRangeSummary(dyn.getString("reffilterrange"));
            }
            // The template check runs after the Printsample is filled, so a row that fails is
            // built but never added.
            if(StringUtils.isEmpty(dyn.getString(REFBILLSAMPLE))){
                this.getView().showTipNotification(String.format(ResManager.loadKDString("第%s行没有配置模板。","ArchiveRangeFormPlugin_3", "fi-aef-formplugin", new Object[0]),i+""));
                return null;
            }else {
                printsampleList.add(printsample);
            }
        }
        return printsampleList;
    }

    /**
     * A null return means the sub-dialog closed without data, and the row is left unchanged.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnValue = closedCallBackEvent.getReturnData();
        if (returnValue == null) {
            return;
        }
        IDataModel model = this.getModel();
        // Relies on getBillTypeField having put "currentrow" in the page cache. Both dialogs that
        // call back here call it before opening.
        int currentRow = Integer.parseInt(getPageCache().get("currentrow"));
        switch (closedCallBackEvent.getActionId()) {
            case REFBILL:
                List<PrintTemplate> templateList = (List) returnValue;
                // For example, templates named T1 and T2 are shown as "T1,T2".
                List<String> templatenames = templateList.stream().map(PrintTemplate::getTemplateName).collect(Collectors.toList());
                this.getModel().setValue(REFBILLSAMPLE, String.join(",", templatenames), currentRow);
                // The sample id is blanked, and from then on the selection lives only in
                // PRINTTEMPLATE_TAG as JSON.
                this.getModel().setValue(REFBILLSAMPLEID, "", currentRow);
                this.getModel().setValue(PRINTTEMPLATE_TAG,SerializationUtils.toJsonString(templateList),currentRow);
                break;
            case "reffilterrange":
                // Expects the same archiverange and archiverangejson keys that confirm returns,
                // and stores the readable string and the JSON in the row's two fields.
                Map<String, String> dataMap = (Map)returnValue;
                String archiverangejson = dataMap.get("archiverangejson");
                String archiverange = dataMap.get("archiverange");
                model.setValue("reffilterrange", archiverange, currentRow);
                model.setValue("reffilterrangejson", archiverangejson, currentRow);
        }

    }

    /**
     * Has a side effect: records the current entry row index in the page cache. Returns the
     * related bill's number, and if it is empty shows a tip and still returns the empty value for
     * the caller to check.
     */
    private String getBillTypeField() {
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTITY);
        getPageCache().put("currentrow", Integer.toString(rowIndex));
        DynamicObject curRowObj = this.getModel().getEntryRowEntity(ENTITY, rowIndex);
        String billtype = curRowObj.getString("refbill.number");
        if(StringUtil.isEmpty(billtype)){
            this.getView().showTipNotification(ResManager.loadKDString("当前单据行单据类型为空。","ArchiveRangeFormPlugin_4", "fi-aef-formplugin", new Object[0]));
        }
        return billtype;
    }


    /**
     * Maps template number to display name for every enabled print template registered for the
     * form. Entries whose template object is missing or, for types other than "B", has a blank
     * name get their names from bos_formmeta by id in one extra query. A later put with the same
     * number replaces the earlier name.
     */
    private Map<String,String> getTemplates(String formId) {
        Map<String,String> templateMap = new HashMap<>();
        List<QFilter> filters = new ArrayList();
        filters.add(new QFilter("billformid", "=", formId));
        filters.add(new QFilter("enable", "=", "1"));
        DynamicObject[] dyns = BusinessDataServiceHelper.load("bos_manageprinttpl", "printtplid, type", filters.toArray(new QFilter[0]));
        List<Object> oldPrintMetaIdList = new ArrayList(dyns.length);

        for (DynamicObject dyn : dyns) {
            String type = dyn.getString("type");
            DynamicObject printTplMetaDynObj = dyn.getDynamicObject("printtplid");
            Object printTplId = dyn.get("printtplid_id");
            if (printTplMetaDynObj == null) {
                oldPrintMetaIdList.add(printTplId);
            } else {
                String name = printTplMetaDynObj.getString("name");
                // Type "B" entries are kept even when the name is blank, so their map value can be
                // empty.
                if(!"B".equals(type)){
                    if (StringUtils.isBlank(name)) {
                        oldPrintMetaIdList.add(printTplId);
                    } else {
                        templateMap.put(printTplMetaDynObj.getString("number"), name);
                    }
                }else{
                    templateMap.put(printTplMetaDynObj.getString("number"), name);
                }
            }
        }

        if (oldPrintMetaIdList.isEmpty()) {
            return templateMap;
        } else {
            DynamicObjectCollection formmetaMap = QueryServiceHelper.query("bos_formmeta", "id, number, name", (new QFilter("id", "in", oldPrintMetaIdList)).toArray());
            if (formmetaMap.size() > 0) {
                for (DynamicObject dynamicObject : formmetaMap) {
                    Object number = dynamicObject.get("number");
                    Object name = dynamicObject.get("name");
                    templateMap.put(number.toString(), name.toString());
                }
            }

            return templateMap;
        }
    }

    /**
     * Configures the filter grid's entity and columns. If either param is missing it shows an
     * error and leaves the grid unconfigured, and a later confirm then reads an unset grid.
     */
    private void initFilterGrid(){
        FormShowParameter showParam = this.getView().getFormShowParameter();
        String billtype = (String)showParam.getCustomParam("billtype");
        String archivetype = (String)showParam.getCustomParam("archivetype");
        if(StringUtils.isEmpty(archivetype)||StringUtils.isEmpty(billtype)){
            this.getView().showErrorNotification(ResManager.loadKDString("异常：未获取到归档类型、单据类型。","ArchiveRangeFormPlugin_5", "fi-aef-formplugin", new Object[0]));
            return;
        }
        FilterGrid fg=this.getControl("filtergridap");
        MainEntityType entityType=EntityMetadataCache.getDataEntityType(billtype);
        String mainOrg= entityType.getMainOrg();
        if (entityType instanceof BillEntityType) ((BillEntityType)entityType).getBillStatus();
        EntityTypeUtil util=new EntityTypeUtil();
        List<Map<String, Object>> filterColumns = util.getFilterColumns(entityType);
        /*
            1、除总账、明细账类报表外，移除主组织过滤字段
            2、移除日期类过滤字段
        * */
        for(Iterator<Map<String, Object>> it = filterColumns.iterator(); it.hasNext();) {
            Map<String, Object> filterColumn = it.next();
            String fieldName =(String)filterColumn.get("fieldName");
            String type=(String)filterColumn.get("type");
            // Matches by prefix on the field name, so with a main org field "org" both "org" and
            // "org.number" are removed. The three general or sub ledger report types keep their
            // organization columns.
            if(mainOrg!=null&&!"gl_rpt_generalledger".equals(billtype)&&!"gl_rpt_subledger".equals(billtype)&&!"gl_rpt_subsidiaryledger".equals(billtype)&&fieldName.startsWith(mainOrg)){
                it.remove();
                continue;
            }else {
                if(null!=type){
                    // Any column whose type starts with "date" is dropped, whatever its field.
                    if(type.startsWith("date")){
                        it.remove();
                    }
                }
            }
        }
        fg.setEntityNumber(billtype);
        fg.setFilterColumns(filterColumns);
    }

    /**
     * Restores a row's filter range from a Printsample. Without JSON nothing is set; a stored
     * summary is used as it is, and only when none exists is it rebuilt from the JSON.
     */
    private void bindRefFilterRange(Printsample printsample, int rowIndex) {
        String filterRangeJson = printsample.getFilterRange();
        if (StringUtils.isEmpty(filterRangeJson)) {
            return;
        }
        this.getModel().setValue("reffilterrangejson", filterRangeJson, rowIndex);
        String summary = printsample.getFilterRangeSummary();
        if (StringUtils.isNotEmpty(summary)) {
            this.getModel().setValue("reffilterrange", summary, rowIndex);
            return;
        }
        this.getModel().setValue("reffilterrange", buildFilterSummary(printsample.getBillType(), filterRangeJson), rowIndex);
    }

    /**
     * Produces the same kind of string as confirm does. Any failure in metadata lookup,
     * deserialization or building falls back to the raw JSON, so the row still shows something.
     */
    private String buildFilterSummary(String billType, String filterRangeJson) {
        try {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(billType);
            FilterCondition fc = SerializationUtils.fromJsonString(filterRangeJson, FilterCondition.class);
            FilterBuilder filterBuilder = new FilterBuilder(entityType, fc, false);
            filterBuilder.buildFilter(false);
            String filterStr = filterBuilder.getFilterString();
            return filterStr.replaceAll("\\s{3,}", "  ");
        } catch (Exception e) {
            return filterRangeJson;
        }
    }

    /**
     * Opens aef_archiverange with archivetype "bill" and the row's bill number, passing the row's
     * existing JSON so the earlier condition is restored. The result comes back through
     * closedCallBack under "reffilterrange".
     */
    private void showRefFilterRangeDialog() {
        String refBillType = this.getBillTypeField();
        if (StringUtil.isEmpty(refBillType)) {
            return;
        }
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTITY);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("aef_archiverange");
        parameter.setCustomParam("archivetype", "bill");
        parameter.setCustomParam("billtype", refBillType);
        String existingFilterRange = (String) this.getModel().getValue("reffilterrangejson", rowIndex);
        if (StringUtils.isNotEmpty(existingFilterRange)) {
            parameter.setCustomParam("archiverangejson", existingFilterRange);
        }
        parameter.setCloseCallBack(new CloseCallBack(this, "reffilterrange"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * The finance archive type hides the default-condition panel, and the advanced panel is shown
     * only for finance together with gl_voucher. In every other case defconditionflex keeps its
     * designed visibility.
     */
    private void setFlexVisible() {
        FormShowParameter showParam = this.getView().getFormShowParameter();
        String archivetype = (String)showParam.getCustomParam("archivetype");
        String billType = (String)showParam.getCustomParam("billtype");
        if ("finance".equals(archivetype)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{DEFCONDITIONFLEX});
        }

        boolean showAdvConap = "finance".equals(archivetype) && "gl_voucher".equals(billType);
        this.getView().setVisible(showAdvConap, new String[]{ADVCONAP});
    }

    /**
     * Limits the refbill lookup to bill-form models and leaves out the listed forms, including
     * gl_voucher itself.
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
        BasedataEdit baseData = (BasedataEdit)e.getSource();
        ListShowParameter f7List = (ListShowParameter)e.getFormShowParameter();
        if (REFBILL.equals(baseData.getKey())) {
            List<String> formIds = Arrays.asList("cas_balanceadjust", "cas_bankstatement", "gl_rpt_generalledger", "gl_rpt_subledger", "gl_voucher","bei_elecstatement","bei_elecreceipt");
            List<QFilter> filters = new ArrayList();
            filters.add(new QFilter("number", "not in", formIds));
            filters.add(new QFilter("modeltype", "=", "BillFormModel"));
            f7List.getListFilterParameter().setQFilters(filters);
        }

    }

}
