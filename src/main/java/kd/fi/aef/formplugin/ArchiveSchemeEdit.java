/*
 * Drives the edit form of an archive scheme, whose header carries an archive type (finance, bill,
 * reportform or tax) and whose entry rows each hold a bill type with its query range, print
 * templates, date field and attachment settings. Binding events set defaults, rebuild display
 * texts from stored JSON and lock rows that already have records in aef_acelre, aef_acelre_tax or
 * aef_acelre_rpt. Button clicks open child forms after caching the row under currentrow, and
 * closedCallBack writes their results back to that row. propertyChanged keeps dependent fields in
 * step, beforeDeleteRow blocks deleting recorded rows, and beforeClick packs tax settings before a
 * save.
 */
package kd.fi.aef.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.fi.aef.common.util.FormMetaDataUtil;
import kd.fi.aef.common.util.SysParamConfig;
import kd.fi.aef.entity.PrintTemplate;
import kd.fi.aef.entity.Printsample;

/**
 * Acts as both click listener and F7 listener for the controls hooked up in registerListener, so
 * click and beforeF7Select receive events from several fields and dispatch on the control key.
 */
public class ArchiveSchemeEdit extends AbstractBillPlugIn implements ClickListener, BeforeF7SelectListener {

    /**
     * Entity holding the records read by getTypeByAcelre; in a saved finance or bill scheme, rows
     * whose bill type appears there with type '1' get locked and cannot be deleted.
     */
    private static final String AEF_ACELRE = "aef_acelre";
    /**
     * Child form opened from the print template button; it receives the template map and the row's
     * current selection and returns a List of PrintTemplate under the callback id
     * getselectprintsmaple.
     */
    private static final String SAMPLEPRINTFORMID = "aef_printtemplatemultiple";                                        // 打印模板多选页面

    /**
     * Key of the single entry grid that every row-level read, write and setEnable call here
     * targets.
     */
    private static final String ENTITY = "entryentity";
    //form控件
    private static final String ARCHIVETYPE = "archivetype";                                     // 归档类型

    private static final String FINANCE = "finance";
    private static final String BILL = "bill";
    private static final String REPORTFORM = "reportform";
    private static final String TAX = "tax";
    private static final String BILLTYPE = "billtype";
    private static final String TCVAT_NSRXX = "tcvat_nsrxx";
    private static final String GROUP = "group";
    /**
     * Per-row JSON list of PrintTemplate objects chosen in the multi-select form;
     * refreshPrintSampleName derives the display text from the template numbers in it.
     */
    private static final String PRINTTEMPLATE_TAG = "printtemplate_tag"; // 打印模板
    /**
     * Caption field whose button opens the template selector; it is required only for finance
     * schemes, because the bill and tax branches of setDynamicMetadata turn mustInput back off
     * after setVisible(true) sets it.
     */
    private static final String PRINTTEMPLATE_DISPLAY = "printtemplate_display"; // 打印模板

