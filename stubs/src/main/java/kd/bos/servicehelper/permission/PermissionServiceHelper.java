/* Stand-in for the host platform's API: permissions, answered from the host-side assignments. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    /**
     * appId, entityNumber and permItemId are ignored here, so every item gives the same orgs,
     * unlike the platform.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        return getUserHasPermOrgs(userId);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNumber, String permItemId) {
        return getUserHasPermOrgs(userId);
    }

    /** All-org users get every saved org; others the orgs assigned to them. */
    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        if (Host.hasAllOrgs(userId)) {
            List<Long> orgs = new ArrayList<>();
            for (DynamicObject org : Store.all("bos_org")) orgs.add(org.getLong("id"));
            return new HasPermOrgResult(true, orgs);
        }
        return new HasPermOrgResult(false, Host.orgsOf(userId));
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNumber, String permItemId) {
        return Host.hasItem(userId, permItemId);
    }
}
