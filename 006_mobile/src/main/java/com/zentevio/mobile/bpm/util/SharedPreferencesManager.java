package com.zentevio.mobile.bpm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The workflow app's own preferences (the works display type, the last urge date per work).
 * init runs at the plug-in's start-up, before any screen reads or writes.
 */
public class SharedPreferencesManager {

	private static final String PREFS_NAME = "bpm";

	private static SharedPreferences preferences = null;

	public static void init(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
