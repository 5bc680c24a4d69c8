/*
 * Wraps android.util.Log behind a compile-time DEBUG switch, so each logging call does nothing
 * unless that switch is true.
 */
package com.zentevio.mobile.bpm.util;

import android.util.Log;

/**
 * 调试工具类:<br/>
 * 仅在DEBUG为true时输出日志<br/>
 */
public final class DebugUtil {
	/**
	 * Because this is static final and false, every guarded Log call is unreachable; output
	 * appears only when it is changed to true and rebuilt.
	 */
	private static final boolean DEBUG = false;

	public static void logVerbose(String tag, String msg) {
		if (DEBUG)
			Log.v(tag, msg);
	}

	public static void logVerbose(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.v(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	public static void logDebug(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, msg);
	}

	public static void logInfo(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.i(tag, msg);
	}

	public static void logWarn(String tag, String msg) {
		if (DEBUG)
			Log.w(tag, msg);
	}

	public static void logWarn(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.w(tag, msg);
	}

	public static void logError(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.e(tag, msg);
	}
	
	/**
	 * Log.wtf reports a condition that should never happen, and depending on system settings
	 * Android may handle it more severely than an error log.
	 */
	public static void logWTF(String tag, String msg) {
		if (DEBUG)
			Log.wtf(tag, msg);
	}

	public static void logWTF(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.wtf(tag, msg);
	}
}
