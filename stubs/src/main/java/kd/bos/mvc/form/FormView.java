/*
 * Stand-in for the host platform's form view. Host side, it opens a form from its show parameter with
 * the plug-ins its metadata names, fires their events in the platform's order, runs the user's actions,
 * and records what the form shows (notifications, forms shown, visibility, values) for the reader.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Store;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

public class FormView implements IFormView {
    protected final FormShowParameter parameter;
    protected final MainEntityType entityType;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final FormDataModel model;
    protected FormView parent;
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();

    /** What the form shows, recorded for the reader. */
    public final List<String> notifications = new ArrayList<>();
    public final List<String> confirms = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<FormView> childViews = new ArrayList<>();
    public final List<String> urls = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    public final List<Object[]> clientActions = new ArrayList<>();
    public final List<String> invokedOperations = new ArrayList<>();
    public Object returnData;
    public boolean closed;
    public boolean cancelled;
    public String cancelMessage;
    public FormShowParameter cancelFormShowParameter;

    protected FormView(FormShowParameter parameter, String entity, String pluginKey) {
        this.parameter = parameter;
        this.entityType = EntityMetadataCache.getDataEntityType(entity);
        this.model = entityType == null ? null : new FormDataModel(this, entityType);
        JSONArray names = entityType == null ? null : entityType.getMeta().getJSONArray(pluginKey);
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(names.getString(i)).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + names.getString(i), e);
            }
        }
    }

    /** Creates the view a show parameter asks for, with its plug-ins, without firing any event. */
    public static FormView create(FormShowParameter parameter, FormView parent) {
        FormView view = parameter instanceof ListShowParameter
                ? new ListView((ListShowParameter) parameter) : new FormView(parameter, parameter.getFormId(), "plugins");
        view.parent = parent;
        return view;
    }

    /** Opens as the host does: preOpenForm, then (unless cancelled) the rest of the open. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = create(parameter, parent);
        if (view.preOpen()) view.load();
        return view;
    }

    /** Fires preOpenForm; false when a plug-in cancelled the open (its message is kept). */
    public boolean preOpen() {
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(parameter);
        for (AbstractFormPlugin p : plugins) p.preOpenForm(args);
        cancelled = args.isCancel();
        cancelMessage = args.getCancelMessage();
        cancelFormShowParameter = args.getCancelFormShowParameter();
        return !cancelled;
    }

    /** The open after preOpenForm: initialize, registerListener, new data or the load, binding. */
    public void load() {
        for (AbstractFormPlugin p : plugins) p.initialize();
        for (AbstractFormPlugin p : plugins) p.registerListener(new EventObject(this));
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject saved = pk == null || entityType == null ? null : Store.load(entityType.getName(), pk);
        if (saved != null) {
            model.setDataEntity(saved);
        } else {
            for (AbstractFormPlugin p : plugins) p.afterCreateNewData(new EventObject(this));
        }
        for (AbstractFormPlugin p : plugins) p.beforeBindData(new EventObject(this));
        for (AbstractFormPlugin p : plugins) p.afterBindData(new EventObject(this));
    }

    public void firePropertyChanged(PropertyChangedArgs args) {
        for (AbstractFormPlugin p : plugins) p.propertyChanged(args);
    }

    public void fireAfterAddRow(AfterAddRowEventArgs args) {
        for (AbstractFormPlugin p : plugins) p.afterAddRow(args);
    }

    // ---- user actions (host side) ----

    public void setValue(String key, Object value) {
        model.setValue(key, value);
    }

    public void setValue(String key, Object value, int row) {
        model.setEntryCurrentRowIndex(entryOf(key), row);
        model.setValue(key, value, row);
    }

    private String entryOf(String key) {
        DynamicProperty entry = entityType.getProperty(key) == null ? entityType.findEntryOf(key) : null;
        return entry == null ? key : entry.getName();
    }

    /** Clicks a control (a button, or a field's button) on row, for the listeners registered on it. */
    public boolean click(String key, int row) {
        if (model != null && entityType.getProperty(key) == null && entityType.findEntryOf(key) != null) {
            model.setEntryCurrentRowIndex(entryOf(key), row);
        }
        return click(key);
    }

    public boolean click(String key) {
        Control control = getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        for (ClickListener l : new ArrayList<>(control.getClickListeners())) l.beforeClick(before);
        if (before.isCancel()) return false;
        for (ClickListener l : new ArrayList<>(control.getClickListeners())) l.click(new EventObject(control));
        return true;
    }

    public void itemClick(String key) {
        ItemClickEvent e = new ItemClickEvent(getControl(key), key);
        for (AbstractFormPlugin p : plugins) p.itemClick(e);
    }

    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs e = new CustomEventArgs(key, eventName, eventArgs);
        for (AbstractFormPlugin p : plugins) p.customEvent(e);
    }

    /** Runs an operation: beforeDoOperation (may cancel), the operation, afterDoOperation. */
    public boolean doOperation(String operateKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(
                "save".equals(operateKey) ? new Save() : new AbstractOperate(operateKey), selectedRows());
        for (AbstractFormPlugin p : plugins) p.beforeDoOperation(before);
        if (before.isCancel()) return false;
        runOperation(operateKey);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operateKey);
        for (AbstractFormPlugin p : plugins) p.afterDoOperation(after);
        return true;
    }

    protected kd.bos.entity.datamodel.ListSelectedRowCollection selectedRows() {
        return new kd.bos.entity.datamodel.ListSelectedRowCollection();
    }

    /**
     * Only save does anything in this stub: it stores the object and clears the changed flag.
     * Other operation keys, such as submit, audit or delete, do none of the work the platform's
     * operations would do, though beforeDoOperation and afterDoOperation still fire around them.
     */
    protected void runOperation(String operateKey) {
        if ("save".equals(operateKey)) {
            Store.save(entityType.getName(), model.getDataEntity());
            model.setDataChanged(false);
        }
    }

    /** Opens the F7 picker of a base data field; returns the event, cancelled or with its filters. */
    public BeforeF7SelectEvent f7(String key, int row) {
        BasedataEdit edit = getControl(key);
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_listf7");
        DynamicProperty p = entityType.getProperty(key) != null ? entityType.getProperty(key)
                : entityType.findEntryOf(key) == null ? null : entityType.findEntryOf(key).getItemType().getProperty(key);
        lsp.setBillFormId(p == null ? null : p.getRefEntity());
        if (entityType.getProperty(key) == null && model != null) model.setEntryCurrentRowIndex(entryOf(key), row);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, lsp);
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) l.beforeF7Select(e);
        return e;
    }

    /** Adds an entry row (the model fires afterAddRow) and makes it the current row. */
    public void addRow(String entryKey) {
        model.setEntryCurrentRowIndex(entryKey, model.createNewEntryRow(entryKey));
    }

    /** Deletes entry rows unless a plug-in cancels; true when deleted. */
    public boolean deleteRows(String entryKey, int... rows) {
        BeforeDeleteRowEventArgs e = new BeforeDeleteRowEventArgs(rows);
        for (AbstractFormPlugin p : plugins) p.beforeDeleteRow(e);
        if (e.isCancel()) return false;
        for (int i = rows.length - 1; i >= 0; i--) model.deleteEntryRow(entryKey, rows[i]);
        return true;
    }

    /** Posts a field back to the server; false when a plug-in cancels. */
    public boolean postBack(String key, int row) {
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(getControl(key), row);
        for (AbstractFormPlugin p : plugins) p.beforeFieldPostBack(e);
        return !e.isCancel();
    }

    public void answer(String callBackId, MessageBoxResult result) {
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(callBackId, result);
        for (AbstractFormPlugin p : plugins) p.confirmCallBack(e);
    }

    public void fireClosedCallBack(ClosedCallBackEvent e) {
        for (AbstractFormPlugin p : plugins) p.closedCallBack(e);
    }

    /** The last child view opened for a form id (or a list's bill form id), or null. */
    public FormView child(String formId) {
        for (int i = childViews.size() - 1; i >= 0; i--) {
            FormView c = childViews.get(i);
            if (formId.equals(c.getEntityId()) || formId.equals(c.parameter.getFormId())) return c;
        }
        return null;
    }

    // ---- IFormView ----

    @Override
    public void showForm(FormShowParameter parameter) {
        // The platform always shows the form. This stub records the parameter and opens a child
        // view only when the target has entity metadata; for a list, the target is its bill form
        // id. Any other form is recorded but never opened, so its plug-ins never run.
        shownForms.add(parameter);
        String target = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        if (target != null && EntityMetadataCache.getDataEntityType(target) != null) {
            childViews.add(open(parameter, this));
        }
    }

    /**
     * The platform shows this notification to the user; this stub only adds the text to
     * notifications.
     */
    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    /**
     * The platform shows this error to the user; this stub only records it, in the same list as
     * tips, so the two kinds cannot be told apart.
     */
    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    /**
     * No dialog appears in this stub, unlike the platform. It records "callBackId:message", and a
     * reply reaches the plug-ins only when answer is called with that callback id.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(listener.getCallBackId() + ":" + message);
    }

    /**
     * The platform hides or shows the controls on the client; this stub only records the flag per
     * key, and a later call for the same key overwrites it.
     */
    @Override
    public void setVisible(Boolean flag, String... keys) {
        for (String key : keys) visible.put(key, flag);
    }

    @Override
    public void setEnable(Boolean flag, String... keys) {
        for (String key : keys) enabled.put(key, flag);
    }

    @Override
    public void setEnable(Boolean flag, int row, String... keys) {
        for (String key : keys) enabled.put(key + "#" + row, flag);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::newControl);
    }

    private Control newControl(String key) {
        if ("gridview".equals(key)) return new ListGridView(key);
        if ("filtergridap".equals(key)) return new FilterGrid(key);
        DynamicProperty p = entityType == null ? null : entityType.getProperty(key);
        if (p == null && entityType != null && entityType.findEntryOf(key) != null) {
            p = entityType.findEntryOf(key).getItemType().getProperty(key);
        }
        if (p == null) return new Control(key);
        switch (p.getType()) {
            case "text": return new TextEdit(key);
            case "basedata": case "mulbasedata": return new BasedataEdit(key);
            case "combo": return new ComboEdit(key);
            default: return new FieldEdit(key);
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    /**
     * An empty body in this stub. The platform's updateView refreshes the control on the client
     * with the model's current value; here nothing is sent.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
        doOperation(operateKey);
    }

    /**
     * Only IClientViewProxy gives a service here, a proxy that appends each name and data pair to
     * clientActions. Any other service type gives null in this stub, while the platform supplies
     * its services.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) return (T) (IClientViewProxy) (name, data) -> clientActions.add(new Object[]{name, data});
        return null;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public String getEntityId() {
        return entityType == null ? parameter.getFormId() : entityType.getName();
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return pageCache.get(key);
            }

            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the form: beforeClosed, then the parent's closedCallBack with the CloseCallBack's action id. */
    @Override
    public void close() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (AbstractFormPlugin p : plugins) p.beforeClosed(e);
        if (e.isCancel()) return;
        closed = true;
        if (parent != null && parameter.getCloseCallBack() != null) {
            parent.fireClosedCallBack(new ClosedCallBackEvent(parameter.getCloseCallBack().getActionId(), returnData));
        }
    }

    /**
     * The platform opens the URL in the user's browser; this stub only adds it to urls.
     */
    @Override
    public void openUrl(String url) {
        urls.add(url);
    }

    /** The form's metadata as read from metadata/<number>.json. */
    protected JSONObject meta() {
        return entityType.getMeta();
    }
}
