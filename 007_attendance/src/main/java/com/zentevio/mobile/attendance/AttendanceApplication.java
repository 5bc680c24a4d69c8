/*
 * On startup, onCreate runs the base setup, builds the host-based URLs, registers the local
 * activities and then stores itself for getInstance, which returns null until then.
 */
package com.zentevio.mobile.attendance;

import com.zentevio.mobileapp.framework.BaseApplication;

public class AttendanceApplication extends BaseApplication {
	private static AttendanceApplication attendanceApp;

	public static AttendanceApplication getInstance() {
		return attendanceApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		KqConstants.initUrl();

		Reg.init();

		attendanceApp = this;
	}

}
