/* Stand-in for the host platform's API: a form's layout (its metadata "controls") as controls. */
package kd.bos.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

public class FormMetadataCache {
    public static FormRoot getRootControl(String formNumber) {
        FormRoot root = new FormRoot(formNumber);
        JSONObject meta = EntityMetadataCache.readMeta(formNumber);
        if (meta != null) addItems(root, meta.getJSONArray("controls"));
        return root;
    }

    private static void addItems(Container parent, JSONArray controls) {
        if (controls == null) return;
        for (int i = 0; i < controls.size(); i++) {
            JSONObject c = controls.getJSONObject(i);
            String key = c.getString("key");
            String type = c.getString("type");
            Control control;
            if ("attachmentpanel".equals(type)) {
                control = new AttachmentPanel(key);
            } else if ("entrygrid".equals(type)) {
                control = new EntryGrid(key);
            } else if (c.containsKey("items") || "container".equals(type)) {
                Container container = new Container(key);
                addItems(container, c.getJSONArray("items"));
                control = container;
            } else {
                control = new Control(key);
            }
            parent.getItems().add(control);
        }
    }
}
