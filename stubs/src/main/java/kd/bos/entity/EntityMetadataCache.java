/* Stand-in for the host platform's API: entity types built from classpath resources metadata/<number>.json. */
package kd.bos.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateTimeProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    /** The entity type of a form or entity, or null when it has no metadata. */
    public static MainEntityType getDataEntityType(String number) {
        if (number == null) return null;
        MainEntityType type = CACHE.get(number);
        if (type == null) {
            JSONObject meta = readMeta(number);
            if (meta == null) return null;
            type = build(number, meta);
            CACHE.put(number, type);
        }
        return type;
    }

    /** The raw metadata/<number>.json, or null. */
    public static JSONObject readMeta(String number) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MainEntityType build(String number, JSONObject meta) {
        MainEntityType type = "bill".equals(meta.getString("kind")) ? new BillEntityType(number, meta)
                : new MainEntityType(number, "string".equals(meta.getString("pkType")), meta);
        type.setDisplayName(new LocaleString(meta.getString("name")));
        addFields(type, meta.getJSONObject("fields"));
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) return;
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            JSONObject f = (JSONObject) e.getValue();
            String kind = f.getString("type");
            Object def = f.get("default");
            DynamicProperty p = "date".equals(kind) ? new DateTimeProp(e.getKey(), f.getString("name"), def)
                    : new DynamicProperty(e.getKey(), kind, f.getString("name"), f.getString("ref"), def);
            JSONArray items = f.getJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    p.getItems().add(new String[]{item.getString("value"), item.getString("caption")});
                }
            }
            if ("entry".equals(kind)) {
                DynamicObjectType rowType = new DynamicObjectType(e.getKey(), "id", false);
                addFields(rowType, f.getJSONObject("fields"));
                p.setItemType(rowType);
            } else if ("mulbasedata".equals(kind)) {
                DynamicObjectType rowType = new DynamicObjectType(e.getKey(), "pkid", false);
                rowType.getProperties().add(new DynamicProperty("fbasedataid", "basedata", null, f.getString("ref"), null));
                p.setItemType(rowType);
            }
            type.getProperties().add(p);
        }
    }
}
