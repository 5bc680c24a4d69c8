package com.zentevio.mobile.util;

import android.content.Context;

/**
 * Log naming helper.
 */
public class LogcatHelper {

	/** The last segment of the package name, e.g. "report" for com.zentevio.mobile.report. */
	public static String getShortName(Context context) {
		String pkg = context.getPackageName();
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}
}
