/* Stand-in for the host platform's API: the rows of a query, iterable once grouped or not. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return () -> {
            Map<List<String>, DynamicObject> groups = new LinkedHashMap<>();
            for (DynamicObject row : rows) {
                List<String> key = new ArrayList<>();
                for (String f : fields) key.add(row.getString(f));
                // Each group keeps its first whole row with every field, whereas the platform's
                // grouped rows hold only the group fields and aggregates.
                groups.putIfAbsent(key, row);
            }
            return new DataSet(new ArrayList<>(groups.values()));
        };
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<DynamicObject> it = rows.iterator();
        return new Iterator<Row>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Row next() {
                DynamicObject row = it.next();
                return new Row() {
                    public Object get(String field) {
                        return row.get(field);
                    }

                    public String getString(String field) {
                        return row.getString(field);
                    }

                    public Long getLong(String field) {
                        return row.get(field) == null ? null : row.getLong(field);
                    }
                };
            }
        };
    }

    /**
     * Frees nothing in this stub, unlike the platform's DataSet.
     */
    @Override
    public void close() {
    }
}
