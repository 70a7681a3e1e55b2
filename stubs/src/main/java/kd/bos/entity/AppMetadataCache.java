/* Stand-in for the host platform's API: app info read from metadata/<app>.json. */
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        JSONObject meta = EntityMetadataCache.readMeta(appNumber);
        return new AppInfo(meta == null ? appNumber : meta.getString("id"));
    }
}
