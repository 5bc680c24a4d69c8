package com.zentevio.mobile.calendar.listener;

import com.zentevio.mobile.calendar.vo.CalendarsBox;

/**
 * Header onClickBack / onClickTitle回调
 */
public interface HeaderListener {

    public void onClickBack();

    public void onClickTitle();

    public void onClickCalendarItem(long calendarId);

    public void obtainedCalendars(CalendarsBox calendarsBox);

}
