/* Stand-in for the host platform's API: turns a filter condition into a readable text over an entity's fields. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class FilterBuilder {
    private final MainEntityType type;
    private final FilterCondition condition;
    private String filterString = "";

    public FilterBuilder(MainEntityType type, FilterCondition condition, boolean ignoreMainOrg) {
        this.type = type;
        this.condition = condition;
    }

    public void buildFilter(boolean withFields) {
        List<String> parts = new ArrayList<>();
        if (condition != null) {
            for (Map<String, Object> row : condition.getFilterRow()) {
                String field = String.valueOf(row.get("fieldName"));
                DynamicProperty p = type.getProperty(field.split("\\.")[0]);
                String caption = p == null ? field : p.getDisplayName().toString();
                Object value = row.get("value");
                String text = value instanceof Collection ? String.join(",", toStrings((Collection<?>) value)) : String.valueOf(value);
                parts.add(caption + " " + row.get("compareType") + " " + text);
            }
        }
        filterString = String.join(" AND ", parts);
    }

    private static List<String> toStrings(Collection<?> values) {
        List<String> list = new ArrayList<>();
        for (Object v : values) list.add(String.valueOf(v));
        return list;
    }

    public String getFilterString() {
        return filterString;
    }
}
