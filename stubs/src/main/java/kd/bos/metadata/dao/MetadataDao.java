/* Stand-in for the host platform's API: design-time descriptions of a form's controls, from its metadata "controls". */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;

public class MetadataDao {
    public static List<ControlAp> getControlAps(String formNumber) {
        List<ControlAp> aps = new ArrayList<>();
        JSONObject meta = EntityMetadataCache.readMeta(formNumber);
        if (meta != null) collect(meta.getJSONArray("controls"), aps);
        return aps;
    }

    private static void collect(JSONArray controls, List<ControlAp> aps) {
        if (controls == null) return;
        for (int i = 0; i < controls.size(); i++) {
            JSONObject c = controls.getJSONObject(i);
            LocaleString name = new LocaleString(c.getString("name"));
            aps.add("attachmentpanel".equals(c.getString("type")) ? new AttachmentPanelAp(c.getString("key"), name)
                    : new ControlAp(c.getString("key"), name));
            collect(c.getJSONArray("items"), aps);
        }
    }
}
