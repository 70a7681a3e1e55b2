/* Stand-in for the host platform's database: an in-memory store of the saved objects of each entity (host side). */
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * Keeps saved objects as nested maps in static memory, shared process-wide and emptied by reset;
 * unlike a database, nothing outlives the process.
 */
public final class Store {
    /** A saved reference: the entity it points to and the pk. */
    private static final class Ref {
        final String entity;
        final Object pk;

        Ref(String entity, Object pk) {
            this.entity = entity;
            this.pk = pk;
        }
    }

    private static final Map<String, Map<String, Map<String, Object>>> DATA = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100000);
    /** How many levels of references a loaded object resolves into whole objects. */
    private static final int DEPTH = 2;

    private Store() {
    }

    public static synchronized void reset() {
        DATA.clear();
    }

    /** Saves the object: new objects and entry rows get new ids in place; a copy is stored. */
    public static synchronized void save(String entity, DynamicObject obj) {
        assignIds(obj);
        DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(String.valueOf(obj.getPkValue()), persist(obj));
    }

    public static synchronized boolean delete(String entity, Object pk) {
        Map<String, Map<String, Object>> rows = DATA.get(entity);
        return rows != null && rows.remove(String.valueOf(pk)) != null;
    }

    /** All saved objects of an entity, loaded whole. */
    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> list = new ArrayList<>();
        Map<String, Map<String, Object>> rows = DATA.get(entity);
        if (rows != null) {
            for (Map<String, Object> row : rows.values()) list.add(materialize(entity, row, DEPTH));
        }
        return list;
    }

    /** The saved object with that pk, loaded whole, or null. */
    public static synchronized DynamicObject load(String entity, Object pk) {
        Map<String, Map<String, Object>> rows = DATA.get(entity);
        Map<String, Object> row = rows == null || pk == null ? null : rows.get(String.valueOf(pk));
        return row == null ? null : materialize(entity, row, DEPTH);
    }

    /** The object a reference field points to: the saved one, or one that holds only its pk. */
    public static synchronized DynamicObject reference(String entity, Object pk) {
        DynamicObject obj = load(entity, pk);
        if (obj == null) {
            obj = new DynamicObject(typeOf(entity, pk instanceof String));
            obj.set("id", pk);
        }
        return obj;
    }

    private static DynamicObjectType typeOf(String entity, boolean stringPk) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        return type != null ? type : new DynamicObjectType(entity, "id", stringPk);
    }

    private static void assignIds(DynamicObject obj) {
        DynamicObjectType type = obj.getDataEntityType();
        Object pk = obj.getPkValue();
        if (type != null && type.isStringPk()) {
            if (pk == null || "".equals(pk)) obj.set("id", obj.getString("number"));
        } else if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            // Numeric pks come from a counter, so the first new object after start gets 100001;
            // reset does not rewind it.
            obj.set(type == null || type.getPkName() == null ? "id" : type.getPkName(), NEXT_ID.incrementAndGet());
        }
        if (type == null) return;
        for (DynamicProperty p : type.getDynamicProperties()) {
            if (p.isCollection()) {
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) assignIds(row);
            }
        }
    }

    private static Map<String, Object> persist(DynamicObject obj) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject r : (DynamicObjectCollection) v) rows.add(persist(r));
                v = rows;
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                DynamicProperty p = obj.getDataEntityType() == null ? null : obj.getDataEntityType().getProperty(e.getKey());
                String entity = p != null && p.getRefEntity() != null ? p.getRefEntity() : ref.getDataEntityType().getName();
                // References are stored as entity and pk only, so later edits to the referenced
                // object show up when this one is loaded.
                v = new Ref(entity, ref.getPkValue());
            }
            row.put(e.getKey(), v);
        }
        return row;
    }

    private static DynamicObject materialize(String entity, Map<String, Object> row, int depth) {
        return fill(new DynamicObject(typeOf(entity, false)), row, depth);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fill(DynamicObject obj, Map<String, Object> row, int depth) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Ref) {
                Ref ref = (Ref) v;
                Map<String, Map<String, Object>> rows = DATA.get(ref.entity);
                Map<String, Object> target = rows == null ? null : rows.get(String.valueOf(ref.pk));
                // Resolves two levels of references into full objects; deeper ones, or ones whose
                // target is not saved, come back holding only id and, if saved, number.
                if (target != null && depth > 0) {
                    v = materialize(ref.entity, target, depth - 1);
                } else {
                    DynamicObject bare = new DynamicObject(typeOf(ref.entity, ref.pk instanceof String));
                    bare.set("id", ref.pk);
                    if (target != null) bare.set("number", target.get("number"));
                    v = bare;
                }
            } else if (v instanceof List) {
                DynamicProperty p = obj.getDataEntityType() == null ? null : obj.getDataEntityType().getProperty(e.getKey());
                DynamicObjectCollection rows = new DynamicObjectCollection(p == null ? null : p.getItemType());
                for (Map<String, Object> r : (List<Map<String, Object>>) v) {
                    rows.add(fill(new DynamicObject(rows.getDynamicObjectType()), r, depth));
                }
                v = rows;
            }
            obj.set(e.getKey(), v);
        }
        return obj;
    }
}
