/*
 * Registers the calendar activities with the GprocRoster singleton, one GprocCtx per activity,
 * using each activity's fully qualified class name for both of the first two arguments and an
 * empty string for the third. CalendarApplication.onCreate calls init once, after the URLs are
 * built. After registering, init looks up SchedulesActivity by its class name and prints to
 * standard error whether that lookup returned null.
 */
package com.zentevio.mobile.calendar;

import com.zentevio.mobile.calendar.activity.local.MonthlyActivity;
import com.zentevio.mobile.calendar.activity.local.MsgsActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleCopyActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyCalendarActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyRemindActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyRepeatActivity;
import com.zentevio.mobile.calendar.activity.local.ScheduleModifyRepeatEndDateActivity;
import com.zentevio.mobile.calendar.activity.local.SchedulesActivity;
import com.zentevio.mobileapp.framework.GprocRoster;

public class Reg{

	public static void init() {
		//GPROC注册
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(MonthlyActivity.class.getName(), MonthlyActivity.class.getName(), ""));
		// Ten activities are registered in total, all in the same form. A new screen needs a
		// matching line here.
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(SchedulesActivity.class.getName(), SchedulesActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(MsgsActivity.class.getName(), MsgsActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(ScheduleActivity.class.getName(), ScheduleActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(ScheduleCopyActivity.class.getName(), ScheduleCopyActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(ScheduleModifyActivity.class.getName(), ScheduleModifyActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(ScheduleModifyRepeatActivity.class.getName(), ScheduleModifyRepeatActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(ScheduleModifyRepeatEndDateActivity.class.getName(), ScheduleModifyRepeatEndDateActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(ScheduleModifyRemindActivity.class.getName(), ScheduleModifyRemindActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(ScheduleModifyCalendarActivity.class.getName(), ScheduleModifyCalendarActivity.class.getName(), ""));
		
		// Prints "true" if no context is found under SchedulesActivity's name straight after
		// registration, and "false" otherwise.
		System.err.println("SchedulesActivity.class.getName():"+
		(GprocRoster.getInstance().getCtx(SchedulesActivity.class.getName()) == null));
	}
	
}
