/*
 * Sends asynchronous schedule-list requests for a month view and hands each response to a
 * registered listener. The instance remembers a calendar id and a grid start date between calls.
 * The overloads only change those two values and then go through the no-argument requestSchedules,
 * while requestNextMonth and requestLastMonth step the remembered start by a month. In Sunday mode
 * the grid starts on the Sunday on or before the 1st and spans 42 days; in first-day mode it
 * starts on the 1st. A static method fetches a single day and passes one chosen schedule to a
 * callback.
 */
package com.zentevio.mobile.calendar.task;

import android.util.Log;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.calendar.interfaces.ICallBack;
import com.zentevio.mobile.calendar.listener.ScheduleListener;
import com.zentevio.mobile.calendar.vo.ScheduleItem;
import com.zentevio.mobile.calendar.vo.ScheduleVo;
import com.zentevio.mobile.calendar.vo.SchedulesRespVO;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取日程信息
 * 
 */
public class ScheduleTask {
	/** 开始日期：星期天 */
	public static final int STARTDAY_MODE_SUNDAY = 0;
	/** 开始日期：日历月首日 */
	public static final int STARTDAY_MODE_FIRSTDAY = 1;
	/**
	 * Read by getStartDay and getDaysCount on each call, so a change applies only to later
	 * computations and does not realign a start date already stored.
	 */
	private int curStartDayMode = STARTDAY_MODE_SUNDAY;
	/**
	 * Starts at 0 and is reused by every request until an overload that takes a calendar id
	 * replaces it.
	 */
	private long lastCalendarId = 0;
	/**
	 * Null until a request method sets it; the no-argument requestSchedules, the month-stepping
	 * methods and getSearchMonth all need it set.
	 */
	private Calendar lastStartDay;
	private ScheduleListener scheduleListener;

	/**
	 * 请求某个日历的最近一个月日程
	 * @param curCalendarId
	 */
	public void requestSchedules(long curCalendarId) {
		// Only the first call defaults to the current month; later calls keep the month already
		// being viewed and change just the calendar.
		if (this.lastStartDay == null) {
			lastStartDay = this.getStartDay(Calendar.getInstance());
		}
		this.lastCalendarId = curCalendarId;
		this.requestSchedules();
	}

	public void requestSchedules(Calendar someMonth) {
		lastStartDay = getStartDay(someMonth);
		requestSchedules();
	}

	public void requestSchedules(Calendar someMonth, long curCalendarId) {
		lastStartDay = getStartDay(someMonth);
		lastCalendarId = curCalendarId;
		requestSchedules();
	}

