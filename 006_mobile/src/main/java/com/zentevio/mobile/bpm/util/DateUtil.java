/*
 * Shortens timestamps for display by comparing them with the current date. The string overload
 * parses "yyyy-MM-dd HH:mm:ss" through com.zentevio.util.DateUtil and then delegates to the Date
 * overload, which picks the format.
 */
package com.zentevio.mobile.bpm.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	

	/**
	 * 将 "yyyy-MM-dd HH:mm:ss" 转换成简单的时间字符串<br>
	 * 如<br>
	 * 今天 - HH:mm<br>
	 * 今年 - MM/dd HH:mm<br>
	 * 其他 - yyyy/MM/dd<br>
	 */
	public static String getSimpleDateString(String strDate){
		
		Date date = com.zentevio.util.DateUtil.getDateFromString(strDate, "yyyy-MM-dd HH:mm:ss");
		return getSimpleDateString(date);

	}
	
	/**
	 * Reads the input's year, month and day, then reuses the same Calendar to read today's values.
	 * The same day gives "HH:mm", for example "09:30". The same year gives "MM/dd HH:mm". Any
	 * other year gives "yyyy/MM/dd".
	 */
	public static String getSimpleDateString(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int inputYear = calendar.get(Calendar.YEAR);
		int inputMonth = calendar.get(Calendar.MONTH);
		int inputDay = calendar.get(Calendar.DATE);
		
		calendar.setTime(new Date());
		int currYear = calendar.get(Calendar.YEAR);
		int currMonth = calendar.get(Calendar.MONTH);
		int currDay = calendar.get(Calendar.DATE);
		
		
		
		String s = "";
		if (inputYear == currYear && inputMonth == currMonth && inputDay == currDay) {
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
			s = sf.format(date);
		}else if (inputYear == currYear) {
			SimpleDateFormat sf = new SimpleDateFormat("MM/dd HH:mm");
			s = sf.format(date);
		}else {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
			s = sf.format(date);
		}
		return s;
	}
}
