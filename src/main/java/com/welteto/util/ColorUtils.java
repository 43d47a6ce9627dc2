package com.welteto.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import com.welteto.R;

/**
 * Utilities for dealing with colors.
 */
public class ColorUtils {

	/**
	 * Converts an integer representing a color into a hexadecimal string representing a color. This
	 * value is ready for use as a web color, preceded by a leading '#'.
	 */
	public static String toHexString(final int color) {
		// Masking drops the alpha byte and %06X zero-pads to six digits. 0x800000FF becomes
		// "#0000FF".
		String colorString = String.format("#%06X", (0xFFFFFF & color));
		return colorString;
	}

	/**
	 * True if the current device has a large or extra-large screen.
	 */
	public static boolean isLargeScreen(final Context context) {
		boolean large = false;
		final int screenSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Configuration size constants increase with screen size, so >= LARGE also matches XLARGE.
		if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			large = true;
		}
		return large;
	}

	/**
	 * Returns null, not an empty array, when the resource array is empty. Color.parseColor throws
	 * IllegalArgumentException on a malformed entry.
	 */
	public static int[] getDefaultColors(final Context context) {
		final String[] defaultColorStrings = context.getResources().getStringArray(
				R.array.default_color_choice_values);
		int[] colors = null;
		if (defaultColorStrings != null && defaultColorStrings.length > 0) {
			colors = new int[defaultColorStrings.length];
			for (int i = 0; i < defaultColorStrings.length; i++) {
				int color = Color.parseColor(defaultColorStrings[i]);
				colors[i] = color;
			}
		}
		return colors;
	}
}
