package com.welteto.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.welteto.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utilities for calculations and formatting of calendar date values. These are common operations
 * that are performed not just by app services and helpers, but also by view adapters themselves, so
 * it makes sense to simplify and encapsulate them.
 */
public class CalendarUtils {

	/**
	 * Return the start of the current day in local time. Basically a convenience function that
	 * returns now() with time of day set to 0:00:00.
	 */
	public static long getStartOfTodayMillis() {
		Calendar now = Calendar.getInstance();
		clearTimeOfDay(now);
		return now.getTimeInMillis();
	}

	/**
	 * Add the specified number of milliseconds to the provided milliseconds value, keeping
	 * daylight-savings-time in mind. The result will be {@code amountInMillis} milliseconds from
	 * {@code currentMillis} in the sense that if you were to add (subtract) the value at the
	 * appointed time on the given calendar date, in the exact same time of day, you would be taken
	 * to the exact time of day one interval different. E.g. If you subtract 1 day from April, 17th
	 * 2015, 5:14 PM, you will be taken to April 16th, 5:14 PM.
	 */
	public static long addMillisKeepingDst(long currentMillis, long amountInMillis, int unit) {
		// Adds the raw amount, then corrects by the DST shift when the two ends fall on different
		// sides of a transition. Adding 86400000 to midnight before a spring-forward lands at
		// 01:00, and subtracting the shift gives midnight again.
		long addedMillis = currentMillis + amountInMillis * unit;
		boolean isInitialDst = TimeZone.getDefault().inDaylightTime(new Date(currentMillis));
		boolean isFinalDst = TimeZone.getDefault().inDaylightTime(new Date(addedMillis));
		long shiftedMillis = addedMillis;
		if (!isInitialDst && isFinalDst) {
			// Spring back an hour.
			long dstShift = getDstShiftMillis(addedMillis);
			shiftedMillis -= dstShift;
		} else if (isInitialDst && !isFinalDst) {
			// Spring forward an hour.
			long dstShift = getDstShiftMillis(currentMillis);
			shiftedMillis += dstShift;
		}
		return shiftedMillis;
	}

