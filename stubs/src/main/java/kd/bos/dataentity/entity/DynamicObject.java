/* Stand-in for the host platform's API: a data object of an entity type, fields read by name ignoring case. */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type != null) {
            if (type.getPkName() != null) values.put(type.getPkName(), type.isStringPk() ? "" : (Object) 0L);
            for (DynamicProperty p : type.getDynamicProperties()) {
                values.put(p.getName(), p.newDefault());
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /** Reads a field, a dotted path through references, or name_id for the pk of reference name. */
    public Object get(String name) {
        if (values.containsKey(name)) return values.get(name);
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.toLowerCase().endsWith("_id")) {
            Object ref = get(name.substring(0, name.length() - 3));
            if (ref instanceof DynamicObject) return ((DynamicObject) ref).getPkValue();
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return values.get(type != null && type.getPkName() != null ? type.getPkName() : "id");
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) return null;
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : pk.toString();
        }
        return v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) v = ((DynamicObject) v).getPkValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof String && !((String) v).trim().isEmpty()) return Long.parseLong(((String) v).trim());
        return 0L;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) return (Boolean) v;
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v instanceof Date) return (Date) v;
        if (v instanceof Long) return new Date((Long) v);
        return null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : new DynamicObjectCollection(null);
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
