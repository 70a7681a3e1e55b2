/* Stand-in for the host platform's list data provider: the entity's saved objects that match the list's filters. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entity;
    private List<QFilter> filters = new ArrayList<>();

    /** Host side: what the list shows. */
    public void setQuery(String entity, List<QFilter> filters) {
        this.entity = entity;
        this.filters = filters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entity));
        int index = 0;
        for (DynamicObject obj : Store.all(entity)) {
            if (!QFilter.testAll(filters.toArray(new QFilter[0]), obj)) continue;
            if (index++ >= start && rows.size() < limit) rows.add(obj);
        }
        return rows;
    }
}
