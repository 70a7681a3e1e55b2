/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;

public class FilterContainerInitArgs extends FilterContainerInitEvent {
    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns) {
        super(commonFilterColumns);
    }
}
