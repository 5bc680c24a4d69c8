/*
 * Monthly calendar screen. On create it asks the host app for the login session and stores it as
 * HTTP client cookies, then builds the layout, the header through the base class, and the month
 * and schedule fragments. The calendar list from the header picks a calendar, and that calendar's
 * schedules are requested through the month fragment's schedule task. Day clicks send that day's
 * schedules to the schedule fragment. Swipes on the body, or moves reported by the schedule
 * fragment, change the month. Back first closes the expanded header, then returns from display
 * state 1 to the month view, and only then leaves.
 */
package com.zentevio.mobile.calendar.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.zentevio.mobile.calendar.R;
import com.zentevio.mobile.calendar.fragments.MonthlyMonthFragment;
import com.zentevio.mobile.calendar.fragments.MonthlySchedulesFragment;
import com.zentevio.mobile.calendar.interfaces.ITab;
import com.zentevio.mobile.calendar.listener.MonthListener;
import com.zentevio.mobile.calendar.vo.CalendarsBox;
import com.zentevio.mobile.calendar.vo.ScheduleItem;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

public class MonthlyActivity extends BaseActivity implements MonthListener, ITab {
	private MonthlyMonthFragment mMonthFragment;
	private MonthlySchedulesFragment mSchedulesFragment;
	private View mBodyLayout;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Ask the host OS app for the login session and store it as cookies for the HTTP client
		JSONObject osAuthBody = new JSONObject();
		gapiSetFuncToJson(osAuthBody, "cb", new IGcontext.JsonFunc() {
			public void exe(JSONObject json) {
				try {
					// The leading dot scopes each cookie to the application domain and its
					// subdomains.
					HcFactory.getGlobalHc().addCookie("GSESSIONID", json.optString("GSESSIONID"), "." + BaseApplication.getDomain());
					HcFactory.getGlobalHc().addCookie("loginTicket", json.optString("loginTicket"), "." + BaseApplication.getDomain());
				} catch (Exception e) {}
			}
		});
		gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, "os.authGet", osAuthBody));
		
		// The layout must be set before super.doOnCreate, which looks up the header and body
		// containers in it.
		setContentView(R.layout.l_calendar_monthly);
		super.doOnCreate(savedInstanceState);
		// This field hides the base field of the same name; both find R.id.bodyLayout, so they
		// point at the same view.
		mBodyLayout = findViewById(R.id.bodyLayout);

		mMonthFragment = new MonthlyMonthFragment();
		mSchedulesFragment = new MonthlySchedulesFragment();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		transaction.replace(R.id.monthlyMonthFragmentContainer, mMonthFragment);
		transaction.replace(R.id.monthlySchedulesFragmentContainer, mSchedulesFragment);
		transaction.commit();
		
		// commit only schedules the transaction, so listeners are set on the fragment instances,
		// not on attached views.
		mMonthFragment.setCalendarMonthListener(this);
		mSchedulesFragment.setSchedulesMoveListener(new MonthlySchedulesFragment.OnSchedulesMoveListener() {
			@Override
			public void onMoveRight() {
				mMonthFragment.onMoveRight();
			}
			@Override
			public void onMoveLeft() {
				mMonthFragment.onMoveLeft();
			}
		});
		
		// Horizontal swipe on the body switches the month
		mBodyLayout.setOnTouchListener(new View.OnTouchListener() {
			private float mDownX = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDownX = event.getRawX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: down at x=100 and up at x=150 gives 50, which is over 20, so the
					// month moves right. Up at x=90 gives -10, which is within the dead zone, so
					// nothing moves.
					if (event.getRawX() - mDownX > 20) {
						mMonthFragment.onMoveRight();
					} else if (event.getRawX() - mDownX < -20) {
						mMonthFragment.onMoveLeft();
					}
				}
				// Every event is consumed. A view that does not take ACTION_DOWN gets no
				// ACTION_UP, so the swipe would never be seen.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK ) {
			// Schedules are reloaded for the current calendar only when the returning screen set
			// the refresh flag.
			boolean refresh = data.getBooleanExtra("refresh",false);
			if (refresh)
				mMonthFragment.getScheduleTask().requestSchedules();
		}
	}
	
	@Override
	public void onBackPressed() {
		// A hidden body means the header is expanded, so back closes its dropdown and restores the
		// body instead of leaving.
		if (!mBodyLayout.isShown()) {
			mHeaderFragment.toggleDropdown();
			show();
		} else if (mMonthFragment.getDisplayState() == 1) {
			mMonthFragment.showMonthView();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClickCalendarItem(long calendarId) {
		show();
		// Id 0 only shows the body and requests nothing.
		if (calendarId != 0)
			mMonthFragment.getScheduleTask().requestSchedules(calendarId);
	}

	@Override
	public void obtainedCalendars(CalendarsBox calendars) {
		// An id passed in the intent wins. Otherwise the first own calendar is used, then the
		// first shared one. If both lists are empty, the id stays 0 and is still passed on.
		if (mSelectedCalendarId == 0) {
			if (calendars.getMyList().size() > 0) {
				mSelectedCalendarId = calendars.getMyList().get(0).getId();
			} else if (calendars.getShareList().size() > 0) {
				mSelectedCalendarId = calendars.getShareList().get(0).getCalendar().getId();
			}
		}
		mMonthFragment.getScheduleTask().requestSchedules(mSelectedCalendarId);
	}

	@Override
	public void onClickDay(ScheduleItem schedules) {
		mSchedulesFragment.setSchedulesByDay(schedules);
	}

	@Override
	public int getTabId() {
		// Tells the footer which tab this screen belongs to.
		return R.id.footerTabCalendar;
	}
}
