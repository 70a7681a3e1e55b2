/* Stand-in for the host platform's API: the filter a report opens with. */
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterInfo {
    private final Map<String, Object> items = new LinkedHashMap<>();

    public void addFilterItem(String name, Object value) {
        items.put(name, value);
    }

    public Map<String, Object> getFilterItems() {
        return items;
    }
}
