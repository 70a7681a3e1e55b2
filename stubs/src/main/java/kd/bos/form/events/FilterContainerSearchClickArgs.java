/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.form.events;

import java.util.Map;

public class FilterContainerSearchClickArgs {
    private final Map<String, Object> filterValues;

    public FilterContainerSearchClickArgs(Map<String, Object> filterValues) {
        this.filterValues = filterValues;
    }

    public Map<String, Object> getFilterValues() {
        return filterValues;
    }
}
