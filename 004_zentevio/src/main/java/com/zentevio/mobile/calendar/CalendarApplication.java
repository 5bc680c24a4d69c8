/*
 * Runs base application setup first, then logs, builds the server URLs from the common host and
 * registers the calendar screens, in that order.
 */
package com.zentevio.mobile.calendar;

import android.util.Log;

import com.zentevio.mobileapp.framework.BaseApplication;

public class CalendarApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(getLogTag(), "CalendarApplication init");
		CalendarConstants.initUrl();
		Reg.init();
	}

}
