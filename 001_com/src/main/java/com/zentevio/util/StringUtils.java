/*
 * Holds text helpers that extract #topic# names and @mentions, convert strings to numbers with
 * null or default fallbacks, convert yyyyMMdd dates through a per-thread formatter, and turn
 * camelCase into underscores. Topic and mention parsing each recurse on the text left after a
 * match. parseMentions writes a semicolon list that parseMentionNames reads back.
 */
package com.zentevio.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * Matches one character: an ASCII letter or digit, an underscore, a hyphen, or a CJK ideograph
	 * from U+4E00 to U+9FA5.
	 */
	private static final Pattern name = Pattern.compile("[A-Za-z0-9_\\-\u4E00-\u9FA5]");
	/**
	 * One instance serves all threads, and each thread gets its own formatter because
	 * SimpleDateFormat keeps mutable state.
	 */
	private static ThreadLocalDateFormat sdfThreadLocal = new ThreadLocalDateFormat();

	// ###### Topic #######
	public static Set<String> parseTopicName(String text, int maxLen) {
		Set<String> ret = new HashSet<String>();
		parseTopicName0(ret, text, maxLen);
		return ret;
	}

	/**
	 * ####### Mentions #########
	 */
	public static Set<String> parseMentionNames(String memtions) {
		Set<String> ret = new HashSet<String>();
		if (memtions == null || org.apache.commons.lang.StringUtils.isBlank(memtions))
			return ret;

		// Expects the format parseMentions writes, such as userone 1 7;usertwo 12 18; which gives
		// userone and usertwo. split drops the trailing empty piece.
		String[] tmp = memtions.split(";");
		if (tmp == null || tmp.length <= 0)
			return ret;

		for (String s : tmp) {
			ret.add(s.split(" ")[0]);
		}

		return ret;
	}

	/**
	 * 返回mentions附加信息, 例如:
	 * 
	 * userone 1 7; usertwo 12 18;
	 * 
	 * @param text
	 * @return 没有mention时返回null
	 */
	public static String parseMentions(String text) {
		StringBuilder sb = new StringBuilder();
		List<Mention> mentions = new ArrayList<Mention>();
		parseMemtions0(0, mentions, text);
		if (mentions.size() == 0) {
			return null;
		} else {
			for (Mention m : mentions) {
				sb.append(m.getName());
				sb.append(' ');
				sb.append(m.getStart());
				sb.append(' ');
				sb.append(m.getEnd());
				sb.append(';');

				// 结果长度超过500后不再追加
				if (sb.length() > 500) {
					break;
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Takes the text between the first '#' and the next one. A closing '#' is never reused as an
	 * opener, so #a#b#c# yields a and c: after a, the scan resumes at b#c#.
	 */
	private static void parseTopicName0(Set<String> result, String text, int maxLen) {
		if (text == null || text.indexOf('#') < 0)
			return;

		int index = text.indexOf('#');

		int start = index + 1;
		int end = start;

		for (; end < text.length(); ++end) {
			char c = text.charAt(end);
			if (c == '#')
				break;
		}

		if (end == text.length())
			return;

		String topicName = text.substring(start, end);
		if (org.apache.commons.lang.StringUtils.isNotBlank(topicName)) {
			topicName = topicName.trim();
			int len = topicName.length();
			// A trimmed topic is kept only if it has 1 to maxLen - 1 characters.
			if (len > 0 && len < maxLen)
				result.add(topicName);
		}

		// 如果'#'是最后一个字符
		if (end + 1 == text.length())
			return;

		String tmp = text.substring(end + 1, text.length());
		// A remainder under 3 characters cannot hold '#', one character and '#'.
		if (tmp.length() < 3)
			return;

		parseTopicName0(result, tmp, maxLen);
	}

	private static void parseMemtions0(int startIndex, List<Mention> result, String text) {
		if (text == null || text.indexOf('@') < 0)
			return;

		int index = text.indexOf('@');

		int start = index + 1;
		int end = start;

		for (; end < text.length(); ++end) {
			char c = text.charAt(end);
			if (!isValidateUserNameChar(c))
				break;
		}

		if (end == text.length()) {
			String name = text.substring(start, end);
			if (name != null && name.length() >= 5 && name.length() <= 15) {
				Mention m = new Mention(name, startIndex + start, startIndex + end - 1);
				result.add(m);
			}
			return;
		}

		// A name followed directly by '.' is dropped.
		if (text.charAt(end) != '.') {
			String name = text.substring(start, end);
			if (name != null && name.length() >= 5 && name.length() <= 15) {
				Mention m = new Mention(name, startIndex + start, startIndex + end - 1);
				result.add(m);
			}
		}

		// The rest starts at the character that stopped the scan, so a '@' that ends one name can
		// open the next.
		String tmp = text.substring(end, text.length());

		parseMemtions0(startIndex + end, result, tmp);
	}

	private static boolean isValidateUserNameChar(char c) {
		Matcher matcher = name.matcher(String.valueOf(c));
		return matcher.matches();
	}

	public static void main(String[] args) {
		String test = "||@ 丶Tomo:hahaha... || @demo-aa @Test_user:||@测试用户甲:小新好似唔係好認真，小云有D驚哦~~~ ||@sample小乙: 哈哈·~ @示例账号丙：中日大战~笑死我了，这个童鞋太有才了！[图] http://139url.cn/y2cts";

		String m = parseMentions(test);
		System.out.println(m);
	}

	// ************** Convert ************
	public static Integer convertStr2Int(String intString) {
		Integer ints = null;
		if (intString != null) {
			try {
				ints = new Integer(intString);
			} catch (NumberFormatException e) {
			}
		}
		return ints;
	}

	public static int string2int(String str, int def) {
		int ret = def;
		try {
			// parseInt throws NumberFormatException for null and for out-of-range text too, so
			// both return def.
			ret = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			ret = def;
		}
		return ret;
	}

	public static Byte convertStr2Byte(String str) {
		Byte b = null;
		if (str != null) {
			try {
				b = Byte.valueOf(str);
			} catch (NumberFormatException e) {
			}
		}
		return b;
	}

	public static byte string2byte(String str, byte def) {
		byte ret = def;
		try {
			ret = Byte.parseByte(str);
		} catch (NumberFormatException e) {
			ret = def;
		}
		return ret;
	}

	public static Short convertStr2Short(String str) {
		Short s = null;
		if (str != null) {
			try {
				s = Short.valueOf(str);
			} catch (NumberFormatException e) {
			}
		}
		return s;
	}

	public static short string2short(String str, short def) {
		short ret = def;
		try {
			ret = Short.parseShort(str);
		} catch (NumberFormatException e) {
			ret = def;
		}
		return ret;
	}

	public static Date convertStr2Date(String dateString) {
		if (dateString == null) {
			return null;
		} else {
			Date date = null;
			try {
				// Unparsable text gives null. The parser is lenient by default, so out-of-range
				// day or month values roll over instead of failing.
				date = getThreadLocalDateFormat().parse(dateString);
			} catch (ParseException e) {

			}
			return date;
		}
	}

	public static String convertDate2Str(Date date) {
		return (date == null) ? "" : getThreadLocalDateFormat().format(date);
	}

	public static DateFormat getThreadLocalDateFormat() {
		return sdfThreadLocal.get();
	}

	/**
	 * Lowercases each uppercase ASCII letter and puts an underscore before it, except at index 0:
	 * userName gives user_name and URL gives u_r_l.
	 */
	public static String getCStyleName(String fieldName) {
		StringBuffer sb = new StringBuffer();
		if (fieldName != null) {
			for (int i = 0; i < fieldName.length(); i++) {
				char ch = fieldName.charAt(i);
				if (ch <= 'Z' && ch >= 'A') {
					ch = Character.toLowerCase(ch);
					if (i != 0)
						sb.append("_");
				}
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static class ThreadLocalDateFormat extends ThreadLocal<DateFormat> {

		private static final String DATE_FORMAT = "yyyyMMdd";

		DateFormat proto;

		public ThreadLocalDateFormat() {
			SimpleDateFormat tmp = new SimpleDateFormat(DATE_FORMAT);
			proto = tmp;
		}

		@Override
		protected DateFormat initialValue() {
			// proto is never handed out; each thread receives its own clone of it.
			return (DateFormat) proto.clone();
		}
	}

	/**
	 * ## Mention ###.
	 */
	private static class Mention {
		/**
		 * Offsets into the original text, with start and end both inclusive.
		 */
		private String name;
		private int start;
		private int end;

		public Mention(String name, int start, int end) {
			this.name = name;
			this.start = start;
			this.end = end;
		}

		public String getName() {
			return name;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		@Override
		public String toString() {
			return "Mention [name=" + name + ", start=" + start + ", end=" + end + "]";
		}

	}
}
