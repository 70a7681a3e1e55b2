/* Stand-in for the host platform's API: a grid where the user builds a filter condition. */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

/**
 * Holds the condition, entity number and columns only as plain fields; nothing reaches a client
 * view.
 */
public class FilterGrid extends Control {
    private final FilterGridState state = new FilterGridState();
    private String entityNumber;
    private List<Map<String, Object>> filterColumns;

    public FilterGrid(String key) {
        super(key);
    }

    public void SetValue(FilterCondition condition) {
        state.setFilterCondition(condition);
    }

    public FilterGridState getFilterGridState() {
        return state;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }
}
