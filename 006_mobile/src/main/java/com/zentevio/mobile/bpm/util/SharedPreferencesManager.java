package com.zentevio.mobile.bpm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentevio.mobileapp.framework.BaseApplication;

/**
 * The workflow app's own preferences (the works display type, the last urge date per work).
 * BpmApplication.onCreate calls init; run inside the host, where that Application is not created,
 * the preferences are opened on the host application.
 */
public class SharedPreferencesManager {

	private static final String PREFS_NAME = "bpm";

	private static SharedPreferences preferences = null;

	public static void init(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences preferences() {
		if (preferences == null) {
			init(BaseApplication.getApp());
		}
		return preferences;
	}

	public static String getString(String key, String defValue) {
		return preferences().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}
}
