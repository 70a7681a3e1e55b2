/* Stand-in for the host platform's API: an entity type (header, entry or row type) and its properties. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {
    private final String name;
    private final String pkName;
    private final boolean stringPk;
    private LocaleString displayName;
    private final DynamicPropertyCollection properties = new DynamicPropertyCollection();

    /** A type without a pk, such as the flat rows of a query. */
    public DynamicObjectType(String name) {
        this(name, null, false);
    }

    public DynamicObjectType(String name, String pkName, boolean stringPk) {
        this.name = name;
        this.pkName = pkName;
        this.stringPk = stringPk;
        this.displayName = new LocaleString(name);
    }

    public String getName() {
        return name;
    }

    public String getPkName() {
        return pkName;
    }

    public boolean isStringPk() {
        return stringPk;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public DynamicPropertyCollection getProperties() {
        return properties;
    }

    public List<DynamicProperty> getDynamicProperties() {
        List<DynamicProperty> list = new ArrayList<>();
        for (IDataEntityProperty p : properties) list.add((DynamicProperty) p);
        return list;
    }

    public DynamicProperty getProperty(String name) {
        for (IDataEntityProperty p : properties) {
            if (p.getName().equalsIgnoreCase(name)) return (DynamicProperty) p;
        }
        return null;
    }

    /** The entry property that holds a field of that name, or null. */
    public DynamicProperty findEntryOf(String field) {
        for (DynamicProperty p : getDynamicProperties()) {
            if ("entry".equals(p.getType()) && p.getItemType().getProperty(field) != null) return p;
        }
        return null;
    }
}
