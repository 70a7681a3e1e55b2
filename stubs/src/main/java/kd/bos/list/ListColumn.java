/* Stand-in for the host platform's API: a column of a list, from the list's metadata. */
package kd.bos.list;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListColumn extends AbstractColumnDesc implements IListColumn {
    public ListColumn(String key, String fieldName) {
        super(key, fieldName);
    }

    @Override
    public String getListFieldKey() {
        return getKey();
    }
}
