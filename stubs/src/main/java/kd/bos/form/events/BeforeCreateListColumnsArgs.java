/* Stand-in for the host platform's API: an event the host fires on the plug-ins. */
package kd.bos.form.events;

import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs {
    private final List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(List<IListColumn> listColumns) {
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public IListColumn getListColumn(String key) {
        for (IListColumn c : listColumns) {
            if (c.getListFieldKey().equals(key)) return c;
        }
        return null;
    }
}
