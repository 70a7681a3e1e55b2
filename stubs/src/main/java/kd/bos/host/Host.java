/* Stand-in for the host platform (host side): who is logged in, what they may do, and resetting between runs. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;

/**
 * Keeps grants and strategies in static maps shared process-wide until reset clears them.
 */
public final class Host {
    static final Set<Long> ALL_ORG_USERS = new HashSet<>();
    static final Map<Long, List<Long>> USER_ORGS = new HashMap<>();
    static final Map<Long, Set<String>> USER_ITEMS = new HashMap<>();
    static final Map<String, String> CTRL_STRATEGIES = new HashMap<>();

    private Host() {
    }

    /** Empties the store and every host-side assignment; user 1 in org 1 is logged in. */
    public static void reset() {
        Store.reset();
        ALL_ORG_USERS.clear();
        USER_ORGS.clear();
        USER_ITEMS.clear();
        CTRL_STRATEGIES.clear();
        login(1L, 1L);
    }

    public static void login(long userId, long orgId) {
        RequestContext.set(new RequestContext(userId, orgId));
    }

    public static void grantAllOrgs(long userId) {
        ALL_ORG_USERS.add(userId);
    }

    public static void grantOrgs(long userId, Long... orgIds) {
        USER_ORGS.put(userId, new ArrayList<>(java.util.Arrays.asList(orgIds)));
    }

    public static void grantItem(long userId, String permItemId) {
        USER_ITEMS.computeIfAbsent(userId, k -> new HashSet<>()).add(permItemId);
    }

    public static void setCtrlStrategy(String entity, long orgId, String strategy) {
        CTRL_STRATEGIES.put(entity + "/" + orgId, strategy);
    }

    public static boolean hasAllOrgs(long userId) {
        return ALL_ORG_USERS.contains(userId);
    }

    public static List<Long> orgsOf(long userId) {
        List<Long> orgs = USER_ORGS.get(userId);
        return orgs == null ? new ArrayList<>() : new ArrayList<>(orgs);
    }

    public static boolean hasItem(long userId, String permItemId) {
        return USER_ITEMS.getOrDefault(userId, new HashSet<>()).contains(permItemId);
    }

    /**
     * Keys join entity and org as text, so a strategy set for org 5 of entity bd is found by
     * passing "5".
     */
    public static String ctrlStrategy(String entity, String orgId) {
        return CTRL_STRATEGIES.get(entity + "/" + orgId);
    }
}
