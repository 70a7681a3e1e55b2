/* Stand-in for the host platform's data model: one object of the form's entity; setValue fires propertyChanged. */
package kd.bos.mvc.form;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.Store;

public class FormDataModel implements IDataModel {
    private final FormView view;
    private final DynamicObjectType type;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;
    private boolean dataChanged;

    public FormDataModel(FormView view, DynamicObjectType type) {
        this.view = view;
        this.type = type;
        this.data = new DynamicObject(type);
    }

    /** Host side: the model now holds this object. */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    private DynamicProperty entryOf(String key) {
        return type == null || type.getProperty(key) != null ? null : type.findEntryOf(key);
    }

    @Override
    public Object getValue(String key) {
        DynamicProperty entry = entryOf(key);
        return entry != null ? getValue(key, getEntryCurrentRowIndex(entry.getName())) : data.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicProperty entry = entryOf(key);
        if (entry == null) return data.get(key);
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry.getName());
        return row >= 0 && row < rows.size() ? rows.get(row).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        DynamicProperty entry = entryOf(key);
        if (entry != null) {
            setValue(key, value, getEntryCurrentRowIndex(entry.getName()));
        } else {
            change(data, type.getProperty(key), key, value, 0);
        }
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicProperty entry = entryOf(key);
        if (entry == null) {
            setValue(key, value);
            return;
        }
        DynamicObject rowData = data.getDynamicObjectCollection(entry.getName()).get(row);
        change(rowData, entry.getItemType().getProperty(key), key, value, row);
    }

    private void change(DynamicObject target, DynamicProperty p, String key, Object value, int row) {
        Object old = target.get(key);
        Object converted = convert(p, value);
        target.set(key, converted);
        if (initDepth == 0 && !same(old, converted)) {
            dataChanged = true;
            if (p != null) view.firePropertyChanged(new PropertyChangedArgs(p, new ChangeData[]{new ChangeData(row, converted)}));
        }
    }

    /** A field given the value it holds (base data: the same pk) has not changed: no event. */
    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) a).getPkValue()).equals(String.valueOf(((DynamicObject) b).getPkValue()));
        }
        return java.util.Objects.equals(a, b);
    }

    /** Base data takes an object or a pk ("" clears it); multi-select base data takes pks. */
    private static Object convert(DynamicProperty p, Object value) {
        if (p == null) return value;
        if (p.isReference()) {
            if (value == null || "".equals(value)) return null;
            return value instanceof DynamicObject ? value : Store.reference(p.getRefEntity(), value);
        }
        if ("mulbasedata".equals(p.getType()) && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(p.getItemType());
            Collection<?> pks = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                    : value instanceof Collection ? (Collection<?>) value : java.util.Collections.emptyList();
            for (Object pk : pks) rows.addNew().set("fbasedataid", pk instanceof DynamicObject ? pk : Store.reference(p.getRefEntity(), pk));
            return rows;
        }
        if ("text".equals(p.getType()) || "combo".equals(p.getType())) return value == null ? "" : value.toString();
        return value;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    /** New rows, then one afterAddRow for all of them. */
    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        int[] indexes = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = rows.size();
            added[i] = new RowDataEntity(indexes[i], rows.addNew());
        }
        view.fireAfterAddRow(new AfterAddRowEventArgs(added));
        return indexes;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return data.getDynamicObjectCollection(entryKey).size();
    }

    @Override
    public void deleteEntryData(String entryKey) {
        data.getDynamicObjectCollection(entryKey).clear();
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        data.getDynamicObjectCollection(entryKey).remove(row);
    }
}
