/*
 * Opens a bill's images on the archive server set up in aef_serviceconfig:
 * requestway://serviceip[:serviceport]/?billid=..&billtype=.. (request way "http" when unset).
 * Without a configured server a tip is shown instead.
 */
package kd.fi.aef.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Builds the archive server's address from the one aef_serviceconfig record that an unfiltered
 * queryOne returns, then hands it to the view's openUrl. Host, request way and port are trimmed; a
 * blank host ends the call with a tip and opens nothing.
 */
public class ImageViewUtils {

    private ImageViewUtils() {
    }

    public static void imageView(IFormView view, String billId, String billType) {
        DynamicObject config = QueryServiceHelper.queryOne("aef_serviceconfig", "requestway,serviceip,serviceport",
                (QFilter[]) null);
        // A missing record and a blank serviceip take the same tip path, so config is only read
        // further once it is known to exist.
        String ip = config == null ? null : config.getString("serviceip");
        if (ip == null || ip.trim().isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请先配置归档服务器。", "ImageViewUtils_0", "fi-aef-common"));
            return;
        }
        String way = config.getString("requestway");
        String port = config.getString("serviceport");
        StringBuilder url = new StringBuilder();
        url.append(way == null || way.trim().isEmpty() ? "http" : way.trim()).append("://").append(ip.trim());
        if (port != null && !port.trim().isEmpty()) {
            url.append(':').append(port.trim());
        }
        // Both values are URL-encoded as UTF-8, so a bill id "a b" goes out as "a+b"; a null value
        // is sent as an empty parameter.
        url.append("/?billid=").append(encode(billId)).append("&billtype=").append(encode(billType));
        view.openUrl(url.toString());
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
