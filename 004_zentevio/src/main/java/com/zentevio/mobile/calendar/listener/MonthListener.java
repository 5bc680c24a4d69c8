package com.zentevio.mobile.calendar.listener;

import com.zentevio.mobile.calendar.vo.ScheduleItem;

public interface MonthListener {
    public void onClickDay(ScheduleItem scheduleItem);
}
