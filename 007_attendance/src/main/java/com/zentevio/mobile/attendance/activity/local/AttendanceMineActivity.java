/*
 * Shows the "my attendance" screen. init sets the list layout and puts an
 * AttendanceMyAttBodyFragment into attBodyFragmentContainer, and that container is also the body
 * view the base class shows and hides. Back presses close the fragment's dropdown before leaving.
 */
package com.zentevio.mobile.attendance.activity.local;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zentevio.mobile.attendance.R;
import com.zentevio.mobile.attendance.fragments.AttendanceBodyFragment;
import com.zentevio.mobile.attendance.fragments.AttendanceMyAttBodyFragment;

public class AttendanceMineActivity extends AttendanceBaseActivity {

	/**
	 * Declared as the general body fragment type but always holds the my-attendance fragment.
	 */
	private AttendanceBodyFragment bodyFragment;
	private FrameLayout bodyLayout;

	@Override
	protected void init() {
		setContentView(R.layout.l_attendance_list);
		initComponents();
	}

	@Override
	protected String setTitle() {
		return getString(R.string.attendance_myatt);
	}

	@Override
	protected String setRightBtnText() {
		return "";
	}

	public void initComponents() {
		bodyFragment = new AttendanceMyAttBodyFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction action = fm.beginTransaction();
		action.replace(R.id.attBodyFragmentContainer, bodyFragment);
		action.commit();
		// The container itself, not the fragment's view, is what showBodyView and hideBodyView
		// toggle.
		bodyLayout = (FrameLayout) findViewById(R.id.attBodyFragmentContainer);
	}

	@Override
	public View getBodyView() {
		return bodyLayout;
	}

	@Override
	public void onBackPressed() {
		// While the dropdown is open, the first back press only closes it. A second press leaves
		// the screen.
		if (bodyFragment.isShowDropdown()) {
			bodyFragment.hideDropdown();
		} else {
			super.onBackPressed();
		}
	}

}