	public void requestSchedules(int y, int m, int d) {
		// Month is zero-based as in Calendar, and the day argument has no effect on the result
		// (see the three-int getStartDay).
		lastStartDay = getStartDay(y, m, d);
		requestSchedules();
	}
	/**
	 * 查找某周之后的日程
	 */
	public void requestSchedules() {
		// lastStartDay must be set here, since it is formatted as the start parameter.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("start", CalendarConstants.FORMAT_Y_M_D.format(lastStartDay.getTime()));
		param.put("days", getDaysCount());
		param.put("calendarIds", this.lastCalendarId);
		param.put("includeHoliday", true);
		param.put("includeBirthday", true);
		// Computed at request time, so it matches the month this request asks for.
		final Calendar activeMonth = getFirstDate();

		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_SCHEDULE_LIST, param,
				new TypeToken<ZentevioRestapiRes<SchedulesRespVO>>() {
				}, new HcAsyncTaskPostExe<SchedulesRespVO>() {

					@Override
					public void ok(SchedulesRespVO data) {
						// With no listener registered, the response is dropped.
						if (scheduleListener != null) {
							scheduleListener.obtainedSchedulesByMonth(data,
									activeMonth);
						}
					}
				});
	}

	public static void requestSchedule(String day, long calendarId,long scheduleId,final ICallBack callBackFunc) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("start", day);
		param.put("days", 1);
		param.put("calendarIds", calendarId);
		param.put("includeHoliday", false);
		param.put("includeBirthday", false);

		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_SCHEDULE_LIST, param,
				new TypeToken<ZentevioRestapiRes<SchedulesRespVO>>() {
				}, new HcAsyncTaskPostExe<SchedulesRespVO>() {

					@Override
					public void ok(SchedulesRespVO data) {
						List<ScheduleItem> items=data.getItems();
						for(ScheduleItem item:items){
							List<ScheduleVo> schedules=item.getScheduleList();
							//如果有多个最新的那个
							if(schedules.isEmpty() || scheduleId!=0){
								for(ScheduleVo vo:schedules){
									if(vo.getSchedule().getId()==scheduleId || Long.valueOf(scheduleId).equals(vo.getSchedule().getCoverScheduleId())){
										callBackFunc.run(vo);
										return;
									}
								}
							}else{
								// With id 0 on a non-empty day, the highest id wins, e.g. ids 5,
								// 9, 7 give 9, and only the first such day is used.
								ScheduleVo latestVO=schedules.get(0);
								for(ScheduleVo vo:schedules){
									if(latestVO.getSchedule().getId()<vo.getSchedule().getId()){
										latestVO=vo;
									}
								}
								callBackFunc.run(latestVO);
								break;
							}
						}
						
					}
				});
	}
	
	/**
	 * 请求下一个月日程
	 */
	public void requestNextMonth() {
		if (this.lastStartDay == null) {
			Log.w(getClass().getName(), "初始查询日期为空,无法查询下一月数据");
		} else {
			this.lastStartDay.add(Calendar.DAY_OF_MONTH, 7);// 往后面推7天，确保肯定进入下一个月
			// The start can lie up to six days before the 1st, so adding 7 days first moves it
			// inside the shown month. E.g. 26 May 2024 → 2 Jun → 2 Jul → grid start 30 Jun.
			this.lastStartDay.add(Calendar.MONTH, 1);
			this.lastStartDay = this.getStartDay(this.lastStartDay);
			this.requestSchedules();
		}
	}

	/**
	 * 查找上一个月的日程
	 */
	public void requestLastMonth() {
		if (this.lastStartDay == null) {
			Log.w(getClass().getName(), "初始查询日期为空,无法查询上一月数据");
		} else {
			this.lastStartDay.add(Calendar.DAY_OF_MONTH, 7);// 往后面推7天，确保肯定进入下一个月
			// The same step in reverse: 26 May 2024 → 2 Jun → 2 May → grid start 28 Apr.
			this.lastStartDay.add(Calendar.MONTH, -1);
			this.lastStartDay = this.getStartDay(this.lastStartDay);
			this.requestSchedules();
		}
	}

	/**
	 * 返回某一个月需要显示的天数
	 * 
	 * @return
	 */
	private int getDaysCount() {
		// In first-day mode lastStartDay is the 1st, so this is the month length, e.g. 30 for
		// June. Six weeks always cover a Sunday-aligned month, since at most 6 lead days plus 31
		// days is 37.
		if (this.curStartDayMode == STARTDAY_MODE_FIRSTDAY) {// 日历月因为开始有空日子
			return this.lastStartDay.getActualMaximum(Calendar.DAY_OF_MONTH);
		} else {
			return 6 * 7;
		}
	}

	/**
	 * 返回某一天所在月份的第一天
	 * @param y
	 * @param m
	 * @param d
	 * @return
	 */
	private Calendar getStartDay(int y, int m, int d) {
		// The day is overwritten by 1, so any d yields the 1st of month m, with the current time
		// of day. No Sunday alignment is applied in either mode.
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.set(Calendar.YEAR, y);
		curCalendar.set(Calendar.MONTH, m);
		curCalendar.set(Calendar.DAY_OF_MONTH, d);
		curCalendar.set(Calendar.DAY_OF_MONTH, 1);
		return curCalendar;
	}

	/**
	 * 返回某一天所在月份第一周的开始日期，星期天模式下为星期天
	 * 
	 * @param date
	 * @return
	 */
	private Calendar getStartDay(Calendar date) {
		// Works on a copy, so the caller's Calendar is left unchanged.
		Calendar resCal = Calendar.getInstance();
		resCal.setTime(date.getTime());
		resCal.set(Calendar.DAY_OF_MONTH, 1);
		if (this.curStartDayMode == STARTDAY_MODE_SUNDAY) {// 星期天为起始
			// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so stepping back index-1 days reaches
			// Sunday. E.g. 1 June 2024 is Saturday 7, giving 26 May.
			int indexInFirstWeek = resCal.get(Calendar.DAY_OF_WEEK);
			resCal.add(Calendar.DAY_OF_MONTH, -(indexInFirstWeek - 1));
		}
		return resCal;
	}

	private Calendar getFirstDate() {
		// Recovers the displayed month from the grid start, since adding 7 days always passes the
		// 1st. E.g. 26 May + 7 = 2 June, and setting day 1 then gives 1 June.
		Calendar resDate = Calendar.getInstance();
		resDate.setTime(lastStartDay.getTime());
		resDate.add(Calendar.DAY_OF_MONTH, 7);
		// 当月1号
		resDate.set(Calendar.DAY_OF_MONTH, 1);
		return resDate;
	}

	/**
	 * 设置开始日期模式
	 * 
	 * @param startDay
	 *            STARTDAY_MODE_SUNDAY/STARTDAY_MODE_FIRSTDAY
	 */
	public void setStartDayMode(int startDay) {
		this.curStartDayMode = startDay;
	}

	public int getSearchMonth() {
		// Zero-based month of the displayed month; throws unless lastStartDay has been set.
		return this.getFirstDate().get(Calendar.MONTH);
	}

	public void setScheduleListener(ScheduleListener scheduleListener) {
		this.scheduleListener = scheduleListener;
	}

}
