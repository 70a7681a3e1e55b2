/* Stand-in for the host platform's API: the filter columns of an entity (fieldName, type, caption). */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityTypeUtil {
    public List<Map<String, Object>> getFilterColumns(MainEntityType type) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (DynamicProperty p : type.getDynamicProperties()) {
            if (p.isCollection()) continue;
            Map<String, Object> column = new HashMap<>();
            column.put("fieldName", p.isReference() ? p.getName() + ".name" : p.getName());
            column.put("type", p.getType());
            column.put("caption", p.getDisplayName().toString());
            columns.add(column);
        }
        return columns;
    }
}
