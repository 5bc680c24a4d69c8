package com.zentevio.mobile.bpm.util;

import com.zentevio.util.Util;

/**
 * String helpers of the workflow screens.
 */
public class StringUtil {

	/**
	 * Two-digit zero pad for date parts, e.g. 7 gives "07" and 12 gives "12".
	 */
	public static String pad(int value) {
		return Util.fillZero(value, 2);
	}
}
