/*
 * Date helpers of the archive app: a readable duration ("1天2小时0分5秒") between two times or of a
 * number of milliseconds, and a date formatted with a pattern. Leading zero units are left out,
 * units after the first non-zero one are kept; less than a second reads "0秒".
 */
package kd.fi.aef.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

public class DateUtil {

    private static final String PROJECT = "fi-aef-common";

    private DateUtil() {
    }

    /**
     * Duration from start to end; an end before the start reads as zero.
     */
    public static String getPeriodStr(Date start, Date end) {
        return getPeriodStr(end.getTime() - start.getTime());
    }

    /**
     * Duration of the given milliseconds in days, hours, minutes and seconds (rest dropped).
     */
    public static String getPeriodStr(long span) {
        long seconds = Math.max(span, 0L) / 1000L;
        long[] values = {seconds / 86400L, seconds / 3600L % 24L, seconds / 60L % 60L, seconds % 60L};
        String[] units = {
                ResManager.loadKDString("天", "DateUtil_0", PROJECT),
                ResManager.loadKDString("小时", "DateUtil_1", PROJECT),
                ResManager.loadKDString("分", "DateUtil_2", PROJECT),
                ResManager.loadKDString("秒", "DateUtil_3", PROJECT)};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // the seconds are always shown, so a zero span still reads "0秒"
            if (builder.length() > 0 || values[i] > 0L || i == values.length - 1) {
                builder.append(values[i]).append(units[i]);
            }
        }
        return builder.toString();
    }

    /**
     * The date in the pattern (SimpleDateFormat); a null date gives "".
     */
    public static String getDateString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }
}
