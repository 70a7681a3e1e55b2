/*
 * The current request's context, as the archive app needs it.
 */
package kd.fi.aef.common.util;

import kd.bos.context.RequestContext;

public class ContextUtil {

    private ContextUtil() {
    }

    /**
     * The current user's id.
     */
    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
