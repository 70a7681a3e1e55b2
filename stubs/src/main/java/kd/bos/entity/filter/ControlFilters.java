/* Stand-in for the host platform's API: a list's filter values per field. */
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {
    private final Map<String, ControlFilter> filters = new LinkedHashMap<>();

    public Map<String, ControlFilter> getFilters() {
        return filters;
    }

    public List<Object> getFilter(String field) {
        ControlFilter f = filters.get(field);
        return f == null ? null : f.getValue();
    }
}
