package com.zentevio.mobile.attendance.activity.local;

import android.view.View;

/**
 * Every hook is empty or returns null, so the header gets null title and button text.
 */
public class AttendancePositionActivity extends AttendanceBaseActivity {
	@Override
	protected void init() {
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected String setRightBtnText() {
		return null;
	}

	@Override
	public View getBodyView() {
		return null;
	}
}
