/*
 * Tests the date wrapper's conversions between yyyyMMddHHmmss numbers, text and calendar fields,
 * and its day, minute and second differences, rounding, anniversaries, human-readable ages and the
 * system date-order lookup. setUp saves the JVM default time zone and sets UTC, so the
 * hand-computed expectations hold on any machine. Some tests then switch the default to other
 * zones part way through. tearDown puts the saved zone back so those switches never reach later
 * tests.
 */
package com.bellatia.libjee.utils;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BDDateTest {
    /**
     * The default zone captured before each test, held only so tearDown can restore it.
     */
    private TimeZone mZone;

    @Before
    public void setUp() {
        mZone = TimeZone.getDefault();
        // Expected strings such as "2024-03-15 00:00:00" are worked out for UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        // Needed even though setUp resets the zone, because the tests leave GMT-03:30 or
        // America/New_York as the default.
        TimeZone.setDefault(mZone);
    }

    @Test
    public void readsNumbersAndTextAndWritesThemBack() {
        // An eight-digit number is read as a date alone, so the time fields come out as zero.
        assertEquals("2024-03-15 00:00:00", new BDDate(20240315L).toString());
        assertEquals(20240315123456L, new BDDate(20240315123456L).getLong());
        BDDate text = new BDDate("2024-03-15 12:34:56");
        assertEquals(20240315123456L, text.getLong());
        assertEquals(3, text.getMonth());
        assertEquals(20240315L, new BDDate("2024-03-15").getLongDateOnly());
        // Zero is treated as "no date": toString gives "" and getLong gives 0 again.
        BDDate empty = new BDDate(0L);
        assertEquals("", empty.toString());
        assertEquals(0L, empty.getLong());

        // constructors take 1-based months, setDate and setMonth 0-based
        BDDate d = new BDDate(2024, 2, 10);
        // Month 2 is February here, and 2024 is a leap year, so the last day is 29.
        assertEquals(29, d.getLastDayOfMonth());
        // Month 0 means January for setDate, and getMonth reports it back 1-based as 1.
        d.setDate(2024, 0, 15);
        assertEquals(1, d.getMonth());
        d.setMonth(1);
        assertEquals(2, d.getMonth());
        // The clone must not share state with d: moving the copy a day leaves d on its own day.
        BDDate copy = d.clone();
        copy.addDays(1);
        assertFalse(copy.isSameDay(d));
        // getCalendar is live: format reads outside changes
        d.getCalendar().set(Calendar.YEAR, 2030);
        assertTrue(d.format("yyyy").equals("2030"));

        // Local 09:30 at GMT+9 is 00:30 GMT the same day, so getGmtLong shifts the time while
        // format keeps the local wall time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        BDDate seoul = new BDDate(2024, 3, 15, 9, 30, 0);
        assertEquals(20240315003000L, seoul.getGmtLong());
        assertEquals("09:30", seoul.format("HH:mm"));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        // With the default at GMT-03:30 the stored 12:00 is expected to show as 12:00 minus 3:30,
        // that is 08:30.
        assertEquals("08:30", new BDDate(2024, 3, 15, 12, 0, 0).formatCurrTz("HH:mm", Locale.US));
    }

    /** Milliseconds zeroed, so whole-second differences are exact. */
    private static BDDate at(int y, int m, int d, int h, int min) {
        BDDate date = new BDDate(y, m, d);
        date.setTime(h, min, 0);
        return date;
    }

    @Test
    public void differencesAndRounding() {
        // The two values are two minutes apart but fall on different calendar dates.
        BDDate late = at(2024, 3, 15, 23, 59);
        BDDate early = at(2024, 3, 16, 0, 1);
        // differenceDaysOnly compares dates alone and gives 1 or -1 by direction, while
        // differenceDays counts whole days and gives 0 for a two-minute gap.
        assertEquals(1, early.differenceDaysOnly(late));
        assertEquals(-1, late.differenceDaysOnly(early));
        assertEquals(0, early.differenceDays(late));
        assertEquals(2, early.differenceMinutes(late));
        assertEquals(120, early.differenceSeconds(late));
        // Only times of day are compared: 00:01 is 60 s and 23:59 is 86340 s, so 60 - 86340 =
        // -86280.
        assertEquals(-86280, early.differenceSecondsTimeOnly(late));
        assertEquals(0, early.differenceHours(late));
        assertFalse(early.isSameDay(late));
        // Seconds are ignored: 23:59:00 matches 23:59:30.
        assertTrue(late.isSameDateTimeMin(new BDDate(2024, 3, 15, 23, 59, 30)));

        BDDate r = at(2024, 3, 15, 10, 30);
        // 10:30 is already on a 15-minute step, yet it is expected to move on to 45.
        r.roundUpMinutes(15);
        assertEquals(45, r.getMinute());
        // A step of 100 minutes from 10:45 is expected to land on the next full hour, 11:00.
        r.roundUpMinutes(100);
        assertEquals("11:00", r.format("HH:mm"));

        BDDate today = new BDDate(2024, 3, 15);
        // 20 March is 5 days after 15 March; the same day counts as a year away, 365 days to
        // 2025-03-15; 10 March has passed, so 2025-03-10 is 360 days off.
        assertEquals(5, today.getDaysForNextAniversary(new BDDate(1990, 3, 20)));
        assertEquals(365, today.getDaysForNextAniversary(new BDDate(1990, 3, 15)));
        assertEquals(360, today.getDaysForNextAniversary(new BDDate(1990, 3, 10)));

        BDDate t = new BDDate(2024, 3, 15, 23, 0, 0);
        // The arguments read as 1 day, 1 hour and 90 minutes: 15th 23:00 to 16th 23:00, then 17th
        // 00:00, then 01:30.
        t.transferDays(1, 1, 90);
        assertEquals("2024-03-17 01:30:00", t.toString());

        // midnights on either side of the spring change lie 23 hours apart
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The date-only count still gives 1 across the shortened day.
        assertEquals(1, new BDDate(2024, 3, 11).differenceDaysOnly(new BDDate(2024, 3, 10)));
        // From 15 March to 1 May: 16 days left in March, 30 in April and 1 more makes 47.
        assertEquals(47, new BDDate(2024, 3, 15).getDaysForNextAniversary(new BDDate(1990, 5, 1)));
    }

    /**
     * Builds a date that far from the current time and returns its phrase, so each expected phrase
     * depends only on the offset.
     */
    private static String humanAt(int field, int amount) {
        BDDate d = new BDDate();
        d.add(field, amount);
        return d.getHumanReadable();
    }

    @Test
    public void humanReadableAgesBothWays() {
        // Offsets are truncated to whole units: 5 min 10 s reads as 5 min, 3 h 5 min as 3 hr(s),
        // 72 h as 3 days, and past and future use different words.
        assertEquals("Just now", humanAt(Calendar.SECOND, -30));
        assertEquals("5 min ago", humanAt(Calendar.SECOND, -(5 * 60 + 10)));
        assertEquals("3 hr(s) ago", humanAt(Calendar.MINUTE, -(3 * 60 + 5)));
        assertEquals("3 days ago", humanAt(Calendar.HOUR_OF_DAY, -72));
        assertEquals("Within a minute", humanAt(Calendar.SECOND, 30));
        assertEquals("5 min later", humanAt(Calendar.SECOND, 5 * 60 + 10));
        assertEquals("2 hr(s) later", humanAt(Calendar.MINUTE, 2 * 60 + 5));
        assertEquals("4 days later", humanAt(Calendar.HOUR_OF_DAY, 96));
    }

    /**
     * The array is indexed year, month, day and holds each field's position, so year at 2, month
     * at 0 and day at 1 gives {2, 0, 1}.
     */
    @Test
    public void systemDateOrderInEnglish() {
        // "3/4/00": month first, day second, year last
        assertArrayEquals(new int[]{2, 0, 1}, BDDate.getSystemDateFormatOrder(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "sv")
    public void systemDateOrderWithDashes() {
        // "2000-03-04"
        assertArrayEquals(new int[]{0, 1, 2}, BDDate.getSystemDateFormatOrder(RuntimeEnvironment.getApplication()));
    }

    /**
     * The Korean locale is expected to give the same order as the dashed format, year, month then
     * day.
     */
    @Test
    @Config(qualifiers = "ko")
    public void systemDateOrderInKoreanFallsBackToYearMonthDay() {
        assertArrayEquals(new int[]{0, 1, 2}, BDDate.getSystemDateFormatOrder(RuntimeEnvironment.getApplication()));
    }
}
