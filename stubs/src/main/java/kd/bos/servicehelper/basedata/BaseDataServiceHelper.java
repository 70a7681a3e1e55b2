/* Stand-in for the host platform's API: base data control strategies, from the host-side assignments. */
package kd.bos.servicehelper.basedata;

import kd.bos.host.Host;

public class BaseDataServiceHelper {
    public static String getBdCtrlStrgy(String entityNumber, String orgId) {
        return Host.ctrlStrategy(entityNumber, orgId);
    }
}
