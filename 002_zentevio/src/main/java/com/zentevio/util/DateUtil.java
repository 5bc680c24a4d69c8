package com.zentevio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date to string and back with a SimpleDateFormat pattern; a string that does not parse gives null.
 */
public class DateUtil {
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getStringFromDate(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static String getCurrentDateTime(String pattern) {
		return getStringFromDate(new Date(), pattern);
	}

	public static Date getDateFromString(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date getDateFromString(String text) {
		return getDateFromString(text, DEFAULT_PATTERN);
	}
}
