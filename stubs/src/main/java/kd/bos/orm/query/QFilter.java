/* Stand-in for the host platform's API: a query condition (path, compare, value) tested against stored objects. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** True when the object meets the condition; through an entry, when any row does. */
    public boolean test(DynamicObject obj) {
        for (Object v : values(obj, property)) {
            if (matches(v)) return true;
        }
        return false;
    }

    /** True when the object meets every filter (null filters mean all). */
    public static boolean testAll(QFilter[] filters, DynamicObject obj) {
        if (filters == null) return true;
        for (QFilter f : filters) {
            if (f != null && !f.test(obj)) return false;
        }
        return true;
    }

    /** The values a path reaches in an object: one, or one per row of an entry on the way. */
    public static List<Object> values(Object obj, String path) {
        List<Object> out = new ArrayList<>();
        collect(obj, path.split("\\."), 0, out);
        return out;
    }

    private static void collect(Object cur, String[] segs, int i, List<Object> out) {
        if (cur instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) cur) {
                if (row.getDataEntityType() != null && row.getDataEntityType().getProperty("fbasedataid") != null
                        && row.getDataEntityType().getProperty(segs[i]) == null) {
                    collect(row.get("fbasedataid"), segs, i, out);
                } else {
                    collect(row, segs, i, out);
                }
            }
            return;
        }
        if (i == segs.length) {
            out.add(cur instanceof DynamicObject ? ((DynamicObject) cur).getPkValue() : cur);
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject d = (DynamicObject) cur;
        String rest = String.join(".", Arrays.copyOfRange(segs, i, segs.length));
        if (i < segs.length - 1 && d.containsProperty(rest)) {
            out.add(d.get(rest));
            return;
        }
        collect(d.get(segs[i]), segs, i + 1, out);
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return same(v, value);
            case "!=":
                return !same(v, value);
            case "in":
                return inValues(v);
            case "not in":
                return !inValues(v);
            case "is null":
                return norm(v) == null || "".equals(norm(v));
            default:
                // Only =, !=, in, not in and is null are served; other operators the platform
                // accepts, such as > or like, throw here.
                throw new IllegalArgumentException("compare operator not served by the stand-in: " + cp);
        }
    }

    private boolean inValues(Object v) {
        Collection<?> list = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : java.util.Collections.singletonList(value);
        for (Object x : list) {
            if (same(v, x)) return true;
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        String x = norm(a);
        String y = norm(b);
        return x == null ? y == null : x.equals(y);
    }

    /** Values of different types compare by their string form ('1', "1", 1 and true match). */
    private static String norm(Object v) {
        if (v == null) return null;
        if (v instanceof DynamicObject) return norm(((DynamicObject) v).getPkValue());
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof Date) return String.valueOf(((Date) v).getTime());
        if (v instanceof BigDecimal) return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        String s = v.toString();
        return "true".equals(s) ? "1" : "false".equals(s) ? "0" : s;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
    }
}
