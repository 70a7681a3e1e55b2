/* Stand-in for the host platform's API: queries over the store giving flat rows keyed by the selected names. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject obj : Store.all(entity)) {
            if (!QFilter.testAll(filters, obj)) continue;
            DynamicObject row = new DynamicObject(rowType);
            for (String field : selectFields.split(",")) {
                String[] parts = field.trim().split("\\s+");
                if (parts[0].isEmpty()) continue;
                List<Object> values = QFilter.values(obj, parts[0]);
                row.set(parts.length > 1 ? parts[parts.length - 1] : parts[0], values.isEmpty() ? null : values.get(0));
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        for (DynamicObject obj : Store.all(entity)) {
            if (QFilter.testAll(filters, obj)) return true;
        }
        return false;
    }

    /**
     * algoKey and orderBy are ignored here, so rows come in store order, unlike the platform,
     * which sorts by orderBy.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(query(entity, selectFields, filters));
    }
}
