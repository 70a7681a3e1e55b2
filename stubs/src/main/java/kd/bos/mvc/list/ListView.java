/*
 * Stand-in for the host platform's list view. Host side, it sets up the filter container from the list's
 * metadata, asks the plug-ins for columns and a data provider, loads the rows and formats every cell
 * through packageData; user actions select rows, click hyperlinks, search and run operations.
 */
package kd.bos.mvc.list;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Store;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class ListView extends kd.bos.mvc.form.FormView implements IListView {
    private final String billFormId;
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final ControlFilters controlFilters = new ControlFilters();
    private final TreeView treeView = new TreeView("treeview");
    private List<IListColumn> columns = new ArrayList<>();
    private ListDataProvider provider;
    private ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private Object focusPk;
    private ListSelectedRow current;

    /** The rows shown and their formatted cells (column key to text), recorded for the reader. */
    public final List<DynamicObject> rows = new ArrayList<>();
    public final List<Map<String, Object>> cells = new ArrayList<>();
    /** Custom choice filters the plug-ins set per filter field. */
    public final Map<String, List<QFilter>> filterChoices = new LinkedHashMap<>();

    public ListView(ListShowParameter parameter) {
        super(parameter, parameter.getBillFormId(), "listPlugins");
        this.billFormId = parameter.getBillFormId();
        JSONArray filters = entityType == null ? null : meta().getJSONArray("filters");
        for (int i = 0; filters != null && i < filters.size(); i++) {
            JSONObject f = filters.getJSONObject(i);
            CommonFilterColumn column = new CommonFilterColumn(f.getString("field"));
            JSONArray items = f.getJSONArray("items");
            if (items != null) {
                for (int j = 0; j < items.size(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    column.getComboItems().add(new ComboItem(new LocaleString(item.getString("caption")), item.getString("value")));
                }
            } else {
                DynamicProperty p = entityType.getProperty(f.getString("field").split("\\.")[0]);
                if (p != null) {
                    for (String[] item : p.getItems()) column.getComboItems().add(new ComboItem(new LocaleString(item[1]), item[0]));
                }
            }
            if (f.containsKey("default")) column.setDefaultValue(f.getString("default"));
            filterColumns.add(column);
        }
        JSONArray listColumns = entityType == null ? null : meta().getJSONArray("listColumns");
        for (int i = 0; listColumns != null && i < listColumns.size(); i++) {
            Object c = listColumns.get(i);
            columns.add(c instanceof JSONObject ? new ListColumn(((JSONObject) c).getString("key"), ((JSONObject) c).getString("field"))
                    : new ListColumn((String) c, (String) c));
        }
    }

    /** The list's open after preOpenForm: the list's new data, filters, columns, data provider, rows. */
    @Override
    public void load() {
        for (AbstractFormPlugin p : plugins) p.initialize();
        for (AbstractFormPlugin p : plugins) p.registerListener(new java.util.EventObject(this));
        for (AbstractFormPlugin p : plugins) p.afterCreateNewData(new java.util.EventObject(this));
        for (FilterColumn column : filterColumns) setFilter(column.getFieldName());
        FilterContainerInitArgs args = new FilterContainerInitArgs(filterColumns);
        for (AbstractListPlugin p : listPlugins()) {
            p.filterContainerInit(args);
            if (p instanceof FilterContainerInitListener) ((FilterContainerInitListener) p).filterContainerInit(args);
        }
        for (FilterColumn column : filterColumns) {
            List<Object> values = new ArrayList<>(((CommonFilterColumn) column).getDefaultValues());
            if (!values.isEmpty()) controlFilters.getFilters().put(filterKey(column.getFieldName()), new ControlFilter(values));
        }
        columns = new ArrayList<>(columns);
        BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(columns);
        for (AbstractListPlugin p : listPlugins()) p.beforeCreateListColumns(columnsArgs);
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
        for (AbstractListPlugin p : listPlugins()) p.beforeCreateListDataProvider(providerArgs);
        provider = providerArgs.getListDataProvider() == null ? new ListDataProvider() : providerArgs.getListDataProvider();
        reload();
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        for (AbstractFormPlugin p : plugins) list.add((AbstractListPlugin) p);
        return list;
    }

    /** A filter field's control filter key: org.name filters by org.id. */
    private static String filterKey(String fieldName) {
        int dot = fieldName.indexOf('.');
        return dot > 0 ? fieldName.substring(0, dot) + ".id" : fieldName;
    }

    /** Loads the rows through the data provider and formats every cell through packageData. */
    public void reload() {
        ListFilterParameter listFilter = ((ListShowParameter) parameter).getListFilterParameter();
        List<QFilter> filters = new ArrayList<>(listFilter.getQFilters());
        if (listFilter.getFilter() != null) filters.add(listFilter.getFilter());
        for (Map.Entry<String, ControlFilter> e : controlFilters.getFilters().entrySet()) {
            String field = e.getKey().split("\\.")[0];
            DynamicProperty p = entityType.getProperty(field);
            List<Object> values = new ArrayList<>();
            for (Object v : e.getValue().getValue()) {
                if ((v instanceof String || v instanceof Number) && !v.toString().trim().isEmpty()) values.add(v);
            }
            // Control filters on date fields are dropped here, so a date filter never narrows the
            // rows, unlike the platform, which filters by the chosen range.
            if (p != null && !"date".equals(p.getType()) && !values.isEmpty()) filters.add(new QFilter(e.getKey(), "in", values));
        }
        provider.setQuery(billFormId, filters);
        rows.clear();
        cells.clear();
        // All stored rows are fetched in one call here, from 0 to Integer.MAX_VALUE, whereas the
        // platform's list loads one page at a time.
        rows.addAll(provider.getData(0, Integer.MAX_VALUE));
        for (DynamicObject row : rows) {
            Map<String, Object> rowCells = new LinkedHashMap<>();
            for (IListColumn c : columns) {
                ListColumn column = (ListColumn) c;
                List<Object> values = QFilter.values(row, column.getFieldName());
                PackageDataEvent e = new PackageDataEvent(column, row, format(values.isEmpty() ? null : values.get(0)));
                for (AbstractListPlugin p : listPlugins()) p.packageData(e);
                rowCells.put(column.getKey(), e.getFormatValue());
            }
            cells.add(rowCells);
        }
    }

    private static Object format(Object value) {
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value;
    }

    public List<IListColumn> getColumns() {
        return columns;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    // ---- user actions (host side) ----

    /** Opens a filter column's choices; the plug-ins may limit them. */
    public List<QFilter> setFilter(String fieldName) {
        SetFilterEvent e = new SetFilterEvent(fieldName);
        for (AbstractListPlugin p : listPlugins()) p.filterColumnSetFilter(e);
        filterChoices.put(fieldName, e.getCustomQFilters());
        return e.getCustomQFilters();
    }

    public List<QFilter> filterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(fieldName);
        for (AbstractListPlugin p : listPlugins()) p.filterContainerBeforeF7Select(e);
        return e.getCustomQFilters();
    }

    /** Searches with {FieldName: [field], Value: [..]} conditions; the plug-ins may change them first. */
    public void search(List<Map<String, List<Object>>> customfilter) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("customfilter", customfilter);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(values);
        for (AbstractListPlugin p : listPlugins()) p.filterContainerSearchClick(args);
        controlFilters.getFilters().clear();
        for (Map<String, List<Object>> c : customfilter) {
            controlFilters.getFilters().put((String) c.get("FieldName").get(0), new ControlFilter(new ArrayList<>(c.get("Value"))));
        }
        reload();
    }

    public void select(Object... pks) {
        selected = new ListSelectedRowCollection();
        for (Object pk : pks) selected.add(new ListSelectedRow(pk));
        current = selected.isEmpty() ? null : selected.get(selected.size() - 1);
    }

    public void focus(Object pk) {
        focusPk = pk;
    }

    public void focusNode(String id, boolean isParent) {
        treeView.getTreeState().setFocusNode(id, isParent);
    }

    /** Clicks a hyperlink cell: its row becomes the current row, then billListHyperLinkClick. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        current = new ListSelectedRow(rows.get(rowIndex).getPkValue());
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, new HyperLinkClickEvent(fieldName, rowIndex));
        for (AbstractListPlugin p : listPlugins()) p.billListHyperLinkClick(args);
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        return selected;
    }

    @Override
    protected void runOperation(String operateKey) {
        // Only delete and deletesingle change stored data here; any other key just reloads the
        // rows, whereas the platform runs the operation through its operation service.
        if ("delete".equals(operateKey) || "deletesingle".equals(operateKey)) {
            for (Object pk : selected.getPrimaryKeyValues()) Store.delete(billFormId, pk);
        }
        if (provider != null) reload();
    }

    // ---- IListView and the list API ----

    @Override
    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    @Override
    public ITreeListView getTreeListView() {
        return () -> treeView;
    }

    public Object getFocusRowPkId() {
        return focusPk;
    }

    public String getEntityTypeId() {
        return billFormId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return current;
    }
}
