/*
 * Checks ColorUtils hex formatting, large-screen detection under Robolectric qualifiers, and the
 * default palette read from resources.
 */
package com.welteto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

	@Test
	public void hexStringDropsAlphaAndPads() {
		// The alpha byte 0x80 is dropped, and the blue-only value is zero-padded to six uppercase
		// digits.
		assertEquals("#0000FF", ColorUtils.toHexString(0x800000FF));
	}

	@Test
	public void largeScreensAreTold() {
		assertFalse(ColorUtils.isLargeScreen(RuntimeEnvironment.getApplication()));
		// Changes the configuration, so the next getApplication call reports a large screen.
		RuntimeEnvironment.setQualifiers("large");
		assertTrue(ColorUtils.isLargeScreen(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void defaultColorsComeFromTheResource() {
		// Eight entries, expected in resource order.
		assertArrayEquals(new int[] { 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0,
				0xFF795548, 0xFF607D8B }, ColorUtils.getDefaultColors(RuntimeEnvironment.getApplication()));
	}
}