    /**
     * Per-row single template number; when non-empty it takes precedence over PRINTTEMPLATE_TAG in
     * refreshPrintSampleName, which is why selecting templates in the dialog clears it.
     */
    private static final String PRINTSAMPLEID = "printsampleid"; // 打印模板编码
    /**
     * Page-cache key holding "true" from beforeBindData until the last step of afterBindData,
     * letting propertyChanged tell values written during binding apart from later user edits.
     */
    private static final String IS_FIRST = "isfirst";

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Button clicks on the text fields all land in click, which opens the matching child form; the
     * bill type and group fields get beforeF7Select so their lookup lists can be filtered; the
     * save button is registered so beforeClick sees it before the save runs.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit caption = this.getView().getControl(PRINTTEMPLATE_DISPLAY);
        caption.addButtonClickListener(this);
        TextEdit arcRange = this.getControl("archiverange");
        arcRange.addButtonClickListener(this);
        TextEdit refBillRange = this.getControl("refbillrange");
        refBillRange.addButtonClickListener(this);
        BasedataEdit billtype = this.getControl(BILLTYPE);
        billtype.addBeforeF7SelectListener(this);
        TextEdit arcRangeReport = this.getControl("archiverangereport");
        arcRangeReport.addButtonClickListener(this);
        TextEdit datefieldtext = this.getControl("datefieldtext");
        datefieldtext.addButtonClickListener(this);
        TextEdit attachtab = this.getControl("attachtab");
        attachtab.addButtonClickListener(this);
        BasedataEdit group = this.getControl(GROUP);
        group.addBeforeF7SelectListener(this);
        this.addClickListeners("save");
    }


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Set before any data reaches the form, so every setValue made while afterBindData runs
        // sees the binding flag; afterBindData resets it to "false" as its last step.
        this.getPageCache().put(IS_FIRST, "true");
    }

    /**
     * Fills defaults only for a new bill, detected by createorg still being null. The org is
     * taken, in order, from the custom parameter org, from the orgid_id field of a parent view
     * whose entity is aef_apphome, and finally from the logged-in org; the same id goes into
     * createorg, org and useorg.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        // 新建单据给默认值
        Object createOrg = model.getValue("createorg");
        if (null == createOrg) {
            // 单据数据包初始化
            long curLoginOrg;
            FormShowParameter parameter = this.getView().getFormShowParameter();
            Object org = parameter.getCustomParam("org");
            if (null != org) {
                // The custom parameter may arrive as any object, so it is parsed from its string
                // form; a non-numeric value makes Long.parseLong throw NumberFormatException.
                curLoginOrg = Long.parseLong(org.toString());
            } else {
                IFormView parentView = this.getView().getParentView();
                if (null != parentView && "aef_apphome".equals(parentView.getEntityId())) {
                    curLoginOrg = (Long) this.getView().getParentView().getModel().getValue("orgid_id");
                } else {
                    // 当前登录组织
                    curLoginOrg = RequestContext.get().getOrgId();
                }
            }
            model.setValue("createorg", curLoginOrg);
            model.setValue("org", curLoginOrg);
            model.setValue("useorg", curLoginOrg);
            // The control strategy keeps any value already in the model; otherwise it asks
            // BaseDataServiceHelper for the strategy of aef_archivescheme under this org, and
            // falls back to "5" when that comes back empty.
            String ctg = (String) model.getValue("ctrlstrategy");
            if (StringUtils.isEmpty(ctg)) {
                ctg = BaseDataServiceHelper.getBdCtrlStrgy("aef_archivescheme", String.valueOf(curLoginOrg));
                if (StringUtils.isEmpty(ctg)) {
                    ctg = "5";
                }
            }
            model.setValue("ctrlstrategy", ctg);
        } else {
            // With createorg already filled the data did not start blank, so the group field is
            // hidden instead of defaulted.
            this.getView().setVisible(false, GROUP);
        }
    }

    /**
     * Rebuilds state that is not stored as shown: combo items, per-row enablement and display
     * texts derived from JSON fields, then the dynamic layout, the locks from existing records and
     * the print template names. The per-type branches run first, so the disables applied later by
     * setEnableByAcelre win over the enables set here.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = getModel();
        IFormView view = this.getView();
        String archivetype = (String) model.getValue(ARCHIVETYPE);
        DynamicObjectCollection entryEntity = model.getEntryEntity(ENTITY);
        // The reference bill column is shown only for finance schemes.
        view.setVisible(FINANCE.equals(archivetype), "refbillrange");
        if (FINANCE.equals(archivetype)) {
            // Finance rows get the period-based combo items before the loop; rowIndex tracks the
            // position because the entry collection is iterated by object, not by index.
            buildAiComboItems(FINANCE);
            int rowIndex = 0;
            for (DynamicObject dynamicObject : entryEntity) {
                String billtype = dynamicObject.getString("billtype.number");
                // Only voucher rows may edit the query range and reference bills; every other
                // finance row has both columns disabled.
                if ("gl_voucher".equals(billtype)) {
                    // 凭证
                    view.setEnable(Boolean.TRUE, rowIndex, "archiverange");
                    view.setEnable(Boolean.TRUE, rowIndex, "refbillrange");
                    //带出“参考凭证” = 小样式保存的内容，为空时用凭证小样式list汇总
                    String largesamplejsonSummary = dynamicObject.getString("largesamplejson");
                    // largesamplejson holds the already-joined names written by closedCallBack, so
                    // it is shown directly; only when it is empty are the names rebuilt from
                    // largesamplejson_tag.
                    if (StringUtils.isNotEmpty(largesamplejsonSummary)) {
                        model.setValue("refbillrange", largesamplejsonSummary, rowIndex);
                    } else {
                        String largesamplejsonTag = dynamicObject.getString("largesamplejson_tag");
                        if (StringUtils.isNotEmpty(largesamplejsonTag)) {
                            // Each Printsample's bill type is resolved to its entity display name
                            // through EntityMetadataCache, and the names are joined with a
                            // full-width comma.
                            List<Printsample> list = SerializationUtils.fromJsonStringToList(largesamplejsonTag, Printsample.class);
                            if (list != null && !list.isEmpty()) {
                                StringBuilder builder = new StringBuilder();
                                for (Printsample printsample : list) {
                                    String billName = EntityMetadataCache.getDataEntityType(printsample.getBillType()).getDisplayName().toString();
                                    builder.append(billName).append("，");
                                }
                                // Drops the trailing separator: for names A and B the builder
                                // holds "A，B，" and this yields "A，B". The list was checked
                                // non-empty, so the builder is never empty here.
                                String refBillNames = builder.substring(0, builder.length() - 1);
                                // Caps the text at 500 characters plus "...", so a 620-character
                                // list is shown as its first 500 characters followed by the
                                // ellipsis, 503 in all.
                                if (refBillNames.length() > 500) {
                                    refBillNames = refBillNames.substring(0, 500) + "...";
                                }
                                model.setValue("refbillrange", refBillNames, rowIndex);
                            }
                        }
                    }
                } else {
                    // 非凭证，不可编辑
                    view.setEnable(Boolean.FALSE, rowIndex, "archiverange");
                    view.setEnable(Boolean.FALSE, rowIndex, "refbillrange");
                }
                // “总账报表、明细账报表、序时账报表、现金和银行日记账、固定资产卡片”单据类型，附件无法归档，这两个勾选框不可用
                if (Arrays.asList("gl_rpt_generalledger", "gl_rpt_subledger", "gl_rpt_subsidiaryledger", "cas_bankjournalformrpt", "cas_cashjournalformrpt", "fa_rpt_card").contains(billtype)) {
                    view.setEnable(Boolean.FALSE, rowIndex, "isneedattachfile");
                    view.setEnable(Boolean.FALSE, rowIndex, "isneedprocessattachfile");
                } else {
                    view.setEnable(Boolean.TRUE, rowIndex, "isneedattachfile");
                    view.setEnable(Boolean.TRUE, rowIndex, "isneedprocessattachfile");
                }
                rowIndex++;
            }
        }
        if (BILL.equals(archivetype)) {
            buildAiComboItems(BILL);
            int rowIndex = 0;
            for (DynamicObject dynamicObject : entryEntity) {
                String billType = dynamicObject.getString("billtype.number");
                // Bill rows store only the date field name in datefield, so its display text is
                // recomputed from the bill's metadata on every load.
                setArchiveDate(billType, rowIndex);
                // bei_elecstatement rows never allow the attachment-processing checkbox, matching
                // the rule propertyChanged applies when that bill type is picked.
                if ("bei_elecstatement".equals(billType)) {
                    view.setEnable(Boolean.FALSE, rowIndex, "isneedprocessattachfile");
                }
                rowIndex++;
            }
        }
        if (TAX.equals(archivetype)) {
            int rowIndex = 0;
            for (DynamicObject dynamicObject : entryEntity) {
                String billType = dynamicObject.getString("billtype.number");
                setArchiveDate(billType, rowIndex);
                // 税筹归档查询范围赋值
                String archiverangereport = getModel().getValue("archiverangereport", rowIndex).toString();
                if (StringUtils.isNotBlank(archiverangereport)) {
                    Map<String,Object> rangeMap  = SerializationUtils.fromJsonString(archiverangereport, Map.class);
                    this.getModel().setValue("taxarchivedata", rangeMap.get("taxarchivedata"), rowIndex);
                    this.getModel().setValue("taxticcttype", rangeMap.get("taxticcttype"), rowIndex);
                }
                if (TCVAT_NSRXX.equals(billType)) {
                    view.setEnable(Boolean.FALSE, rowIndex, "isneedprocessattachfile");
                }
                rowIndex++;
            }
            // Tax schemes reuse the month-based combo items of bill schemes.
            buildAiComboItems(BILL);
        }
        // Visibility and required flags depend only on the archive type, so they are applied after
        // the per-row work and before the record-based locks.
        setDynamicMetadata();
        // 已归档的分录不再支持编辑
        setEnableByAcelre(archivetype);
        // 刷新打印模板展示名称
        refreshPrintSampleName();
        // From here on propertyChanged treats value changes as user edits.
        this.getPageCache().put(IS_FIRST, "false");
    }

    /**
     * Locks a saved scheme (id > 0) once records point at it: number, name, archive type and group
     * become read-only, and per-row fields are disabled only for rows whose bill type has records.
     * A scheme without a positive id is left fully editable.
     */
    private void setEnableByAcelre(String archivetype){
        IDataModel model = this.getModel();
        Long id = (Long) model.getValue("id");
        if (null != id && id > 0L) {
            IFormView view = this.getView();
            if (FINANCE.equals(archivetype) || BILL.equals(archivetype)) {
                // Finance and bill schemes share the aef_acelre lookup; an empty set means no
                // records, so nothing is locked.
                Set<String> typeSet = getTypeByAcelre();
                if (!typeSet.isEmpty()) {
                    view.setEnable(Boolean.FALSE, "number");
                    view.setEnable(Boolean.FALSE, "name");
                    view.setEnable(Boolean.FALSE, ARCHIVETYPE);
                    view.setEnable(Boolean.FALSE, GROUP);
                    DynamicObjectCollection entryEntity = model.getEntryEntity(ENTITY);
                    for (int i = 0; i < entryEntity.size(); i++) {
                        DynamicObject dynamicObject = entryEntity.get(i);
                        if(typeSet.contains(dynamicObject.getString("billtype.number"))){
                            view.setEnable(Boolean.FALSE, i, BILLTYPE);
                            view.setEnable(Boolean.FALSE, i, "isneedattachfile");
                            view.setEnable(Boolean.FALSE, i, "isneedprocessattachfile");
                            view.setEnable(Boolean.FALSE, i, "datefieldtext");
                            view.setEnable(Boolean.FALSE, i, "aiarchive");
                            view.setEnable(Boolean.FALSE, i, "attachtab");
                        }
                    }
                }
            } else if (REPORTFORM.equals(archivetype) && isExistRptAcelre()) {
                view.setEnable(Boolean.FALSE, "number");
                view.setEnable(Boolean.FALSE, "name");
                view.setEnable(Boolean.FALSE, ARCHIVETYPE);
                view.setEnable(Boolean.FALSE, GROUP);
                view.setEnable(Boolean.FALSE, 0, "aiarchive");
            } else if (TAX.equals(archivetype)) {
                // Tax schemes consult aef_acelre_tax. A tcvat_nsrxx row is locked only if its
                // taxticcttype number is among those found in the records' otherdata_tag; a row of
                // any other recorded bill type is locked outright.
                Map<String, Set<String>> returnMap = getTaxByAcelre();
                Set<String> typeSet = returnMap.get("billTypeSet");
                if (!typeSet.isEmpty()) {
                    view.setEnable(Boolean.FALSE, "number");
                    view.setEnable(Boolean.FALSE, "name");
                    view.setEnable(Boolean.FALSE, ARCHIVETYPE);
                    view.setEnable(Boolean.FALSE, GROUP);
                    DynamicObjectCollection entryEntity = model.getEntryEntity(ENTITY);
                    for (int i = 0; i < entryEntity.size(); i++) {
                        DynamicObject dynamicObject = entryEntity.get(i);
                        if(typeSet.contains(dynamicObject.getString("billtype.number"))){
                            if (TCVAT_NSRXX.equals(dynamicObject.getString("billtype.number"))) {
                                Set<String> tccitTypeSet = returnMap.get("tccitTypeSet");
                                if (tccitTypeSet.contains(dynamicObject.getString("taxticcttype.number"))) {
                                    view.setEnable(Boolean.FALSE, i, "taxarchivedata");
                                    view.setEnable(Boolean.FALSE, i, "taxticcttype");
                                    view.setEnable(Boolean.FALSE, i, BILLTYPE);
                                    view.setEnable(Boolean.FALSE, i, "isneedattachfile");
                                    view.setEnable(Boolean.FALSE, i, "isneedprocessattachfile");
                                    view.setEnable(Boolean.FALSE, i, "datefieldtext");
                                    view.setEnable(Boolean.FALSE, i, "aiarchive");
                                    view.setEnable(Boolean.FALSE, i, "attachtab");
                                }
                            } else {
                                view.setEnable(Boolean.FALSE, i, "taxarchivedata");
                                view.setEnable(Boolean.FALSE, i, "taxticcttype");
                                view.setEnable(Boolean.FALSE, i, BILLTYPE);
                                view.setEnable(Boolean.FALSE, i, "isneedattachfile");
                                view.setEnable(Boolean.FALSE, i, "isneedprocessattachfile");
                                view.setEnable(Boolean.FALSE, i, "datefieldtext");
                                view.setEnable(Boolean.FALSE, i, "aiarchive");
                                view.setEnable(Boolean.FALSE, i, "attachtab");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the options of the aiarchive combo. Bill gets values 1, 2 and 3 captioned last
     * month, the month before last and the current month; finance gets 1 and 2 as last period and
     * the period before last. Any other argument leaves the existing items untouched.
     */
    private void buildAiComboItems(String archiveType){
        ComboEdit comboEdit = this.getView().getControl("aiarchive");
        List<ComboItem> combos = new ArrayList<>(2);
        if (BILL.equals(archiveType)) {
            ComboItem item = new ComboItem();
            item.setId("1");
            item.setCaption(new LocaleString(ResManager.loadKDString("上月", "ArchiveSchemeEdit_7", "fi-aef-formplugin", new Object[0])));
            item.setValue("1");
            ComboItem item2 = new ComboItem();
            item2.setId("2");
            item2.setCaption(new LocaleString(ResManager.loadKDString("上上月", "ArchiveSchemeEdit_8", "fi-aef-formplugin", new Object[0])));
            item2.setValue("2");
            combos.add(item);
            combos.add(item2);
            ComboItem item3 = new ComboItem();
            item3.setId("3");
            item3.setCaption(new LocaleString(ResManager.loadKDString("当月", "ArchiveSchemeEdit_17", "fi-aef-formplugin", new Object[0])));
            item3.setValue("3");
            combos.add(item3);
            comboEdit.setComboItems(combos);
        } else if (FINANCE.equals(archiveType)) {
            ComboItem item = new ComboItem();
            item.setId("1");
            item.setCaption(new LocaleString(ResManager.loadKDString("上期", "ArchiveSchemeEdit_9", "fi-aef-formplugin", new Object[0])));
            item.setValue("1");
            ComboItem item2 = new ComboItem();
            item2.setId("2");
            item2.setCaption(new LocaleString(ResManager.loadKDString("上上期", "ArchiveSchemeEdit_10", "fi-aef-formplugin", new Object[0])));
            item2.setValue("2");
            combos.add(item);
            combos.add(item2);
            // The current-period option 3 is added only when
            // SysParamConfig.getBoolean("controlperiodselect", true) returns false, so finance
            // offers either two or three choices.
            if (!SysParamConfig.getBoolean("controlperiodselect", true)) {
                ComboItem item3 = new ComboItem();
                item3.setId("3");
                item3.setCaption(new LocaleString(ResManager.loadKDString("当期", "ArchiveSchemeEdit_18", "fi-aef-formplugin", new Object[0])));
                item3.setValue("3");
                combos.add(item3);
            }
            comboEdit.setComboItems(combos);
        }
    }

    /**
     * Collects the distinct non-empty bill type values of aef_acelre rows whose wayid equals this
     * scheme's id and whose type is '1'. The groupBy on billtype removes duplicates in the query,
     * and the HashSet absorbs any left. Returns an empty set when the id is not positive, so a
     * scheme without an id never looks locked.
     */
    private Set<String> getTypeByAcelre(){
        IDataModel model = this.getModel();
        Long id = (Long) model.getValue("id");
        Set<String> typeSet = new HashSet<>(5);
        if(id > 0L){
            QFilter[] qFilters = new QFilter[2];
            qFilters[0] = new QFilter("wayid", "=", id);
            qFilters[1] = new QFilter("type", "=", '1');
            DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), AEF_ACELRE,
                    BILLTYPE, qFilters, null).groupBy(new String[] {BILLTYPE}).finish();
            try {
                for (Row row : ds) {
                    String billtype = row.getString(BILLTYPE);
                    if (StringUtils.isNotEmpty(billtype)) {
                        typeSet.add(billtype);
                    }
                }
            } finally {
                // The DataSet is closed in finally so the query resources are released even if
                // reading a row throws.
                if(ds != null) {
                    ds.close();
                }
            }
        }
        return typeSet;
    }

    /**
     * Returns a map with exactly two keys, billTypeSet and tccitTypeSet, both always present
     * though possibly empty, so callers read them without null checks. billTypeSet holds the
     * distinct bill types of aef_acelre_tax rows for this scheme with type '1'.
     */
    private Map<String, Set<String>> getTaxByAcelre() {
        IDataModel model = this.getModel();
        Long id = (Long) model.getValue("id");
        Map<String, Set<String>> returnMap = new HashMap<>(2);
        Set<String> billTypeSet = new HashSet<>(5);
        Set<String> tccitTypeSet = new HashSet<>(5);
        if (id > 0L) {
            List<QFilter> qFilters = new ArrayList<>(4);
            QFilter qFilter1 = new QFilter("wayid", "=", id);
            QFilter qFilter2 = new QFilter("type", "=", '1');
            qFilters.add(qFilter1);
            qFilters.add(qFilter2);
            DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), "aef_acelre_tax",
                    BILLTYPE, qFilters.toArray(new QFilter[0]), null).groupBy(new String[] {BILLTYPE}).finish();
            try {
                for (Row row : ds) {
                    String billtype = row.getString(BILLTYPE);
                    if (StringUtils.isNotEmpty(billtype)) {
                        billTypeSet.add(billtype);
                    }
                }
            } finally {
                if(ds != null) {
                    ds.close();
                }
            }
            // Only when tcvat_nsrxx has records is a second query run; it appends a billtype
            // filter to the same wayid and type filters and reads each row's otherdata_tag JSON,
            // keeping its taxticcttype entry. Rows with an empty otherdata_tag add nothing.
            if (billTypeSet.contains(TCVAT_NSRXX)) {
                QFilter qFilter3 = new QFilter(BILLTYPE, "=", TCVAT_NSRXX);
                qFilters.add(qFilter3);
                DataSet ds1 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "aef_acelre_tax",
                        "billtype, otherdata_tag", qFilters.toArray(new QFilter[0]), null);
                try {
                    for (Row row : ds1) {
                        String otherdata = row.getString("otherdata_tag");
                        if (StringUtils.isNotEmpty(otherdata)) {
                            Map<String, Object> map = SerializationUtils.fromJsonString(otherdata, Map.class);
                            tccitTypeSet.add((String) map.get("taxticcttype"));
                        }
                    }
                } finally {
                    if(ds1 != null) {
                        ds1.close();
                    }
                }
            }
        }
        returnMap.put("billTypeSet", billTypeSet);
        returnMap.put("tccitTypeSet", tccitTypeSet);
        return returnMap;
    }

    /**
     * Refuses deletions of rows tied to records and names them in one tip. A single setCancel on
     * the event cancels the whole request, so if any selected row matches, none of the selected
     * rows are deleted.
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        IDataModel model = getModel();
        String archivetype = (String) model.getValue(ARCHIVETYPE);
        String rowMsg = "";
        int[] rowIndexs = e.getRowIndexs();
        if (FINANCE.equals(archivetype) || BILL.equals(archivetype)) {
            Set<String> typeSet = getTypeByAcelre();
            if(typeSet.isEmpty()){
                return;
            }
            DynamicObjectCollection entryEntity = model.getEntryEntity(ENTITY);
            StringBuilder rows = new StringBuilder();
            for (int rowIndex : rowIndexs) {
                DynamicObject dynamicObject = entryEntity.get(rowIndex);
                String billtype = dynamicObject.getString("billtype.number");
                // For finance and bill, only a saved row (isOldRow) of a recorded bill type
                // blocks; a newly added row of the same bill type can still be removed.
                if(typeSet.contains(billtype) && isOldRow(ENTITY, rowIndex)){
                    e.setCancel(true);
                    rows.append(rowIndex + 1).append("，");
                }
            }
            rowMsg = rows.toString();
        } else if (REPORTFORM.equals(archivetype)) {
            for (int rowIndex : rowIndexs) {
                // Report schemes protect only the first row, and only when aef_acelre_rpt has
                // records for the scheme; the message then names row 1.
                if (rowIndex == 0 && isExistRptAcelre()) {
                    e.setCancel(true);
                    rowMsg = "1，";
                }
            }
        } else if (TAX.equals(archivetype)) {
            Map<String, Set<String>> returnMap = getTaxByAcelre();
            Set<String> typeSet = returnMap.get("billTypeSet");
            Set<String> tccitTypeSet = returnMap.get("tccitTypeSet");
            if(typeSet.isEmpty()){
                return;
            }
            DynamicObjectCollection entryEntity = model.getEntryEntity(ENTITY);
            StringBuilder rows = new StringBuilder();
            for (int rowIndex : rowIndexs) {
                DynamicObject dynamicObject = entryEntity.get(rowIndex);
                String billtype = dynamicObject.getString("billtype.number");
                // Tax rows follow the same split as setEnableByAcelre: tcvat_nsrxx rows block only
                // when their taxticcttype number was recorded, other recorded bill types always
                // block. Unlike the finance and bill branch, the saved state of the row is not
                // checked.
                if (typeSet.contains(billtype)) {
                    if (TCVAT_NSRXX.equals(billtype)) {
                        if (tccitTypeSet.contains(dynamicObject.getString("taxticcttype.number"))) {
                            e.setCancel(true);
                            rows.append(rowIndex + 1).append("，");
                        }
                    } else {
                        e.setCancel(true);
                        rows.append(rowIndex + 1).append("，");
                    }
                }
            }
            rowMsg = rows.toString();
        }
        // Row numbers are one-based and comma-terminated, so blocking rows 0 and 2 gives "1，3，",
        // trimmed to "1，3" before it is formatted into the message.
        if (StringUtils.isNotEmpty(rowMsg)) {
            this.getView().showTipNotification(String.format(ResManager.loadKDString("第%s行分录已关联归档记录，不能删除。", "ArchiveSchemeEdit_5", "fi-aef-formplugin", new Object[0]), rowMsg.substring(0, rowMsg.length() - 1)));
        }
    }

    /**
     * New tax rows default to taxarchivedata "tccit" with bill type tcvat_nsrxx, and the bill type
     * is then disabled; the check reads back the row's own data entity, so it holds whenever the
     * first setValue took effect.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String archiveType = (String) this.getModel().getValue(ARCHIVETYPE);
        if (TAX.equals(archiveType)) {
            RowDataEntity[] rows = e.getRowDataEntities();
            for (RowDataEntity rowDataEntity : rows) {
                this.getModel().setValue("taxarchivedata", "tccit", rowDataEntity.getRowIndex());
                this.getModel().setValue(BILLTYPE, TCVAT_NSRXX, rowDataEntity.getRowIndex());
                if (rowDataEntity.getDataEntity().getString("taxarchivedata").equals("tccit")) {
                    this.getView().setEnable(Boolean.FALSE, rowDataEntity.getRowIndex(), BILLTYPE);
                }
            }
        }
    }


    /**
     * 字段进行回发操作前触发，此时没有数据传递到后台，也没把数据改变触发到界面
     */
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // Edits to the report query range are cancelled on saved rows of a scheme that has
        // aef_acelre_rpt records, before the new value reaches the model. Other field keys pass
        // through untouched.
        String key = ((Control) e.getSource()).getKey();
        switch (key) {
            case "archiverangereport":
                // 归档类型为报表，点击归档查询范围
                if (isOldRow(ENTITY, e.getRowIndex()) && isExistRptAcelre()) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("本行分录已关联归档记录，不能修改。", "ArchiveSchemeEdit_6", "fi-aef-formplugin", new Object[0]));
                }

                break;
        }
    }

    /**
     * True when any aef_acelre_rpt row has this scheme's id as wayid; unlike the other lookups it
     * filters on neither type nor bill type.
     */
    private boolean isExistRptAcelre() {
        Long id = (Long) this.getModel().getValue("id");
        return QueryServiceHelper.exists("aef_acelre_rpt", new QFilter("wayid", "=", id).toArray());
    }

    /**
     * A row counts as saved when its entity id is positive; a row not yet stored carries 0. A
     * missing row entity yields false.
     */
    private boolean isOldRow(String entryKey, int rowIndex) {
        DynamicObject entity = this.getModel().getEntryRowEntity(entryKey, rowIndex);
        if (null != entity) {
            return entity.getLong("id") > 0L;
        }
        return false;
    }

    /**
     * Keeps dependent row fields consistent with the field that changed. rowIndex comes from the
     * first entry of the change set, so each case works on a single row.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        IDataModel model = getModel();
        IFormView view = getView();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (key) {
            case ARCHIVETYPE:
                // Changing the archive type discards every entry row and starts over with one
                // blank row, because rows picked under the old type's F7 filter need not fit the
                // new one; the layout is then rebuilt for the new type.
                model.deleteEntryData(ENTITY);
                model.createNewEntryRow(ENTITY);
                this.setDynamicMetadata();
                String newArchivetype = (String) model.getValue(ARCHIVETYPE);
                view.setVisible(FINANCE.equals(newArchivetype), "refbillrange");
                break;
            case BILLTYPE:
                // A cleared bill type returns at once, leaving the row's other fields as they
                // were.
                DynamicObject newValObj = (DynamicObject) e.getChangeSet()[0].getNewValue();
                // 单据类型切换：清空归档范围等字段；归档类型为财务时，凭证的查询范围、参照凭证可编辑，其余类型不可编辑
                // 是否归档附件（单据类型为凭证、其他业务单据时可修改）
                // 是否处理附件（单据类型为凭证、其他业务单据时可修改）
                if (newValObj == null) {
                    return;
                }
                String newVal = newValObj.getString("number");
                // count() == 1 tests membership in the six report-style types: those rows get both
                // attachment checkboxes locked at "0"; any other type defaults to archiving
                // attachments ("1") without processing them ("0"), both editable.
                if (Arrays.stream(new String[]{"gl_rpt_generalledger", "gl_rpt_subledger", "gl_rpt_subsidiaryledger", "cas_bankjournalformrpt", "cas_cashjournalformrpt", "fa_rpt_card"}).filter(p -> p.equals(newVal)).count() == 1) {
                    model.setValue("isneedattachfile", "0", rowIndex);
                    view.setEnable(Boolean.FALSE, rowIndex, "isneedattachfile");
                    model.setValue("isneedprocessattachfile", "0", rowIndex);
                    view.setEnable(Boolean.FALSE, rowIndex, "isneedprocessattachfile");
                } else {
                    model.setValue("isneedattachfile", "1", rowIndex);
                    view.setEnable(Boolean.TRUE, rowIndex, "isneedattachfile");
                    model.setValue("isneedprocessattachfile", "0", rowIndex);
                    view.setEnable(Boolean.TRUE, rowIndex, "isneedprocessattachfile");
                }
                // tcvat_nsrxx and bei_elecstatement rows keep the processing checkbox disabled
                // even after the branch above enabled it.
                if (TCVAT_NSRXX.equals(newVal)) {
                    view.setEnable(Boolean.FALSE, rowIndex, "isneedprocessattachfile");
                }
                if ("bei_elecstatement".equals(newVal)) {
                    view.setEnable(Boolean.FALSE, rowIndex, "isneedprocessattachfile");
                }
                // For bill schemes the attachment tab text is prefilled: with zero or one
                // attachment panel on the bill's form it shows the localized all-attachments
                // caption, otherwise the panel names joined by a full-width comma.
                if (BILL.equals(model.getValue(ARCHIVETYPE))) {
                    // 单据归档存储附件页签和文件夹
                    Map<String, String> attachTab = getAttachTab(newValObj.getString("number"));
                    String attach = String.join("，", attachTab.values());
                    if (attachTab.size() <= 1) {
                        attach = ResManager.loadKDString("所有附件", "ArchiveSchemeEdit_12", "fi-aef-formplugin", new Object[0]);
                    }
                    model.setValue("attachtab", attach, rowIndex);
                }
                // Every setting tied to the previous bill type is reset, because ranges,
                // templates, reference bills and date fields were chosen against that bill's
                // metadata.
                model.setValue("archiverange", "", rowIndex);
                model.setValue("archiverangejson", "", rowIndex);
                model.setValue("refbillrange", "", rowIndex);
                model.setValue(PRINTTEMPLATE_DISPLAY, "", rowIndex);
                model.setValue(PRINTTEMPLATE_TAG, "", rowIndex);
                model.setValue(PRINTSAMPLEID, "", rowIndex);
                model.setValue("largesamplejson", "", rowIndex);
                model.setValue("largesamplejson_tag", "", rowIndex);
                model.setValue("datefieldtext", "", rowIndex);
                model.setValue("datefield", "", rowIndex);
                String archivetype = (String) model.getValue(ARCHIVETYPE);
                // In finance schemes only voucher rows keep the query range and reference bill
                // columns editable, the same rule afterBindData applies on load.
                if (FINANCE.equals(archivetype)) {
                    // 凭证
                    if ("gl_voucher".equals(newVal)) {
                        view.setEnable(Boolean.TRUE, rowIndex, "archiverange");
                        view.setEnable(Boolean.TRUE, rowIndex, "refbillrange");
                    } else {
                        // 非凭证，不可编辑
                        view.setEnable(Boolean.FALSE, rowIndex, "archiverange");
                        view.setEnable(Boolean.FALSE, rowIndex, "refbillrange");
                    }
                }
                break;
            // Clearing the reference text also drops both stored forms of the voucher sample list,
            // so afterBindData cannot rebuild the text from them later.
            case "refbillrange": // 参照凭证清空后，清空凭证小样式
                String refbillrange = (String) model.getValue("refbillrange", rowIndex);
                if (StringUtils.isBlank(refbillrange)) {
                    model.setValue("largesamplejson", "", rowIndex);
                    model.setValue("largesamplejson_tag", "", rowIndex);
                }
                break;
            case "archiverange": // 查询范围清空后，清空查询范围JSON
                // A blank range text makes the JSON built alongside it meaningless, so that is
                // cleared too.
                String archiverangeVal = (String) model.getValue("archiverange", rowIndex);
                if (StringUtils.isBlank(archiverangeVal)) {
                    model.setValue("archiverangejson", "", rowIndex);
                }
                break;
            case "datefieldtext":
                // 清空归档日期时，一并清空归档日期字段
                String datefieldtext = (String) model.getValue("datefieldtext", rowIndex);
                if (StringUtils.isBlank(datefieldtext)) {
                    model.setValue("datefield", "", rowIndex);
                }
                break;
            case "isneedattachfile": // “是否归档附件”字段，选择“归档”后，归档存储附件页签可选择；选择“不归档”后，归档存储附件页签不可选，且清空已所选的页签
                // 需先选择单据类型
                if (model.getValue(BILLTYPE, rowIndex) == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择“单据类型”。", "ArchiveSchemeEdit_15", "fi-aef-formplugin", new Object[0]));
                    break;
                }
                // When archiving is on, the tab defaults to all panels: one panel or none leaves
                // attachtabjson empty, while two or more store the key-to-name map as JSON, which
                // the attachtab dialog and the getattachtab callback later narrow.
                String isneedattachfile = (String) model.getValue("isneedattachfile", rowIndex);
                if ("0".equals(isneedattachfile)) {
                    view.setEnable(Boolean.FALSE, rowIndex, "attachtab");
                    model.setValue("attachtab", "", rowIndex);
                    model.setValue("attachtabjson", "", rowIndex);
                } else {
                    view.setEnable(Boolean.TRUE, rowIndex, "attachtab");
                    DynamicObject billTypeObj = (DynamicObject) model.getValue(BILLTYPE, rowIndex);
                    String billType = billTypeObj.getString("number");
                    Map<String, String> attachTab = getAttachTab(billType);
                    String attach = String.join("，", attachTab.values());
                    if (attachTab.size() <= 1) {
                        attach = ResManager.loadKDString("所有附件", "ArchiveSchemeEdit_12", "fi-aef-formplugin", new Object[0]);
                        model.setValue("attachtab", attach, rowIndex);
                        model.setValue("attachtabjson", "", rowIndex);
                    } else {
                        model.setValue("attachtab", attach, rowIndex);
                        model.setValue("attachtabjson", SerializationUtils.toJsonString(attachTab), rowIndex);
                    }
                }
                break;
            case "isneedprocessattachfile":
                // “是否处理附件”需先选择单据类型
                if (model.getValue(BILLTYPE, rowIndex) == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择“单据类型”。", "ArchiveSchemeEdit_15", "fi-aef-formplugin", new Object[0]));
                    break;
                }
                // Only the bill type check is done; the checkbox value itself needs no follow-up.
                break;
            case "taxarchivedata":  // 税筹归档单据数据
                // tccit pins the row to tcvat_nsrxx and opens taxticcttype; bill frees the bill
                // type and clears taxticcttype. The bill type is cleared only outside binding, so
                // afterBindData restoring a stored "bill" keeps the saved bill type.
                String taxarchivedata = (String) model.getValue("taxarchivedata", rowIndex);
                if (taxarchivedata.equals("tccit")) {
                    view.setEnable(Boolean.TRUE, rowIndex, "taxticcttype");  // 可编辑
                    view.setEnable(Boolean.FALSE, rowIndex, BILLTYPE); // 不可编辑
                    getModel().setValue(BILLTYPE, TCVAT_NSRXX, rowIndex);
                }
                if (taxarchivedata.equals(BILL)) {
                    view.setEnable(Boolean.TRUE, rowIndex, BILLTYPE);
                    view.setEnable(Boolean.FALSE, rowIndex, "taxticcttype");
                    if (!"true".equals(this.getPageCache().get(IS_FIRST))) {
                        getModel().setValue(BILLTYPE, "", rowIndex);
                    }
                    getModel().setValue("taxticcttype", "", rowIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps each attachment panel key on the given bill's form to the localized name from its
     * AttachmentPanelAp. Containers are first gathered by buildlstField, then only their direct
     * children are tested, so a panel is found when its parent container is reachable from the
     * root. Keys collapse duplicates, and a form with no panels yields an empty map.
     */
    private Map<String, String> getAttachTab(String billType) {
        List<Control> rootItems = FormMetadataCache.getRootControl(billType).getItems();
        Map<String, Control> lstField = new HashMap<>(16);
        for (Control item : rootItems) {
            buildlstField(item, lstField);
        }
        Map<String, String> resultMap = new HashMap<>(16);
        for (Control control : lstField.values()) {
            if (control instanceof Container) {
                List<Control> list = ((Container) control).getItems();
                if (list != null && list.size() > 0) {
                    for (Control item : list) {
                        if (item instanceof AttachmentPanel) {
                            AttachmentPanelAp ap = (AttachmentPanelAp) FormMetaDataUtil.getControlAp(billType, item.getKey());
                            resultMap.put(item.getKey(), ap.getName().getLocaleValue());
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Records the control under its own key on every path and recurses into child containers, so
     * the map ends up with every container reachable from the root plus the root items themselves.
     * Leaf children are never added on their own; they only cause their parent to be put again,
     * which the shared key makes harmless.
     */
    private void buildlstField(Control item, Map<String, Control> lstField) {
        if (item instanceof EntryGrid) {
            lstField.put(item.getKey(), item);
        }
        if (item instanceof Container) {
            List<Control> lstCtls = ((Container) item).getItems();
            for (Control ctl : lstCtls) {
                if (ctl instanceof Container) {
                    lstField.put(item.getKey(), item);
                    buildlstField(ctl, lstField);
                } else {
                    lstField.put(item.getKey(), item);
                }
            }
        } else {
            lstField.put(item.getKey(), item);
        }
    }

    /**
     * Turns the stored datefield name into its display text by scanning the bill's main entity
     * properties for a DateTimeProp of that name. Only the entity's direct properties are
     * searched; if none matches, datefieldtext is set to null. Rows without a datefield are left
     * unchanged.
     */
    private void setArchiveDate(String billNumber, int rowIndex) {
        IDataModel model = getModel();
        String dateField = (String) model.getValue("datefield", rowIndex);
        if (StringUtils.isNotEmpty(dateField)) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(billNumber);
            DynamicPropertyCollection dcps = entityType.getProperties();
            String dateFieldText = null;
            for (IDataEntityProperty dcp : dcps) {
                if ((dcp instanceof DateTimeProp) && dateField.equals(dcp.getName())) {
                    dateFieldText = dcp.getDisplayName().getLocaleValue();
                    break;
                }
            }
            model.setValue("datefieldtext", dateFieldText, rowIndex);
        }
    }

    /**
     * 设置动态界面元数据
     */
    private void setDynamicMetadata(){
        // The tax and attachment columns are hidden first so each branch only shows what its type
        // needs; an unmatched type leaves them hidden. The mustInput flags set here decide which
        // columns a save must find filled.
        IFormView view = getView();
        IDataModel model = getModel();
        String archivetype = (String) model.getValue(ARCHIVETYPE);
        TextEdit textEdit = this.getView().getControl("datefieldtext");
        view.setVisible(false, "attachtab");
        view.setVisible(false, "taxarchivedata");
        view.setVisible(false, "taxticcttype");
        switch (archivetype) {
            case FINANCE:
                buildAiComboItems(FINANCE);
                view.setVisible(true, "archiverange");
                view.setVisible(false, "datefieldtext");
                textEdit.setMustInput(Boolean.FALSE);
                this.setVisible(true);
                break;
            case BILL:
                // Bill schemes show the attachment tab column but disable it at column level,
                // require a date field, and drop the print template requirement that
                // setVisible(true) has just set.
                buildAiComboItems(BILL);
                view.setVisible(true, "archiverange");
                view.setVisible(true, "datefieldtext");
                view.setVisible(true, "attachtab");
                view.setEnable(Boolean.FALSE, "attachtab");
                textEdit.setMustInput(Boolean.TRUE);
                this.setVisible(true);
                TextEdit printcaption = this.getView().getControl(PRINTTEMPLATE_DISPLAY);
                printcaption.setMustInput(false); // 保存校验解锁
                break;
            case REPORTFORM:
                // Report schemes hide the bill columns and, through setVisible(false), show
                // archiverangereport as the required column instead.
                view.setVisible(false, "archiverange");
                view.setVisible(false, "datefieldtext");
                view.setVisible(false, "aiarchive");
                textEdit.setMustInput(Boolean.FALSE);
                this.setVisible(false);
                break;
            case TAX:
                // Tax schemes show their two extra columns, make taxarchivedata the only required
                // one among bill type, date and taxarchivedata, and hide archiverangereport, which
                // here only carries the JSON written in beforeClick.
                this.setVisible(true);
                view.setVisible(true, "taxarchivedata");
                view.setVisible(true, "taxticcttype");
                buildAiComboItems(BILL);
                view.setVisible(true, "archiverange");
                view.setVisible(true, "datefieldtext");
                BasedataEdit billtypeEdit = this.getView().getControl(BILLTYPE);
                TextEdit datefieldEdit = this.getView().getControl("datefieldtext");
                ComboEdit taxarchivedataEdit = this.getView().getControl("taxarchivedata");
                billtypeEdit.setMustInput(Boolean.FALSE);
                datefieldEdit.setMustInput(Boolean.FALSE);
                taxarchivedataEdit.setMustInput(Boolean.TRUE);
                view.setVisible(false, "archiverangereport");
                printcaption = this.getView().getControl(PRINTTEMPLATE_DISPLAY);
                printcaption.setMustInput(false); // 保存校验解锁
                break;
            default :
                break;
        }
    }

    /**
     * Switches the entry between bill mode (true) and report mode (false): bill mode shows and
     * requires the bill type and print template columns while hiding and freeing
     * archiverangereport, and report mode does the reverse. Callers may override single flags
     * afterwards, as setDynamicMetadata does.
     */
    private void setVisible(boolean flag) {
        IFormView view = this.getView();
        if (flag) {
            view.setVisible(Boolean.TRUE, new String[] {BILLTYPE});
            ((BasedataEdit) this.getView().getControl(BILLTYPE)).setMustInput(Boolean.TRUE);
            view.setVisible(Boolean.TRUE, new String[] {"isneedattachfile"});
            view.setVisible(Boolean.TRUE, new String[] {"isneedprocessattachfile"});
            view.setVisible(Boolean.TRUE, new String[] {PRINTTEMPLATE_DISPLAY});
            ((TextEdit) this.getView().getControl(PRINTTEMPLATE_DISPLAY)).setMustInput(Boolean.TRUE);
            view.setVisible(Boolean.FALSE, new String[] {"archiverangereport"});
            ((TextEdit) this.getView().getControl("archiverangereport")).setMustInput(Boolean.FALSE);
            view.setVisible(Boolean.TRUE, new String[] {"archiverange"});
            view.setVisible(Boolean.TRUE, new String[] {"aiarchive"});
        } else {
            view.setVisible(Boolean.FALSE, new String[] {BILLTYPE});
            ((BasedataEdit) this.getView().getControl(BILLTYPE)).setMustInput(Boolean.FALSE);
            view.setVisible(Boolean.FALSE, new String[] {"isneedattachfile"});
            view.setVisible(Boolean.FALSE, new String[] {"isneedprocessattachfile"});
            view.setVisible(Boolean.FALSE, new String[] {PRINTTEMPLATE_DISPLAY});
            ((TextEdit) this.getView().getControl(PRINTTEMPLATE_DISPLAY)).setMustInput(Boolean.FALSE);
            view.setVisible(Boolean.TRUE, new String[] {"archiverangereport"});
            ((TextEdit) this.getView().getControl("archiverangereport")).setMustInput(Boolean.TRUE);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Turns off the unsaved-change check, so closing never prompts even though binding itself
        // writes display values such as refbillrange and printtemplate_display into the model.
        super.beforeClosed(e);
        //取消前台系统自带检查(界面发生变化)
        e.setCheckDataChange(false);
    }

    /**
     * 单据体点击事件
     */
    @Override
    public void click(EventObject evt) {
        // Dispatches button clicks by control key; each branch that opens a child form first
        // records the entry row in the page cache under currentrow, because closedCallBack writes
        // its results to that cached row.
        super.click(evt);
        switch (((Control) evt.getSource()).getKey()) {
            case PRINTTEMPLATE_DISPLAY:             // 打印模板
                // getBillTypeField also stores currentrow and already shows a tip for an empty
                // bill type, so an empty result just returns.
                String billtype = getBillTypeField();
                if (StringUtils.isEmpty(billtype)) {
                    return;
                } else if (TCVAT_NSRXX.equals(billtype)) {
                    this.getView().showTipNotification(ResManager.loadKDString("申报表不需要配置打印模板。", "ArchiveSchemeEdit_13", "fi-aef-formplugin", new Object[0]));
                    break;
                } else if ("bei_elecstatement".equals(billtype)) {
                    this.getView().showTipNotification(ResManager.loadKDString("电子对账单不需要配置打印模板。", "ArchiveSchemeEdit_19", "fi-aef-formplugin", new Object[0]));
                    break;
                }
                // Templates are looked up by the row's bill type; the modal dialog gets them
                // together with the row's current PRINTTEMPLATE_TAG and PRINTSAMPLEID so it can
                // show the existing selection.
                Map<String, String> printsamples = getTemplates(billtype); // 获取单据对应的打印模板list
                if (printsamples.size() > 0) {
                    int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTITY);
                    FormShowParameter parameter = new FormShowParameter();
                    parameter.setFormId(SAMPLEPRINTFORMID);
                    parameter.setCustomParam("formLs", printsamples);
                    parameter.setCustomParam(BILLTYPE, billtype);
                    parameter.setCustomParam("templatelist", (String) getModel().getValue(PRINTTEMPLATE_TAG, rowIndex));
                    parameter.setCustomParam("oldprintsmaple", (String) getModel().getValue(PRINTSAMPLEID, rowIndex));
                    parameter.setCloseCallBack(new CloseCallBack(this, "getselectprintsmaple"));
                    parameter.getOpenStyle().setShowType(ShowType.Modal);
                    getView().showForm(parameter);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("当前单据没有配置打印模板。", "ArchiveSchemeEdit_0", "fi-aef-formplugin", new Object[0]));
                }
                break;
            case "archiverange": // 查询范围
                // The query range dialog is set up by showFormArchiveRange, which picks the
                // callback id from the archive and bill types.
                billtype = getBillTypeField();
                if (StringUtils.isEmpty(billtype)) {
                    return;
                }
                showFormArchiveRange(billtype);
                break;
            case "archiverangereport": // 查询范围（报表）
                // The report range needs no bill type, so the row is cached here directly instead
                // of through getBillTypeField.
                int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTITY);
                this.getPageCache().put("currentrow", Integer.toString(rowIndex));
                showFormArchiveRangeReport();
                break;
            case "datefieldtext": // 归档日期字段
                rowIndex = this.getModel().getEntryCurrentRowIndex(ENTITY);
                billtype = getBillTypeField();
                if (StringUtils.isEmpty(billtype)) {
                    return;
                } else if (TCVAT_NSRXX.equals(billtype)) {
                    this.getView().showTipNotification(ResManager.loadKDString("申报表不需要配置归档日期。", "ArchiveSchemeEdit_14", "fi-aef-formplugin", new Object[0]));
                    break;
                }
                // Cached only after the tcvat_nsrxx check passes, holding the same index
                // getBillTypeField has already stored.
                this.getPageCache().put("currentrow", Integer.toString(rowIndex));
                showFormDateField(billtype);
                break;
            case "attachtab": // 归档存储附件
                billtype = getBillTypeField();
                if (StringUtils.isEmpty(billtype)) {
                    return;
                }
                // getAttachTab plus the extra attachString entry: two panels give three entries
                // and open the selector, while one panel gives two and falls back to all
                // attachments with an empty attachtabjson. The selector opens in view status.
                printsamples = getAttachTab(billtype);
                printsamples.put("attachString", (String) getModel().getValue("attachtab", getModel().getEntryCurrentRowIndex(ENTITY)));
                if (printsamples.size() > 2) {
                    FormShowParameter parameter = new FormShowParameter();
                    parameter.setFormId("aef_attach_select");
                    parameter.setCustomParam("formLs", printsamples);
                    parameter.setCloseCallBack(new CloseCallBack(this, "getattachtab"));
                    parameter.getOpenStyle().setShowType(ShowType.Modal);
                    parameter.setStatus(OperationStatus.VIEW);
                    getView().showForm(parameter);
                } else {
                    String attach = ResManager.loadKDString("所有附件", "ArchiveSchemeEdit_12", "fi-aef-formplugin", new Object[0]);
                    getModel().setValue("attachtab", attach, getModel().getEntryCurrentRowIndex(ENTITY));
                    getModel().setValue("attachtabjson", "", getModel().getEntryCurrentRowIndex(ENTITY));
                    this.getView().showTipNotification(ResManager.loadKDString("当前单据没有多个附件页签。", "ArchiveSchemeEdit_16", "fi-aef-formplugin", new Object[0]));
                }
                break;
            case "refbillrange": // 参考凭证
                billtype = getBillTypeField();
                // The reference bill dialog applies only to voucher rows; other bill types return
                // without a tip. It opens aef_archiverange non-modally as finance, passing any
                // saved largesamplejson_tag.
                if (StringUtils.isEmpty(billtype) || !"gl_voucher".equals(billtype)) {
                    return;
                }
                IDataModel model = getModel();
                rowIndex = this.getModel().getEntryCurrentRowIndex(ENTITY);
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("aef_archiverange");
                showParameter.getOpenStyle().setShowType(ShowType.NonModal);
                showParameter.setCustomParam(ARCHIVETYPE, FINANCE);
                showParameter.setCustomParam(BILLTYPE, billtype);
                String largesamplejson_tag = (String) model.getValue("largesamplejson_tag", rowIndex);
                if (StringUtils.isNotEmpty(largesamplejson_tag)) {
                    showParameter.setCustomParam("largesamplejson_tag", largesamplejson_tag);
                }
                showParameter.setCloseCallBack(new CloseCallBack(this, "refbillrange"));
                this.getView().showForm(showParameter);
                break;
            default :
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // With a null return nothing is written. currentrow must have been cached by the click
        // that opened the dialog; every opening path in click does so, and parsing it fails if it
        // is absent.
        super.closedCallBack(closedCallBackEvent);
        // 弹窗关闭后的回写数据
        Object returnValue = closedCallBackEvent.getReturnData();
        if (returnValue == null) {
            return;
        }
        IDataModel model = this.getModel();
        int currentRow = Integer.parseInt(this.getPageCache().get("currentrow"));
        switch (closedCallBackEvent.getActionId()) {
            case "getselectprintsmaple":
                if (returnValue != null) {
                    List<PrintTemplate> templateList = (List<PrintTemplate>) returnValue;
                    List<String> templatenames = templateList.stream().map(PrintTemplate::getTemplateName).collect(Collectors.toList());
                    // PRINTSAMPLEID is cleared because refreshPrintSampleName prefers it over the
                    // list; leaving it would let an older single template win on the next load.
                    model.setValue(PRINTTEMPLATE_DISPLAY, String.join(",", templatenames), currentRow);
                    model.setValue(PRINTSAMPLEID, "", currentRow);
                    model.setValue(PRINTTEMPLATE_TAG, SerializationUtils.toJsonString(templateList), currentRow);
                }
                break;
            case "archiverange": //查询范围
                Map<String, String> dataMap = (Map<String, String>) returnValue;
                String archiverange = dataMap.get("archiverange");
                String archiverangejson = dataMap.get("archiverangejson");
                // The range text is written only for bill and tax schemes; for finance rows
                // reaching this callback only the JSON is kept.
                String archivetype = (String) model.getValue(ARCHIVETYPE);
                if (BILL.equals(archivetype) || TAX.equals(archivetype)) {
                    model.setValue("archiverange", archiverange, currentRow);
                }
                model.setValue("archiverangejson", archiverangejson, currentRow);
                break;
            case "voucherfilterrange": //查询范围（凭证过滤）
                // Finance voucher rows come back under this id and always write both the range
                // text and its JSON.
                dataMap = (Map<String, String>) returnValue;
                archiverange = dataMap.get("archiverange");
                archiverangejson = dataMap.get("archiverangejson");
                model.setValue("archiverange", archiverange, currentRow);
                model.setValue("archiverangejson", archiverangejson, currentRow);
                break;
            case "refbillrange": // 参照凭证
                dataMap = (Map<String, String>) returnValue;
                // The tag list is resolved to bill display names as in afterBindData, with the
                // same 500-character cap, and the names go into largesamplejson too so the next
                // load can show them without resolving again. An empty or unparsable-to-empty list
                // clears all three fields.
                String largesamplejson_tag = dataMap.get("largesamplejson_tag");
                model.setValue("largesamplejson_tag", largesamplejson_tag, currentRow);
                if (StringUtils.isNotEmpty(largesamplejson_tag)) {
                    List<Printsample> list = SerializationUtils.fromJsonStringToList(largesamplejson_tag, Printsample.class);
                    if (list != null && !list.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        for (Printsample printsample : list) {
                            String billName = EntityMetadataCache.getDataEntityType(printsample.getBillType()).getDisplayName().toString();
                            builder.append(billName).append("，");
                        }
                        String refBillNames = builder.substring(0, builder.length() - 1);
                        if (refBillNames.length() > 500) {
                            refBillNames = refBillNames.substring(0, 500) + "...";
                        }
                        model.setValue("refbillrange", refBillNames, currentRow);
                        model.setValue("largesamplejson", refBillNames, currentRow);
                    } else {    // 弹窗关闭后，凭证小样式list为空
                        model.setValue("refbillrange", "", currentRow);
                        model.setValue("largesamplejson", "", currentRow);
                        model.setValue("largesamplejson_tag", "", currentRow);
                    }
                } else {    // 弹窗关闭后，凭证小样式list为空
                    model.setValue("refbillrange", "", currentRow);
                    model.setValue("largesamplejson", "", currentRow);
                    model.setValue("largesamplejson_tag", "", currentRow);
                }
                break;
            case "archiverangereport": // 查询范围（报表）
                // The report dialog returns both the range text and the sample tag for the row.
                dataMap = (Map<String, String>) returnValue;
                model.setValue("largesamplejson_tag", dataMap.get("largesamplejson_tag"), currentRow);
                model.setValue("archiverangereport", dataMap.get("archiverangereport"), currentRow);
                break;
            case "dateFieldSelector":
                // The date selector returns the display text under text and the field name under
                // id; setArchiveDate rebuilds the text from that name on the next load.
                Map<String, Object> val = (Map<String, Object>) returnValue;
                model.setValue("datefieldtext", val.get("text"), currentRow);
                model.setValue("datefield", val.get("id"), currentRow);
                break;
            case "getattachtab":
                if (returnValue != null) {
                    // The dialog returns the selected tabs as a JSON map string: its values become
                    // the displayed names joined by a full-width comma, and the raw string is kept
                    // as attachtabjson.
                    Map<String, String> map = SerializationUtils.fromJsonString((String) returnValue, Map.class);
                    model.setValue("attachtab", String.join("，", map.values()), currentRow);
                    model.setValue("attachtabjson", returnValue, currentRow);
                }
                break;
            default :
                break;
        }
    }

    /**
     * Narrows the lookup lists before they open. The bill type list depends on the archive type
     * and is refused until one is chosen; the group list offers only leaf groups.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        BasedataEdit baseData = (BasedataEdit) e.getSource();
        ListShowParameter f7List = (ListShowParameter) e.getFormShowParameter();
        if (BILLTYPE.equals(baseData.getKey())) {
            List<QFilter> filters = new ArrayList<>();
            String archiveType = (String) getModel().getValue(ARCHIVETYPE);
            if (StringUtils.isEmpty(archiveType)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择“归档类型”。", "ArchiveSchemeEdit_3", "fi-aef-formplugin", new Object[0]));// 归档类型
                e.setCancel(true);
                return;
            }
            if (FINANCE.equals(archiveType)) {
                // Finance is limited to the fixed numbers in getFormList.
                List<String> formIds = getFormList();
                filters.add(new QFilter("number", "in", formIds));
            } else if (BILL.equals(archiveType)) {
                // Bill schemes take bill forms outside a fixed set of numbers, excluding one
                // application id and one cloud id; tax schemes take bill forms inside that same
                // cloud id except tcvat_nsrxx, so the two lists never overlap. Report schemes set
                // an empty filter list.
                filters.add(new QFilter("number", "not in", Arrays.asList("fa_card_fin", "gl_rpt_generalledger", "gl_rpt_subledger", "gl_voucher", "cas_bankjournal", "cas_cashjournal", "tcvat_nsrxx")));
                filters.add(new QFilter("modeltype", "=", "BillFormModel"));
                filters.add(new QFilter("bizappid", "!=", "/T89/HOQNVSV"));
                filters.add(new QFilter("bizappid.bizcloud", "!=", "/RFOWJE1X=MZ"));
            } else if (TAX.equals(archiveType)) {
                filters.add(new QFilter("modeltype", "=", "BillFormModel"));
                filters.add(new QFilter("bizappid.bizcloud", "=", "/RFOWJE1X=MZ"));
                filters.add(new QFilter("number", "!=", TCVAT_NSRXX));
            }
            f7List.getListFilterParameter().setQFilters(filters);
        }
        if (GROUP.equals(baseData.getKey())) {
            f7List.getListFilterParameter().setFilter(new QFilter("isleaf", "=", Boolean.TRUE));
        }
    }

    // 财务类归档可选的单据类型范围
    private List<String> getFormList () {
        // Used as an in filter for finance bill types; five of these, all but fa_card_fin and
        // gl_voucher, are also in the report-style set that disables attachment archiving.
        return Arrays.asList("fa_card_fin", // 固定资产卡片
                "gl_rpt_generalledger", // 总账报表
                "gl_rpt_subledger", // 明细账报表
                "gl_voucher", // 凭证
                "cas_bankjournalformrpt",  // 银行日记账
                "cas_cashjournalformrpt",  // 现金日记账
                "fa_rpt_card"); // 卡片汇总表
    }

    /**
     * 功能描述: 获取单据对应的打印模板
     *
     * @param formId 单据标识
     * @return 模板编码与名称
     */
    private Map<String, String> getTemplates (String formId) {
        // Builds the template number-to-name map from enabled bos_manageprinttpl rows of the form.
        // A row whose printtplid reference is missing, or whose type is not "B" and whose name is
        // blank, has its id queued for a bos_formmeta lookup. Type "B" rows are taken even with a
        // blank name. Later rows with the same number overwrite earlier ones.
        Map<String, String> templateMap = new HashMap<>();
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("billformid", "=", formId));
        filters.add(new QFilter("enable", "=", "1"));
        DynamicObject[] dyns = BusinessDataServiceHelper.load("bos_manageprinttpl", "printtplid, type", filters.toArray(new QFilter[0]));
        List<Object> oldPrintMetaIdList = new ArrayList<>(dyns.length);
        for (DynamicObject dyn : dyns) {
            String type = dyn.getString("type");
            DynamicObject printTplMetaDynObj = dyn.getDynamicObject("printtplid");
            Object printTplId = dyn.get("printtplid_id");
            if (null == printTplMetaDynObj) {
                oldPrintMetaIdList.add(printTplId);
            } else {
                String name = printTplMetaDynObj.getString("name");
                if (!"B".equals(type)) {
                    if (StringUtils.isBlank(name)) {
                        oldPrintMetaIdList.add(printTplId);
                    } else {
                        templateMap.put(printTplMetaDynObj.getString("number"), name);
                    }
                } else {
                    templateMap.put(printTplMetaDynObj.getString("number"), name);
                }
            }
        }
        // Nothing queued means the second query is skipped.
        if (oldPrintMetaIdList.isEmpty()) {
            return templateMap;
        }
        DynamicObjectCollection formmetaMap = QueryServiceHelper.query("bos_formmeta", "id, number, name", new QFilter("id", "in", oldPrintMetaIdList).toArray());
        if (formmetaMap.size() > 0) {
            for (DynamicObject dynamicObject : formmetaMap) {
                Object number = dynamicObject.get("number");
                Object name = dynamicObject.get("name");
                templateMap.put(number.toString(), name.toString());
            }
        }
        return templateMap;
    }

    /**
     * 重新刷新打印模板列的展示值
     */
    private void refreshPrintSampleName() {
        // Two passes keep the main lookup to one query: the first gathers every template number
        // from PRINTSAMPLEID and from the PRINTTEMPLATE_TAG lists of all rows, the second writes
        // names per row. Names missing from bos_formmeta are loaded one by one from
        // bos_print_meta, and a row where nothing resolves keeps its current display.
        int count = this.getModel().getEntryRowCount(ENTITY);
        // An empty entry skips the query entirely.
        if (count == 0) {
            return;
        }
        ArrayList<String> printsamplels = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String printFormId =this.getModel().getValue(PRINTSAMPLEID, i).toString();
            String printtemplate_tag = this.getModel().getValue(PRINTTEMPLATE_TAG, i).toString();
            if (!StringUtils.isEmpty(printFormId)) {
                printsamplels.add(printFormId);
            }
            if (!StringUtils.isEmpty(printtemplate_tag)) {
                List<PrintTemplate> templateList = SerializationUtils.fromJsonStringToList(printtemplate_tag, PrintTemplate.class);
                List<String> templatenumbers = templateList.stream().map(PrintTemplate::getTemplateNumber).collect(Collectors.toList());
                printsamplels.addAll(templatenumbers);
            }
        }
        // Only PrintModel form metadata is searched, matched by number.
        QFilter filter = new QFilter("modeltype", "=", "PrintModel");
        QFilter filter1 = new QFilter("number", "in", printsamplels);
        QFilter[] filters = {filter, filter1};
        DynamicObjectCollection formmetaMap = QueryServiceHelper.query("bos_formmeta", "number, name", filters);
        Map<String, Object> numNameMap = new HashMap<>(count);
        for (int i = 0; i < formmetaMap.size(); i++) {
            numNameMap.put(formmetaMap.get(i).get("number").toString(), formmetaMap.get(i).get("name"));
        }
        for (int i = 0; i < count; i++) {
            String printSample = this.getModel().getValue(PRINTSAMPLEID, i).toString();
            String printtemplate_tag = this.getModel().getValue(PRINTTEMPLATE_TAG, i).toString();
            // A single PRINTSAMPLEID takes precedence; the template list is used only when it is
            // empty.
            if (StringUtils.isNotEmpty(printSample)) {
                if (numNameMap.get(printSample) != null) {
                    this.getModel().setValue(PRINTTEMPLATE_DISPLAY, numNameMap.get(printSample).toString(), i);
                } else {
                    // 表单元数据中查不到时，按编码从打印元数据中取名称
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_print_meta", "number, name", new QFilter("number", "=", printSample).toArray());
                    if (null != dynamicObject && StringUtils.isNotEmpty(dynamicObject.getString("name"))) {
                        this.getModel().setValue(PRINTTEMPLATE_DISPLAY, dynamicObject.getString("name"), i);
                    }
                }
            } else if (StringUtils.isNotEmpty(printtemplate_tag)) {
                List<PrintTemplate> templateList = SerializationUtils.fromJsonStringToList(printtemplate_tag, PrintTemplate.class);
                List<String> templatenumbers = templateList.stream().map(PrintTemplate::getTemplateNumber).collect(Collectors.toList());
                List<String> displays =new ArrayList<>(2);
                for (String templatenumber : templatenumbers) {
                    if (numNameMap.get(templatenumber) != null) {
                        displays.add(numNameMap.get(templatenumber).toString());
                    } else {
                        // 表单元数据中查不到时，按编码从打印元数据中取名称
                        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_print_meta", "number, name",new QFilter("number", "=", templatenumber).toArray());
                        if (null != dynamicObject && StringUtils.isNotEmpty(dynamicObject.getString("name"))) {
                            displays.add(dynamicObject.getString("name"));
                        }
                    }
                }
                // List names are joined with a full-width comma and written only if at least one
                // resolved.
                if (displays.size() > 0) {
                    this.getModel().setValue(PRINTTEMPLATE_DISPLAY, String.join("，", displays), i);
                }
            }
        }
    }

    /**
     * 功能描述: 获取当前选中行的单据类型编码
     *
     * @return 单据类型编码
     */
    private String getBillTypeField() {
        // Caches the current row under currentrow as a side effect, which closedCallBack depends
        // on. On a tax scheme a tccit row reports tcvat_nsrxx whatever its bill type field holds;
        // otherwise the row's bill type number is returned, and an empty one also raises a tip so
        // callers can simply return.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTITY);
        this.getPageCache().put("currentrow", Integer.toString(rowIndex));
        DynamicObject curRowObj = this.getModel().getEntryRowEntity(ENTITY, rowIndex);
        if ("tccit".equals(curRowObj.getString("taxarchivedata")) && TAX.equals(this.getModel().getValue(ARCHIVETYPE))) {
            return TCVAT_NSRXX;
        }
        String billtype = curRowObj.getString("billtype.number");
        if (StringUtils.isEmpty(billtype)) {
            this.getView().showTipNotification(ResManager.loadKDString("当前单据行“单据类型”为空。", "ArchiveSchemeEdit_4", "fi-aef-formplugin", new Object[0]));
        }
        return billtype;
    }

    /**
     * 功能描述: 弹出查询范围参数设置页面
     *
     * @param billtype 单据类型 billform单据内码
     */
    private void showFormArchiveRange (String billtype) {
        // Opens aef_archiverange non-modally with the bill type and the row's archive period. For
        // saved rows it also passes enable_archiverange, true when aef_acelre records exist for
        // this bill type; the tax table is not consulted here.
        IDataModel model = getModel();
        String archivetype = (String) model.getValue(ARCHIVETYPE);
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTITY);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("aef_archiverange");
        showParameter.getOpenStyle().setShowType(ShowType.NonModal);
        showParameter.setCustomParam(BILLTYPE, billtype);
        showParameter.setCustomParam("archiveperiod", model.getValue("archiveperiod", rowIndex));
        if (isOldRow(ENTITY, rowIndex)) {
            Set<String> billTypeSet = getTypeByAcelre();
            showParameter.setCustomParam("enable_archiverange", billTypeSet.contains(billtype));
        }
        String archiverange = (String) model.getValue("archiverange", rowIndex);
        // Finance voucher rows are shown to the range page as archive type bill with their JSON
        // and use the voucherfilterrange callback, which writes the text as well; every other case
        // passes its real archive type and uses the archiverange callback.
        if ("gl_voucher".equals(billtype) && FINANCE.equals(archivetype)) {
            showParameter.setCustomParam(ARCHIVETYPE, BILL);
            // A blank range text wipes the stored JSON first, so the page never starts from
            // conditions the text no longer shows.
            if (StringUtils.isBlank(archiverange)) {
                model.setValue("archiverangejson", "", rowIndex);
            }
            showParameter.setCustomParam("archiverangejson", model.getValue("archiverangejson", rowIndex));
            CloseCallBack closeCallBack = new CloseCallBack(this, "voucherfilterrange");
            showParameter.setCloseCallBack(closeCallBack);
        } else {
            showParameter.setCustomParam(ARCHIVETYPE, archivetype);
            if (BILL.equals(archivetype) || TAX.equals(archivetype)) {
                if (StringUtils.isBlank(archiverange)) {
                    model.setValue("archiverangejson", "", rowIndex);
                }
                showParameter.setCustomParam("archiverangejson", model.getValue("archiverangejson", rowIndex));
            }
            // Voucher rows outside finance also pass their sample tag, cleared first when the
            // range text is blank.
            if ("gl_voucher".equals(billtype)) {
                if (StringUtils.isBlank(archiverange)) {
                    model.setValue("largesamplejson_tag", "", rowIndex);
                }
                showParameter.setCustomParam("largesamplejson_tag", model.getValue("largesamplejson_tag", rowIndex));
            }
            CloseCallBack closeCallBack = new CloseCallBack(this, "archiverange");
            showParameter.setCloseCallBack(closeCallBack);
        }
        this.getView().showForm(showParameter);
    }

    /**
     * 功能描述: 弹出报表归档查询范围设置页面
     */
    private void showFormArchiveRangeReport () {
        // Opens aef_archiverange_report non-modally with the row's sample tag, cleared first when
        // archiverangereport is blank. enable_archiverange_rpt is passed as TRUE only for saved
        // rows of a scheme with aef_acelre_rpt records; results return through the
        // archiverangereport callback to the row click cached.
        IDataModel model = getModel();
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTITY);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("aef_archiverange_report");
        showParameter.getOpenStyle().setShowType(ShowType.NonModal);
        String archiverangereport = (String) model.getValue("archiverangereport", rowIndex);
        if (StringUtils.isBlank(archiverangereport)) {
            model.setValue("largesamplejson_tag", "", rowIndex);
        }
        if (isOldRow(ENTITY, rowIndex) && isExistRptAcelre()) {
            showParameter.setCustomParam("enable_archiverange_rpt", Boolean.TRUE);
        }
        showParameter.setCustomParam("largesamplejson_tag", model.getValue("largesamplejson_tag", rowIndex));
        CloseCallBack closeCallBack = new CloseCallBack(this, "archiverangereport");
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    private void showFormDateField(String billtype) {
        // Modal date field picker for the bill type; its map result is written by the
        // dateFieldSelector callback to the cached row.
        final FormShowParameter param = new FormShowParameter();
        param.setFormId("aef_archivescheme_date");
        param.setCustomParam(BILLTYPE, billtype);
        param.setCloseCallBack(new CloseCallBack(this, "dateFieldSelector"));
        param.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(param);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Checks the user's license for aef_archivescheme under the given application id before
        // the form is built; without it the open is cancelled with a localized message and the
        // cancel form the result supplies, and the base handler is skipped.
        LicenseCheckResult result = LicenseServiceHelper.checkByAppAndBizObj("/T89/HOQNVSV",
                "aef_archivescheme", Long.valueOf(RequestContext.get().getUserId()));
        if (!result.getHasLicense()) {
            String msg = ResManager.loadKDString("没有会计电子档案集成专业分组许可，请联系管理员。", "ArchiveSchemeEdit_11", "fi-aef-formplugin", new Object[0]);
            e.setCancel(true);
            e.setCancelMessage(msg);
            e.setCancelFormShowParameter(result.getCancelFormShowParameter());
        } else {
            super.preOpenForm(e);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        // Before a tax scheme saves, each row's taxarchivedata and taxticcttype id are packed into
        // archiverangereport as JSON, for example {"taxarchivedata":"tccit","taxticcttype":42};
        // afterBindData unpacks it on the next load. Other archive types save unchanged.
        switch (((Control) evt.getSource()).getKey()) {
            case "save":
                String archivetype = (String) this.getModel().getValue(ARCHIVETYPE);
                if(TAX.equals(archivetype)){
                    DynamicObjectCollection entryDys = this.getModel().getEntryEntity(ENTITY);
                    int rowIndex = 0;
                    for (DynamicObject dyn : entryDys) {
                        Map<String,Object> rangeMap = new HashMap<>(2);
                        rangeMap.put("taxarchivedata", dyn.getString("taxarchivedata"));
                        rangeMap.put("taxticcttype", dyn.get("taxticcttype_id"));
                        this.getModel().setValue("archiverangereport", SerializationUtils.toJsonString(rangeMap), rowIndex);
                        rowIndex++;
                    }
                }
                break;
        }
    }

}
