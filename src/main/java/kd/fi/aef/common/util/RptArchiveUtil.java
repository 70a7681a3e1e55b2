/*
 * Settings of consolidated report archiving. The scene type map (scene number -> scene type sent to
 * the archive) is the system parameter "fi.aef.archive.bcmsceneType": an aef_sysparam record whose
 * value is a JSON object, e.g. {"ACT":"1","BUD":"2"}. Unset, blank or unreadable gives an empty map.
 */
package kd.fi.aef.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class RptArchiveUtil {

    public static final String BCMSCENE_TYPE_KEY = "fi.aef.archive.bcmsceneType";

    private RptArchiveUtil() {
    }

    public static Map<String, String> getSysParamConfigBcmsceneType() {
        Map<String, String> result = new LinkedHashMap<>();
        String value = SysParamConfig.getString(BCMSCENE_TYPE_KEY);
        if (value == null || value.trim().isEmpty()) {
            return result;
        }
        try {
            JSONObject json = JSON.parseObject(value.trim());
            if (json != null) {
                for (Map.Entry<String, Object> entry : json.entrySet()) {
                    if (entry.getValue() != null) {
                        result.put(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
        } catch (RuntimeException e) {
            // a value that is not a JSON object counts as unset
            result.clear();
        }
        return result;
    }
}
