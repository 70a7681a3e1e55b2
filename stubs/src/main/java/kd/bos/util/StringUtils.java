/* Stand-in for the host platform's API: string checks (the same as the data entity's). */
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
