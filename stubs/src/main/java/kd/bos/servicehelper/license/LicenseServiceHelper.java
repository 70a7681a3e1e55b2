/* Stand-in for the host platform's licence service: no licence can be had here, so every check is refused. */
package kd.bos.servicehelper.license;

import kd.bos.form.FormShowParameter;
import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
    public static LicenseCheckResult checkByAppAndBizObj(String appId, String bizObj, Long userId) {
        FormShowParameter cancel = new FormShowParameter();
        cancel.setFormId("bos_licensetip");
        cancel.setCustomParam("appId", appId);
        cancel.setCustomParam("bizObj", bizObj);
        return new LicenseCheckResult(false, cancel);
    }
}
