package com.zentevio.mobile.attendance.activity.local;

import android.view.View;

import com.zentevio.mobile.attendance.R;

/**
 * The position screen has no content of its own: its layout holds only the header and menu
 * placeholders the base class fills. The title is null and the empty button text hides the button.
 */
public class AttendancePositionActivity extends AttendanceBaseActivity {
	@Override
	protected void init() {
		setContentView(R.layout.l_attendance_position);
	}

	@Override
	protected String setTitle() {
		return null;
	}

	@Override
	protected String setRightBtnText() {
		return "";
	}

	@Override
	public View getBodyView() {
		return null;
	}
}
