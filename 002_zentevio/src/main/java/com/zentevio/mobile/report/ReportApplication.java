/*
 * Application entry point. onCreate runs the framework setup, registers activities through
 * Reg.init, then publishes itself for getInstance, which returns null until that point.
 */
package com.zentevio.mobile.report;

import android.util.Log;

import com.zentevio.mobileapp.framework.BaseApplication;

public class ReportApplication extends BaseApplication {
	
	public static final String TAG = "ReportApplication";

	private static ReportApplication instance = null;
	
	public static ReportApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate()");
		super.onCreate();
		
		Reg.init();
		
		instance = this;
	}
}
