/*
 * Tests of OppoUtils' holiday check and its per-user counters for daily play time and monthly paid
 * amount. instrumentedPackages makes System.currentTimeMillis inside the PayAgents package follow
 * Robolectric's SystemClock, so advancing that clock moves the counters into a new day or month.
 * OppoUtils is a singleton, and the counters are keyed by the user id "u".
 */
package com.lanreLio.PayAgents;

import static org.junit.Assert.*;

import android.os.SystemClock;

import com.norneVio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanreLio.PayAgents")
public class OppoUtilsTest {
    private final Host host = new Host();
    private final OppoUtils utils = OppoUtils.getInstance();

    private static Date day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // 10:00 local on the given day; clear() zeroes seconds and milliseconds so the time is
        // exact.
        c.set(y, m - 1, d, 10, 0);
        return c.getTime();
    }

    @Test
    public void holidays() {
        // OppoAgentTest uses the holiday and the non-holiday dates here to choose between the two
        // play-time limits.
        assertTrue(OppoUtils.isHoliday(day(2026, 9, 19)));
        assertTrue(OppoUtils.isHoliday(day(2026, 10, 1)));
        assertFalse(OppoUtils.isHoliday(day(2026, 9, 22)));
    }

    @Test
    public void playTimeRollsOverDailyAndAmountMonthly() {
        SystemClock.setCurrentTimeMillis(day(2026, 9, 29).getTime());
        utils.saveTotalGameTimeToday("u", 1000);
        utils.saveTotalGameTimeToday("u", 500);
        utils.saveThisMonthAmount("u", 600);
        utils.saveThisMonthAmount("u", 300);
        // Saves add rather than overwrite: 1000 + 500 = 1500 ms and 600 + 300 = 900.
        assertEquals(1500, utils.getTotalGameTimeToday("u"));
        assertEquals(900, utils.getThisMonthAmount("u"));
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // One day later the daily play time starts again from 0, but the monthly amount stays at
        // 900.
        assertEquals(0, utils.getTotalGameTimeToday("u"));
        assertEquals(900, utils.getThisMonthAmount("u"));
        utils.saveTotalGameTimeToday("u", 200);
        assertEquals(200, utils.getTotalGameTimeToday("u"));
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // The second one-day step enters the next month, so the monthly amount resets and then
        // adds up again from 100.
        assertEquals(0, utils.getThisMonthAmount("u"));
        utils.saveThisMonthAmount("u", 100);
        assertEquals(100, utils.getThisMonthAmount("u"));
    }
}
