/* Duration texts and date formatting of DateUtil. */
package kd.fi.aef.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void durationUnderASecondReadsZeroSeconds() {
        // Spans below one whole second, including a negative span, are expected to read 0 seconds.
        assertEquals("0秒", DateUtil.getPeriodStr(0L));
        assertEquals("0秒", DateUtil.getPeriodStr(999L));
        assertEquals("0秒", DateUtil.getPeriodStr(-5000L));
    }

    @Test
    public void leadingZeroUnitsAreDroppedLaterOnesKept() {
        assertEquals("5秒", DateUtil.getPeriodStr(5000L));
        assertEquals("1分5秒", DateUtil.getPeriodStr(65000L));
        // Once hours lead, the zero minutes and seconds after them are still written out.
        assertEquals("1小时0分0秒", DateUtil.getPeriodStr(3600000L));
        // 61000 ms is 1 minute 1 second; the zero hours between the days and the minutes stay in
        // the text.
        assertEquals("2天0小时1分1秒", DateUtil.getPeriodStr(2 * 86400000L + 61000L));
    }

    @Test
    public void durationBetweenDates() {
        Date start = new Date(1000000L);
        // 3661000 ms is 3600 + 60 + 1 seconds, which reads as 1 hour 1 minute 1 second from start
        // to the later date.
        assertEquals("1小时1分1秒", DateUtil.getPeriodStr(start, new Date(start.getTime() + 3661000L)));
    }

    @Test
    public void datesFormatWithPatternAndNullIsEmpty() {
        // GregorianCalendar months count from zero, so 0 is January and this date is 5 January
        // 2024.
        Date date = new GregorianCalendar(2024, 0, 5).getTime();
        assertEquals("2024-01-05", DateUtil.getDateString(date, "yyyy-MM-dd"));
        assertEquals("2024年01月05日", DateUtil.getDateString(date, "yyyy年MM月dd日"));
        // A null date formats to an empty string rather than failing.
        assertEquals("", DateUtil.getDateString(null, "yyyy-MM-dd"));
    }
}
