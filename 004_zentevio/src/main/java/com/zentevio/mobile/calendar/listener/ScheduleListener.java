package com.zentevio.mobile.calendar.listener;

import com.zentevio.mobile.calendar.vo.SchedulesRespVO;

import java.util.Calendar;

/**
 * to notify who needs to know about the schedules for interested month
 */
public interface ScheduleListener {
	void obtainedSchedulesByMonth(SchedulesRespVO schedulesRespVO, Calendar date);
}
