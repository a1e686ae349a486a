/*
 * Checks DateUtil's relative-time labels, formatting, arithmetic and current-date getters against
 * the clock. Times are built by ago(), so each expected label depends only on the distance from
 * now, not on the day the test runs.
 */
package com.brameria.certificationsystem.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

/** Job 24: DateUtil's time rules. */
public class DateUtilTest {

    /** The time some seconds ago as yyyy-MM-dd HH:mm:ss (the cut second makes it up to 1 s older). */
    private static String ago(long seconds) {
        // Negative seconds give a time in the future, which the future case below uses.
        return DateUtil.yyyy_MM_dd_HHmmss.format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void timeRulesHoldAtTheirBoundaries() {
        // 57 s can read as 58 s once the cut milliseconds and the moment timeLogic reads the clock
        // are counted.
        assertTrue(DateUtil.timeLogic(ago(57)).matches("5[78]秒前"));
        assertEquals("1分钟前", DateUtil.timeLogic(ago(60)));
        // 3598 rather than 3599 keeps one second of room below the hour.
        assertEquals("59分钟前", DateUtil.timeLogic(ago(3598)));
        assertEquals("1小时前", DateUtil.timeLogic(ago(3600)));
        assertEquals("23小时前", DateUtil.timeLogic(ago(86398)));
        assertEquals("昨天", DateUtil.timeLogic(ago(86400)));
        assertEquals("前天", DateUtil.timeLogic(ago(2 * 86400)));
        String older = ago(3 * 86400);
        String future = ago(-3600);
        // Times three days old or in the future come back exactly as given.
        assertEquals(older, DateUtil.timeLogic(older));
        assertEquals(future, DateUtil.timeLogic(future));
        assertEquals("刚刚", DateUtil.circleTimeLogic(ago(0)));
        // circleTimeLogic cuts an older time down to the minute.
        assertEquals("2000-01-02 03:04", DateUtil.circleTimeLogic("2000-01-02 03:04:05"));

        // Adding 30 minutes to 23:50 on the last day of the year rolls into the next year.
        assertEquals("2021-01-01 00:20:00", DateUtil.getEndTime("2020-12-31 23:50:00", "30"));
        // getbetween is the first time minus the second, in milliseconds: 00:00 minus 00:01 gives
        // -60000.
        assertEquals(-60000, DateUtil.getbetween("2020-01-01 00:00:00", "2020-01-01 00:01:00"));
        assertEquals(3.14, DateUtil.getTwoDecimal(3.14159), 0);
        // 1.006 rounds up to 1.01.
        assertEquals(1.01, DateUtil.getTwoDecimal(1.006), 0);

        String now = DateUtil.getCurrentDateTimeyyyyMMddHHmmss();
        // getYear and getMonth join into the yyyyMM head of the timestamp, so the month comes out
        // as two digits.
        assertEquals(now.substring(0, 6), DateUtil.getYear() + DateUtil.getMonth());
        assertEquals(Integer.parseInt(now.substring(6, 8)), DateUtil.getDay());
        assertEquals(Integer.parseInt(now.substring(8, 10)), DateUtil.getHour());
        assertEquals(Integer.parseInt(now.substring(10, 12)), DateUtil.getMinute());
    }

    @Test
    public void emptyOrUnreadableInputGivesEmptyOrZero() {
        // Empty, null or unparseable input yields an empty string, 0 or null rather than an
        // exception.
        assertEquals("", DateUtil.getEndTime("", "30"));
        assertEquals("", DateUtil.getEndTime("2020-12-31 23:50:00", null));
        assertEquals("", DateUtil.getEndTime("not a date", "30"));
        assertEquals(0, DateUtil.getbetween("not a date", "2020-01-01 00:00:00"));
        assertNull(DateUtil.strToDate("", DateUtil.yyyyMMdd));
        assertNull(DateUtil.strToDate("2020/01/01", DateUtil.yyyyMMdd));
        assertEquals("", DateUtil.circleTimeLogic(""));
        // Text in another format passes through circleTimeLogic unchanged.
        assertEquals("2020/01/01", DateUtil.circleTimeLogic("2020/01/01"));
    }
}
