/*
 * Keeps the calendar's selected date and month in static fields for the running process, and
 * writes the selected date to SharedPreferences for later reads.
 */
package com.welteto.data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The selected date and the current month of the calendar views.
 */
public class ViewPreferences {

	private static long selectedDate;

	private static long currentMonth;

	/**
	 * Keeps the date in the app's default SharedPreferences under "selectedDate".
	 */
	public static void saveSelectedDate(Context context, long millis) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("selectedDate", millis).apply();
	}

	/**
	 * Unlike saveSelectedDate, nothing is persisted.
	 */
	public static void setSelectedDate(long millis) {
		selectedDate = millis;
	}

	public static void setCurrentMonth(long millis) {
		currentMonth = millis;
	}
}
