package com.zentevio.mobile.calendar.model;

import com.zentevio.mobile.calendar.CalendarConstants;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class ScheduleModel extends BaseModel {
    private static ScheduleModel instance = null;

    public void edit(Long id, String summary, Long calendarId, String startDate, String startHour, String startMinute, String endDate, String endHour,
					 String endMinute, boolean lunar, boolean wholeDay, boolean hasEndTime, boolean hasRepeatEndDate, String repeatEndDate,
					 boolean remind, Integer remindTime, Integer remindTimeUnit, String repeatType, HcAsyncTaskPostExe<Map<String, Object>> doSth){
		Map<String, Object> param = new HashMap<String, Object>();

		if(id != null){
			param.put("id", id);
		}
		param.put("summary", summary);
		param.put("calendarId", calendarId);
		param.put("lunar", lunar);
		param.put("remind", remind);
		param.put("startDate", startDate);
		if(!wholeDay){
			param.put("startHour", startHour);
			param.put("startMinute", startMinute);
			param.put("hasEndTime", hasEndTime);
			if(hasEndTime){
				param.put("endDate", endDate);
				param.put("endHour", endHour);
				param.put("endMinute", endMinute);
			}

		}else{
			param.put("wholeDay", wholeDay);
		}

		if(remind){
			param.put("remindTime", remindTime);
			param.put("remindTimeUnit", remindTimeUnit);
		}

		if(!repeatType.equals("0")){
			param.put("repeatType", repeatType);
		}
		if(hasRepeatEndDate){
			param.put("hasRepeatEndDate", hasRepeatEndDate);
			param.put("repeatEndDate", repeatEndDate);
		}

		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_SCHEDULE_EDIT, param,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){}, doSth);
	}

	public void editSingle(Long id, Long coverScheduleId, String summary, String startDate, String startHour, String startMinute, String endDate, String endHour,
						   String endMinute, boolean lunar, boolean wholeDay, boolean hasEndTime, boolean remind, Integer remindTime,
						   Integer remindTimeUnit, HcAsyncTaskPostExe<Map<String, Object>> doSth){
		Map<String, Object> param = new HashMap<String, Object>();

		if(id != null){
			param.put("id", id);
		}
		param.put("coverScheduleId", coverScheduleId);
		param.put("summary", summary);
		param.put("lunar", lunar);
		param.put("remind", remind);
		param.put("startDate", startDate);
		if(!wholeDay){
			param.put("startHour", startHour);
			param.put("startMinute", startMinute);
			param.put("hasEndTime", hasEndTime);
			if(hasEndTime){
				param.put("endDate", endDate);
				param.put("endHour", endHour);
				param.put("endMinute", endMinute);
			}

		}else{
			param.put("wholeDay", wholeDay);
		}

		if(remind){
			param.put("remindTime", remindTime);
			param.put("remindTimeUnit", remindTimeUnit);
		}

		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_SCHEDULE_EDITSINGLE, param,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){}, doSth);
	}

	public void editFuture(Long coverScheduleId, String summary, String startDate, String startHour, String startMinute, String endDate, String endHour,
						   String endMinute, boolean lunar, boolean wholeDay, boolean hasEndTime, boolean hasRepeatEndDate, String repeatEndDate,
						   boolean remind, Integer remindTime, Integer remindTimeUnit, String repeatType, HcAsyncTaskPostExe<Map<String, Object>> doSth){
		Map<String, Object> param = new HashMap<String, Object>();

		param.put("coverScheduleId", coverScheduleId);
		param.put("summary", summary);
		param.put("lunar", lunar);
		param.put("remind", remind);
		param.put("startDate", startDate);
		if(!wholeDay){
			param.put("startHour", startHour);
			param.put("startMinute", startMinute);
			param.put("hasEndTime", hasEndTime);
			if(hasEndTime){
				param.put("endDate", endDate);
				param.put("endHour", endHour);
				param.put("endMinute", endMinute);
			}

		}else{
			param.put("wholeDay", wholeDay);
		}

		if(remind){
			param.put("remindTime", remindTime);
			param.put("remindTimeUnit", remindTimeUnit);
		}

		if(!repeatType.equals("0")){
			param.put("repeatType", repeatType);
		}
		if(hasRepeatEndDate){
			param.put("hasRepeatEndDate", hasRepeatEndDate);
			param.put("repeatEndDate", repeatEndDate);
		}

		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_SCHEDULE_EDITFUTURE, param,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){}, doSth);
	}

	public void delete(Long scheduleId, HcAsyncTaskPostExe<Map<String, Object>> doSth){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", scheduleId);
		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_SCHEDULE_DEL, param,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){}, doSth);
	}

	public void deleteSingle(Long scheduleId, String day, HcAsyncTaskPostExe<Map<String, Object>> doSth){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", scheduleId);
		param.put("day", day);
		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_SCHEDULE_DELSINGLE, param,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){}, doSth);
	}

	public void deleteFuture(Long scheduleId, String day, HcAsyncTaskPostExe<Map<String, Object>> doSth){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("id", scheduleId);
		param.put("day",day);
		HcFactory.getGlobalHc().postAsyn(CalendarConstants.URL_SCHEDULE_DELFUTURE, param,
				new TypeToken<ZentevioRestapiRes<Map<String, Object>>>(){}, doSth);
	}

    public static synchronized ScheduleModel getInstance () {
        if (instance == null){
            instance = new ScheduleModel();
        }
        return instance;
    }

    @Override
    public void destroyModel() {
        instance = null;
    }

}
