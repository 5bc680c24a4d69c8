/*
 * Calendar screen on the shared header base whose two callbacks do nothing.
 */
package com.zentevio.mobile.calendar.activity.local;

import com.zentevio.mobile.calendar.vo.CalendarsBox;

public class DayActivity extends BaseActivity {

	@Override
	public void onClickCalendarItem(long calendarId) {}

	@Override
	public void obtainedCalendars(CalendarsBox calendars) {}

}
