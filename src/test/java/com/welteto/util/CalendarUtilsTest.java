/*
 * Checks CalendarUtils date arithmetic, day and hour boundaries, relative-day tests, the default
 * date range and preference-driven formatting. setUp pins the JVM default zone to New York so the
 * expected values built by date and millis fall on the DST changes named in the class comment.
 * tearDown puts the old zone back. The relative-day and formatNow tests read the real clock, so
 * they assert shapes and bounds rather than fixed instants.
 */
package com.welteto.util;

import static java.util.Calendar.FEBRUARY;
import static java.util.Calendar.JANUARY;
import static java.util.Calendar.MARCH;
import static java.util.Calendar.NOVEMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Under New York time: daylight saving starts on 8 March 2015 and ends on 1 November 2015.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

	/**
	 * Holds the zone that was active before each test, because TimeZone.setDefault changes state
	 * shared by the whole JVM and later tests would inherit New York time.
	 */
	private TimeZone defaultZone;

	private Context context;

	@Before
	public void setUp() {
		defaultZone = TimeZone.getDefault();
		// Must run before any date or millis call, since both build local midnights in the default
		// zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(defaultZone);
	}

	/**
	 * clear() drops the current time of day, so the result is local midnight; month is the
	 * zero-based Calendar constant.
	 */
	private static Calendar date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		return calendar;
	}

	private static long millis(int year, int month, int day) {
		return date(year, month, day).getTimeInMillis();
	}

	@Test
	public void dayStepsKeepTheTimeOfDayAcrossDstChanges() {
		// 8 March is 23 hours long here, so a plain 86400000 ms add from midnight would land at
		// 01:00 on 9 March; the midnight expectation shows the step keeps the wall-clock time.
		assertEquals(millis(2015, MARCH, 9), CalendarUtils.addMillisKeepingDst(millis(2015, MARCH, 8), 86400000, 1));
		// 1 November is 25 hours long, so a plain add would stop at 23:00 on 1 November.
		assertEquals(millis(2015, NOVEMBER, 2),
				CalendarUtils.addMillisKeepingDst(millis(2015, NOVEMBER, 1), 86400000, 1));
		// Midnight plus 5 hours is still on 8 March, the day the clocks change.
		assertTrue(CalendarUtils.hasDstChangeOnDay(millis(2015, MARCH, 8) + 5 * 3600000));
		assertFalse(CalendarUtils.hasDstChangeOnDay(millis(2015, MARCH, 10)));
	}

	@Test
	public void monthAndYearSteps() {
		// Stepping from 31 January with day 31 is expected to give 31 March, not a February date.
		assertEquals(millis(2015, MARCH, 31), CalendarUtils.addMonthsClampDay(date(2015, JANUARY, 31), 1, 31));
		assertEquals(millis(2015, FEBRUARY, 15), CalendarUtils.addMonthsClampDay(date(2015, JANUARY, 15), 1, 15));
		// February 2015 has only four Fridays (6, 13, 20, 27), so asking for the fifth is expected
		// to give the last one.
		assertEquals(millis(2015, FEBRUARY, 27),
				CalendarUtils.addMonthsOnWeekday(date(2015, JANUARY, 1), 1, 5, Calendar.FRIDAY));
		assertEquals(millis(2015, FEBRUARY, 10),
				CalendarUtils.addMonthsOnWeekday(date(2015, JANUARY, 1), 1, 2, Calendar.TUESDAY));
		assertEquals(millis(2017, JANUARY, 31), CalendarUtils.rollYears(date(2015, JANUARY, 31), 2));
		assertEquals(29, CalendarUtils.getDaysInMonth(millis(2016, FEBRUARY, 10)));
	}

	@Test
	public void dayBoundsAndHourSlots() {
		Calendar calendar = date(2015, MARCH, 8);
		calendar.set(Calendar.HOUR_OF_DAY, 15);
		CalendarUtils.setEndOfDay(calendar);
		// End of day is one millisecond before the next local midnight.
		assertEquals(millis(2015, MARCH, 9) - 1, calendar.getTimeInMillis());
		CalendarUtils.clearTimeOfDay(calendar);
		assertEquals(millis(2015, MARCH, 8), calendar.getTimeInMillis());

		assertEquals(millis(2015, MARCH, 10) + 12 * 3600000, CalendarUtils.getNextHourSlot(millis(2015, MARCH, 10)));
		long before = System.currentTimeMillis();
		long slot = CalendarUtils.getNextHourSlot(before);
		// The real clock moves during the call, so the slot is only bounded to within one hour of
		// now.
		assertTrue(slot > before && slot <= System.currentTimeMillis() + 3600000);
		calendar.setTimeInMillis(slot);
		// A sum of zero means minute, second and millisecond are all zero, so the slot is on the
		// hour.
		assertEquals(0, calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND));
	}

	@Test
	public void relativeDays() {
		long today = CalendarUtils.getStartOfTodayMillis();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		CalendarUtils.clearTimeOfDay(tomorrow);
		// Tomorrow's midnight minus one millisecond is the last instant of today.
		assertTrue(CalendarUtils.isToday(today) && CalendarUtils.isToday(tomorrow.getTimeInMillis() - 1));
		assertFalse(CalendarUtils.isToday(today - 1) || CalendarUtils.isToday(tomorrow.getTimeInMillis()));
		assertTrue(CalendarUtils.isYesterday(today - 1) && !CalendarUtils.isYesterday(today));
		assertTrue(CalendarUtils.isTomorrow(tomorrow.getTimeInMillis()));
		assertFalse(CalendarUtils.isTomorrow(tomorrow.getTimeInMillis() - 1));
		assertTrue(CalendarUtils.isSameYear(today));
		// Holds only while the clock's current year is not 2015.
		assertFalse(CalendarUtils.isSameYear(millis(2015, MARCH, 8)));
	}

	@Test
	public void defaultRange() {
		assertEquals(millis(1990, JANUARY, 1), CalendarUtils.getEarliestMillis());
		assertEquals(millis(1990, JANUARY, 1), CalendarUtils.getEarliestDate().getTime());
		assertEquals(millis(2020, JANUARY, 1), CalendarUtils.getDefaultEndMillis());
		assertEquals(millis(2020, JANUARY, 1), CalendarUtils.getDefaultEndDate().getTime());
	}

	@Test
	public void formatsFollowTheTimeFormatPreference() {
		long millis = millis(2015, MARCH, 10) + 14 * 3600000 + 30 * 60000;
		assertEquals("Mar 10, 2015", CalendarUtils.formatDate(context, millis));
		assertEquals("Mar 10, 2015, 2:30 PM", CalendarUtils.formatDateAndTime(context, millis, "prefTimeFormat12"));
		assertEquals("Mar 10, 2015, 14:30", CalendarUtils.formatDateAndTime(context, millis, "prefTimeFormat24"));
		// A date in the current year is expected to start with a weekday and to drop the year.
		assertTrue(CalendarUtils.formatDate(context, System.currentTimeMillis()).matches("\\w{3}, \\w{3} \\d+.*"));

		// With no app preference set, the system 24-hour setting decides the format.
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
		assertTrue(CalendarUtils.formatNow(context).matches("\\S+ \\d{2}:\\d{2}"));
		setTimeFormat("prefTimeFormat12");
		assertTrue(CalendarUtils.formatNow(context).matches("\\S+ \\d{1,2}:\\d{2} [AP]M"));
		setTimeFormat("prefTimeFormat24");
		// The app preference set above is expected to override the system's 12-hour setting.
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
		assertTrue(CalendarUtils.formatNow(context).matches("\\S+ \\d{2}:\\d{2}"));
	}

	private void setTimeFormat(String value) {
		// commit() writes synchronously, so the next formatNow call sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefTimeFormat", value).commit();
	}
}
