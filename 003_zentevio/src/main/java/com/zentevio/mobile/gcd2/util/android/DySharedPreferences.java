/*
 * Wraps SharedPreferences for single values: each call opens the named private file and reads or
 * writes one int or string key.
 */
package com.zentevio.mobile.gcd2.util.android;

import android.content.Context;

/**
 * Reads and writes single values in a named private SharedPreferences file.
 */
public class DySharedPreferences {
	public static int getInt(Context context, String sp, String key, int defValue) {
		return context.getSharedPreferences(sp, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void putInt(Context context, String sp, String key, int value) {
		// commit writes at once and returns whether it succeeded; that result is dropped here.
		context.getSharedPreferences(sp, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String sp, String key, String defValue) {
		return context.getSharedPreferences(sp, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(Context context, String sp, String key, String value) {
		context.getSharedPreferences(sp, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
