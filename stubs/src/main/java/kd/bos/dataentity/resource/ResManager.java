/* Stand-in for the host platform's API: localized texts; one language here, so the default text. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}
