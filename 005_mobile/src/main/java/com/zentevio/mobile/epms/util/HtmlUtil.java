package com.zentevio.mobile.epms.util;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;

/**
 * Plain text of an HTML fragment (same as 003's MailUtil.toText, which needs the mail domain
 * classes to build).
 */
public class HtmlUtil {

	public static String toText(String html) {
		return Jsoup.parse("<body>" + StringUtils.trimToEmpty(html) + "</body>").text();
	}
}
