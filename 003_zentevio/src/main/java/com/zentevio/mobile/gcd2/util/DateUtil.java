package com.zentevio.mobile.gcd2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the disk server ("yyyy-MM-dd HH:mm:ss") and their short form in record lists: the time
 * alone for today, month and day for this year, the full date otherwise.
 */
public class DateUtil {

	public static Date convertString2Date(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String convertDateToMessageString(Date date) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String pattern;
		if (now.get(Calendar.YEAR) != cal.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != cal.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
