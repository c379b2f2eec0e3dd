/*
 * Checks the short elapsed-time labels for seconds, minutes, hours and days, and that an API date
 * with or without a trailing Z parses to the same millisecond value, with 0 for unparseable text.
 */
package com.dallezo.agentnotifier.Utils;

import static org.junit.Assert.assertEquals;

import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    @Test
    public void elapsedTimeIsShownInTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        // A 10 s old instant reads Now rather than a seconds count.
        assertEquals("Now", DateTimeUtils.getElapsedTimeString(now - 10 * DateUtils.SECOND_IN_MILLIS));
        // Each offset sits one second past a whole number of units, e.g. 5 min 1 s must still read
        // 5m.
        assertEquals("5m", DateTimeUtils.getElapsedTimeString(now - 5 * DateUtils.MINUTE_IN_MILLIS - 1000));
        assertEquals("3h", DateTimeUtils.getElapsedTimeString(now - 3 * DateUtils.HOUR_IN_MILLIS - 1000));
        assertEquals("3d", DateTimeUtils.getElapsedTimeString(now - 3 * DateUtils.DAY_IN_MILLIS - 1000));
    }

    @Test
    public void apiDatesInEachFormatAreReadAsTheSameInstant() {
        long plain = DateTimeUtils.parseGMTFormatString("2017-03-05T10:20:30.000");
        assertEquals(plain, DateTimeUtils.getTimeInMillis("2017-03-05T10:20:30.000Z"));
        // Unparseable input gives 0 instead of throwing.
        assertEquals(0, DateTimeUtils.parseGMTFormatString("not a date"));
    }
}
