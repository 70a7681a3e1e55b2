/* Stand-in for the host platform's API: a field of an entity type, read from the form's metadata. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String type;
    private final LocaleString displayName;
    private final String refEntity;
    private final Object defaultValue;
    private final List<String[]> items = new ArrayList<>();
    private DynamicObjectType itemType;

    public DynamicProperty(String name, String type, String displayName, String refEntity, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
        this.refEntity = refEntity;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    /** text, long, int, decimal, boolean, date, combo, basedata, mulbasedata or entry. */
    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    /** Combo items as {value, caption}. */
    public List<String[]> getItems() {
        return items;
    }

    /** The row type of an entry or multi-select field. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isReference() {
        return "basedata".equals(type);
    }

    public boolean isCollection() {
        return "entry".equals(type) || "mulbasedata".equals(type);
    }

    public Object newDefault() {
        if (isCollection()) return new DynamicObjectCollection(itemType);
        if (defaultValue != null) return defaultValue;
        switch (type) {
            case "text": case "combo": return "";
            case "long": return 0L;
            case "int": return 0;
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            default: return null;
        }
    }
}
