/*
 * Holds the time format lookup, which reads the "prefTimeFormat" key from the default
 * SharedPreferences, the same store ViewPreferences writes to.
 */
package com.welteto.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the user's preferences from the app's default SharedPreferences.
 */
public class PreferenceUtils {

	/**
	 * "prefTimeFormat12" or "prefTimeFormat24"; when unset, "", which follows the device's time
	 * format setting.
	 */
	public static String getTimeFormat(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("prefTimeFormat", "");
	}
}
