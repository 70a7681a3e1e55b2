/* Stand-in for the host platform's API: the current user and org of the request. */
package kd.bos.context;

public class RequestContext {
    private static volatile RequestContext current = new RequestContext(1L, 1L);
    private final long userId;
    private final long orgId;

    public RequestContext(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        return current;
    }

    /** Host side: sets the current context. */
    public static void set(RequestContext context) {
        current = context;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }
}
