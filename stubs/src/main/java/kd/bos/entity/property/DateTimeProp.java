/* Stand-in for the host platform's API: a date field. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    public DateTimeProp(String name, String displayName, Object defaultValue) {
        super(name, "date", displayName, null, defaultValue);
    }
}
