/*
 * Shared base for the calendar screens. On create it reads the selected calendar id from the
 * launching intent, passes it to a new header fragment placed in the header container, and
 * registers itself as that header's listener. Title clicks switch between a normal layout and one
 * where the header fills the screen and the body is gone. Back clicks go through onBackPressed, so
 * subclasses can override what back does. Subclasses set their content view before calling
 * doOnCreate, because the containers are looked up there.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.common.MenuEntry;
import com.zentevio.mobile.calendar.fragments.HeaderFragment;
import com.zentevio.mobile.calendar.listener.HeaderListener;
import com.zentevio.mobile.calendar.service.CalendarService;
import com.zentevio.mobile.calendar.vo.CalendarsBox;
import com.zentevio.mobileapp.framework.GActivity;

public abstract class BaseActivity extends GActivity implements HeaderListener {
	protected FrameLayout mHeaderLayout;
	protected FrameLayout mBodyLayout;
	protected FragmentManager mFragmentManager;
	protected HeaderFragment mHeaderFragment;
	protected boolean mIsLoading = false;
	/**
	 * Zero means no calendar is chosen yet; MonthlyActivity then picks the first calendar it
	 * receives.
	 */
	protected long mSelectedCalendarId = 0;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		mHeaderLayout = (FrameLayout)findViewById(R.id.headerFragmentContainer);
		mBodyLayout = (FrameLayout)findViewById(R.id.bodyLayout);
		mFragmentManager = getSupportFragmentManager();
		mHeaderFragment = new HeaderFragment();
		// A missing extra gives 0, the no-selection value, and the same id is copied into the
		// header fragment's arguments.
		mSelectedCalendarId = getIntent().getLongExtra("selectedCalendarId", 0);
		Bundle headerBundle = new Bundle();
		headerBundle.putLong("selectedCalendarId", mSelectedCalendarId);
		mHeaderFragment.setArguments(headerBundle);
		mHeaderFragment.setHeaderListener(this);
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.headerFragmentContainer, mHeaderFragment);
		transaction.commit();
		new MenuEntry(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent serviceIntent = new Intent(this, CalendarService.class);
		// Started on every resume, not only on create, so returning to the screen asks for the
		// service again.
		startService(serviceIntent);
	}

	protected void show() {
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header keeps only its own height
		// while the body is visible.
		mHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
		mBodyLayout.setVisibility(View.VISIBLE);
	}
	
	protected void hide() {
		// The header takes the full height while the body is GONE, which is how the expanded
		// header state looks.
		mHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
		mBodyLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClickBack() {
		onBackPressed();
	}

	@Override
	public void onClickTitle() {
		// isShown is false when the body is GONE, so each title click flips between the two
		// layouts.
		if (mBodyLayout.isShown())
			hide();
		else
			show();
	}

	@Override
	public abstract void obtainedCalendars(CalendarsBox calendars);

	@Override
	public abstract void onClickCalendarItem(long calendarId);
}