	/**
	 * Roll a Calendar the given number of years and return the resulting millis.
	 */
	public static long rollYears(Calendar calendar, int interval) {
		// Modifies the calendar in place; an interval of 0 or less leaves it unchanged.
		for (int i = 0; i < interval; i++) {
			calendar.roll(Calendar.YEAR, 1);
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * Calendar.add pins the day to the end of a shorter month, so Jan 31 plus one month is the end
	 * of February. For days above 28 the loop skips months too short for the day and then restores
	 * it: 31 with interval 1 goes from Jan to Mar 31, skipping Feb.
	 */
	public static long addMonthsClampDay(Calendar calendar, int interval, int dayOfMonth) {
		calendar.add(Calendar.MONTH, interval);
		if (dayOfMonth > 28) {
			// Keep stepping by the interval until the month has this day of month.
			boolean valid = (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) >= dayOfMonth);
			while (!valid) {
				calendar.add(Calendar.MONTH, interval);
				valid = (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) >= dayOfMonth);
			}
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * DAY_OF_WEEK_IN_MONTH -1 selects the last such weekday in the month, so weekOfMonth 5 or more
	 * means "last". Week 2 with TUESDAY gives the second Tuesday.
	 */
	public static long addMonthsOnWeekday(Calendar calendar, int interval, int weekOfMonth,
			int dayOfWeek) {
		calendar.add(Calendar.MONTH, interval);
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		if (weekOfMonth < 5) {
			calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, weekOfMonth);
		} else {
			calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * Format the current date and time as a short date followed by the time of day.
	 */
	public static String formatNow(Context context) {
		Date now = new Date();
		String dateString = formatShortDate(now);
		String timeString = formatTimeOfDay(context, now);
		return dateString + " " + timeString;
	}

	/**
	 * Format a {@link Long} value of milliseconds as an abbreviated date string, showing the weekday
	 * for dates in the current year.
	 */
	public static String formatDate(Context context, long millis) {
		// The weekday is added only for dates in the current year.
		boolean yearFlag = isSameYear(millis);
		int dateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
		if (yearFlag) {
			dateFlags |= DateUtils.FORMAT_SHOW_WEEKDAY;
		}
		return DateUtils.formatDateTime(context, millis, dateFlags);
	}

	/**
	 * Format a {@link Long} value of milliseconds as a spoken-style string that as appropriately
	 * concise, e.g. "Feb 10, 3:30 PM".
	 */
	public static String formatDateAndTime(Context context, long millis, String timeFormat) {
		String dateString = formatDate(context, millis);
		String timeString = formatTime(context, millis, timeFormat);
		String dateTimeSeparator = context.getString(R.string.date_time_separator);
		return dateString + dateTimeSeparator + timeString;
	}

	/**
	 * Format the provided Date as just a time string, according to user preference.
	 */
	private static String formatTimeOfDay(Context context, Date date) {
		String timeString;
		String timeFormatPreference = PreferenceUtils.getTimeFormat(context);
		// Only these two preference values force 12- or 24-hour time. Any other value follows the
		// device's time format setting.
		switch (timeFormatPreference) {
		case "prefTimeFormat12":
			SimpleDateFormat sdf12 = new SimpleDateFormat("h:mm aa");
			timeString = sdf12.format(date);
			break;
		case "prefTimeFormat24":
			SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
			timeString = sdf24.format(date);
			break;
		default:
			java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
			timeString = timeFormat.format(date);
			break;
		}
		return timeString;
	}

	/**
	 * Format the provided {@link Date} as a short date string.
	 */
	private static String formatShortDate(Date date) {
		java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
		return df.format(date);
	}

	/**
	 * Given a {@link Calendar} object, reset the time fields (hour of day, min, sec, millis) to
	 * zero.
	 * 
	 * @param calendar
	 *            The {@link Calendar} object to be modified.
	 */
	public static void clearTimeOfDay(Calendar calendar) {
		// HOUR_OF_DAY is used instead of HOUR so the AM/PM field plays no part. The calendar is
		// modified in place.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Return true if and only if the provided milliseconds date/time is on the current day, per the
	 * local device time zone.
	 */
	public static boolean isToday(long millis) {
		Calendar now = Calendar.getInstance();
		clearTimeOfDay(now);
		long startOfDay = now.getTimeInMillis();
		setEndOfDay(now);
		long endOfDay = now.getTimeInMillis();
		// Both ends are inclusive; the end of the day is 23:59:59.999.
		if (millis >= startOfDay && millis <= endOfDay) {
			return true;
		}
		return false;
	}

	/**
	 * Format a {@link Long} value of milliseconds as a time string, e.g. "3:30 PM", according to
	 * the given time format preference.
	 */
	public static String formatTime(Context context, long millis, String timeFormat) {
		String timeString;
		// Uses the same preference values as formatTimeOfDay, but takes the value as an argument.
		switch (timeFormat) {
		case "prefTimeFormat12":
			SimpleDateFormat sdf12 = new SimpleDateFormat("h:mm aa");
			timeString = sdf12.format(new Date(millis));
			break;
		case "prefTimeFormat24":
			SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
			timeString = sdf24.format(new Date(millis));
			break;
		default:
			java.text.DateFormat deviceTimeFormat = DateFormat.getTimeFormat(context);
			timeString = deviceTimeFormat.format(new Date(millis));
			break;
		}
		return timeString;
	}

	/**
	 * What is, in effect, the earliest date that the calendar application uses to display dates.
	 */
	public static Date getEarliestDate() {
		Calendar minDate = Calendar.getInstance();
		// Month index 0 is January. set(year, month, day) keeps the current time of day, hence the
		// clear after it.
		minDate.set(1990, 0, 1);
		clearTimeOfDay(minDate);
		return new Date(minDate.getTimeInMillis());
	}

	/**
	 * Given a {@link Calendar} object, reset the time to 11:59:59 pm (23h, 59m, 59s, 999ms)
	 * 
	 * @param calendar
	 *            The {@link Calendar} object to be modified.
	 */
	public static void setEndOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}

	/**
	 * Return true if and only if the provided milliseconds date/time is on the previous day, per
	 * the local device time zone.
	 */
	public static boolean isYesterday(long millis) {
		Calendar now = Calendar.getInstance();
		clearTimeOfDay(now);
		// Steps back a calendar day rather than a fixed 24 hours, so the start is the previous
		// midnight even when that day is 23 or 25 hours long.
		long startOfDay = addMillisKeepingDst(now.getTimeInMillis(), -DateUtils.DAY_IN_MILLIS, 1);
		now.setTimeInMillis(startOfDay);
		setEndOfDay(now);
		long endOfDay = now.getTimeInMillis();
		if (millis >= startOfDay && millis <= endOfDay) {
			return true;
		}
		return false;
	}

	/**
	 * What is, in effect, the first (earliest) date that the calendar application uses to display
	 * dates.
	 */
	public static long getEarliestMillis() {
		return getEarliestDate().getTime();
	}

	/**
	 * Return true if and only if the provided milliseconds date/time is on the next day, per the
	 * local device timezone.
	 */
	public static boolean isTomorrow(long millis) {
		Calendar now = Calendar.getInstance();
		clearTimeOfDay(now);
		// Steps forward a calendar day for the same DST reason as isYesterday.
		long startOfDay = addMillisKeepingDst(now.getTimeInMillis(), DateUtils.DAY_IN_MILLIS, 1);
		now.setTimeInMillis(startOfDay);
		setEndOfDay(now);
		long endOfDay = now.getTimeInMillis();
		if (millis >= startOfDay && millis <= endOfDay) {
			return true;
		}
		return false;
	}

	/**
	 * What is, in effect, the last date that the calendar application will use as its last date by
	 * default.
	 */
	public static Date getDefaultEndDate() {
		Calendar maxDate = Calendar.getInstance();
		// Month index 0 is January; clearing the time gives local midnight.
		maxDate.set(2020, 0, 1);
		clearTimeOfDay(maxDate);
		return new Date(maxDate.getTimeInMillis());
	}

	/**
	 * Determine whether the provided milliseconds value is set to a date/time that's in the current
	 * year regardless of month/day. I.e. is the date represented between January 1st and December
	 * 31st of the current year?
	 */
	public static boolean isSameYear(long millis) {
		Calendar calendar = Calendar.getInstance();
		// Years are compared in the default time zone, so near midnight on New Year's the result
		// depends on the device zone.
		int thisYear = calendar.get(Calendar.YEAR);
		calendar.setTimeInMillis(millis);
		int providedYear = calendar.get(Calendar.YEAR);
		if (providedYear == thisYear) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the number of days in the month represented by the milliseconds value.
	 */
	public static int getDaysInMonth(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return daysInMonth;
	}

	/**
	 * What is, in effect, the last date that the calendar application will use as its last date by
	 * default.
	 */
	public static long getDefaultEndMillis() {
		return getDefaultEndDate().getTime();
	}

	/**
	 * For today, returns the next whole hour from now (10:42 becomes 11:00); at 23:xx this rolls
	 * over to 00:00 the next day. For any other day it returns noon on that day.
	 */
	public static long getNextHourSlot(long referenceDay) {
		Calendar schedule = Calendar.getInstance();
		if (isToday(referenceDay)) {
			schedule.add(Calendar.HOUR_OF_DAY, 1);
		} else {
			schedule.setTimeInMillis(referenceDay);
			schedule.set(Calendar.HOUR_OF_DAY, 12);
		}
		schedule.set(Calendar.MINUTE, 0);
		schedule.set(Calendar.SECOND, 0);
		schedule.set(Calendar.MILLISECOND, 0);
		return schedule.getTimeInMillis();
	}

	/**
	 * Samples hourly from midnight. The last sample falls on the first whole hour past dayEnd, so
	 * a transition at the following midnight also counts.
	 */
	public static boolean hasDstChangeOnDay(long dayMillis) {
		Calendar dayStartCalendar = Calendar.getInstance();
		dayStartCalendar.setTimeInMillis(dayMillis);
		clearTimeOfDay(dayStartCalendar);
		long dayStart = dayStartCalendar.getTimeInMillis();
		Calendar dayEndCalendar = Calendar.getInstance();
		dayEndCalendar.setTimeInMillis(dayStart);
		setEndOfDay(dayEndCalendar);
		long dayEnd = dayEndCalendar.getTimeInMillis();
		long currentTime = dayStart;
		boolean hasChange = false;
		boolean wasDst = TimeZone.getDefault().inDaylightTime(new Date(currentTime));
		// Step through the day hour by hour, looking for a DST transition.
		while (currentTime <= dayEnd) {
			currentTime += DateUtils.HOUR_IN_MILLIS;
			boolean isDst = TimeZone.getDefault().inDaylightTime(new Date(currentTime));
			if (wasDst != isDst) {
				hasChange = true;
				break;
			}
			wasDst = TimeZone.getDefault().inDaylightTime(new Date(currentTime));
		}
		return hasChange;
	}

	/**
	 * Difference between the zone's raw offset and its total offset near millis. With a raw offset
	 * of +1h and +2h in summer, the result is 3600000. abs makes the result non-negative.
	 */
	private static long getDstShiftMillis(long millis) {
		long somePartOfTheYear = millis + TimeZone.getDefault().getRawOffset();
		long dstShift = Math.abs(TimeZone.getDefault().getRawOffset()
				- TimeZone.getDefault().getOffset(somePartOfTheYear));
		return dstShift;
	}
}
