/* Stand-in for the host platform's API: the main entity type of a form, with the form's metadata. */
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final JSONObject meta;

    public MainEntityType(String name, boolean stringPk, JSONObject meta) {
        super(name, "id", stringPk);
        this.meta = meta;
    }

    public String getMainOrg() {
        return meta.getString("mainOrg");
    }

    /** The form's metadata as read from metadata/<number>.json. */
    public JSONObject getMeta() {
        return meta;
    }
}
