/* Stand-in for the host platform's API: a list column's description. */
package kd.bos.entity.list.column;

public class AbstractColumnDesc {
    private final String key;
    private final String fieldName;

    public AbstractColumnDesc(String key, String fieldName) {
        this.key = key;
        this.fieldName = fieldName;
    }

    public String getKey() {
        return key;
    }

    public String getFieldName() {
        return fieldName;
    }
}
