/*
 * Collects string helpers: extracting #topic# names and @mentions from text, number parsing that
 * returns null or a default instead of throwing, conversion between dates and yyyyMMdd text,
 * camel-case to underscore names, and fixed-length chunking. parseMentions encodes each mention
 * that the recursive parseMemtions0 finds as "name start end;", and parseMentionNames reads that
 * encoding back into a set of names. Date conversion goes through sdfThreadLocal, so each thread
 * formats and parses with its own DateFormat clone.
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

/**
 * 字符串处理类
 */
public class StringUtils {
	private static final Pattern name = Pattern.compile("[A-Za-z0-9_\\-\u4e00-\u9fa5]");
	private static ThreadLocalDateFormat sdfThreadLocal = new ThreadLocalDateFormat();
	/**
	 * Collects trimmed names found between pairs of '#'. With maxLen 10, "a #foo# b #bar#" yields
	 * {foo, bar}.
	 */
	public static Set<String> parseTopicName(String text, int maxLen) {
		Set<String> ret = new HashSet<String>();
		parseTopicName0(ret, text, maxLen);
		return ret;
	}

	/**
	 * Reads the "name start end;" encoding from parseMentions and keeps only the first
	 * space-separated token of each entry. "alice 3 7;bob 10 12;" yields {alice, bob}, because
	 * split drops the empty piece after the trailing ';'.
	 */
	public static Set<String> parseMentionNames(String memtions) {
		Set<String> ret = new HashSet<String>();
		if (memtions == null || org.apache.commons.lang.StringUtils.isBlank(memtions)) {
			return ret;
		}

		String tmp[] = memtions.split(";");
		if (tmp != null && tmp.length > 0) {
			for (String s : tmp) {
				String mention[] = s.split(" ");

				ret.add(mention[0]);
			}
		}
		return ret;
	}

	/**
	 * Appending stops once the text passes 500 characters. The mention that crossed the limit is
	 * still kept, so the result can run somewhat past 500. The method returns null, not an empty
	 * string, when no mention is found.
	 */
	public static String parseMentions(String text) {
		StringBuilder sb = new StringBuilder();

		List<Mention> mentions = new ArrayList<Mention>();
		parseMemtions0(0, mentions, text);
		if (mentions.size() != 0) {
			for (Mention m : mentions) {
				sb.append(m.getName());
				sb.append(' ');
				sb.append(m.getStart());
				sb.append(' ');
				sb.append(m.getEnd());
				sb.append(';');
				if(sb.length() > 500){
				    break;
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * An opening '#' with no closing '#' ends the search without adding anything. A closing '#' is
	 * never reused as the next opener, so "#a#b#c#" yields a and c. A name is kept only when its
	 * trimmed length is above zero and strictly below maxLen.
	 */
	private static void parseTopicName0(Set<String> result, String text, int maxLen) {
		if (text != null) {
			int index = text.indexOf('#');

			if (index >= 0) {
				int start = index + 1;
				int end = start;

				for (; end < text.length(); end++) {
					char c = text.charAt(end);
					if (c == '#') {
						break;
					}
				}
				if (end == text.length()) {
					return;
				}

				String topicName = text.substring(start, end);
				if (org.apache.commons.lang.StringUtils.isNotBlank(topicName)) {
					topicName = topicName.trim();
					int len = topicName.length();
					if (len > 0 && len < maxLen) {
						result.add(topicName);
					}
				}
				if (end + 1 != text.length()) {
					String tmp = text.substring(end + 1, text.length());
					if (tmp.length() >= 3) {// 剩余字符不少于3，才有可能有话题
						parseTopicName0(result, tmp, maxLen);
					}
				}

			}
		}
	}

	private static void parseMemtions0(int startIndex, List<Mention> result, String text) {

		if (text != null) {
			int index = text.indexOf('@');
			if (index >= 0) {
				int start = index + 1;
				int end = start;
				for (; end < text.length(); end++) {
					char c = text.charAt(end);
					if (!isValidateUserNameChar(c)) {
						break;
					}
				}
				// When the name runs to the end of the text, nothing is left to scan, so the
				// method returns after the length check.
				if (end == text.length()) {
					String name = text.substring(start, end);
					if (name == null || name.length() < 5 || name.length() > 15) {
						// 长度不合法
					} else {
						// 合法
						Mention m = new Mention(name, startIndex + start, startIndex + end - 1);
						result.add(m);
					}

					return;
				} else {
					if (text.charAt(end) == '.') { // 后接'.'时不计入
					} else {
						String name = text.substring(start, end);
						if (name == null || name.length() < 5 || name.length() > 15) {
							// 长度不合法
						} else {
							// 合法
							Mention m = new Mention(name, startIndex + start, startIndex + end - 1);
							result.add(m);
						}
					}
				}

				// 未到结尾
				String tmp = text.substring(end, text.length());
				// Scanning resumes at the character that stopped the name. Each call drops at
				// least the '@', so the text always shrinks and the recursion ends.
				parseMemtions0(startIndex + end, result, tmp);

			}
		}
	}

	private static boolean isValidateUserNameChar(char c) {
		Matcher matcher = name.matcher(String.valueOf(c));
		return matcher.matches();
	}

	public static void main(String args[]) {
		String test = "||@ 丶UserA:hahaha... || @sample-aa @user_demo:||@示例用户甲乙:小新好似唔係好認真，小云有D驚哦~~~ ||@tester小丙: 哈哈·~ @示例资讯账号：中日大战~笑死我了，这个童鞋太有才了！[图] http://short.example/y2cts";
		String m = parseMentions(test);
		System.out.println(m);
	}
	/**
     * 将str型int转化成Integer型 如果转化失败返回null
     *
     * @param intString str型int
     * @return Integer型int 或者null
     */
    public static Integer convertStr2Int(String intString) {
        Integer ints = null;
        if (intString != null){
        	try {
        		ints = new Integer(intString);
        	} catch (NumberFormatException e) {
        	}
        }
        return ints;
    }
    /**
     * Returns def for null as well as for non-numeric text, since Integer.parseInt throws
     * NumberFormatException for both.
     */
    public static int string2int(String str, int def) {
        try {
            def = Integer.parseInt(str);
        } catch (NumberFormatException ignore) {
        }
        return def;
    }
    /**
     * Text outside the byte range -128 to 127, such as "200", makes Byte.valueOf throw, so the
     * result is null.
     */
    public static Byte convertStr2Byte(String str) {
        Byte b = null;
        if (str != null) {
            try {
                b = Byte.valueOf(str);
            } catch (NumberFormatException ignore) {
            }
        }
        return b;
    }
    public static byte string2byte(String str, byte def) {
        try {
            def = Byte.parseByte(str);
        } catch (NumberFormatException ignore) {
        }
        return def;
    }
    public static Short convertStr2Short(String str) {
        Short s = null;
        if (str != null) {
            try {
                s = Short.valueOf(str);
            } catch (NumberFormatException ignore) {
            }
        }
        return s;
    }
    public static short string2short(String str, short def) {
        try {
            def = Short.parseShort(str);
        } catch (NumberFormatException ignore) {
        }
        return def;
    }

    /**
     * 将str型时间转化成date型 如果转化失败返回null
     *
     * @param dateString str型时间
     * @return date型日期
     */
    public static Date convertStr2Date(String dateString) {
        Date date = null;
        if (dateString == null) {
            return date;
        }
        try {
            // DateFormat.parse reads from the start of the text and may ignore trailing
            // characters, so extra text after a valid yyyyMMdd prefix does not by itself give
            // null.
            date = getThreadLocalDateFormat().parse(dateString);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * 将date型转化成String型日期并返回
     *
     * @param date date型日期
     * @return String型日期
     */
    public static String convertDate2Str(Date date) {
        return date == null ? "" : getThreadLocalDateFormat().format(date);
    }

    /**
     * Returns the calling thread's own DateFormat, created on that thread's first call by cloning
     * the yyyyMMdd prototype.
     */
    public static DateFormat getThreadLocalDateFormat() {
        return sdfThreadLocal.get();
    }
    
    /**
     * Only the ASCII capitals A to Z, codes 65 to 90, are lowered, with an underscore before each
     * one except at index 0. "userName" gives "user_name", "URL" gives "u_r_l", and null gives an
     * empty string.
     */
    public static String getCStyleName(String fieldName) {
    	StringBuffer sb = new StringBuffer();
    	if(fieldName != null) {
    		for(int i=0; i<fieldName.length(); i++) {
    			char ch = fieldName.charAt(i);
    			if(ch<=90&&ch>=65) {
    				ch=Character.toLowerCase(ch);
    				if(i != 0) sb.append("_");
    			}
    			sb.append(ch);
    		}
    	}
		return sb.toString();
    }
    
    
    /**
     * 把一段字符串按照特定的长度进行截取，结果放在list当中返回
     * 
     * @param string
     * @param length
     * @return
     */
    public static List<String> subStringWithLength(String string,int length){
    	List<String> result = new ArrayList<String>();
    	
    	// num is the ceiling of the string length divided by length: "abcdefg" with 3 gives 2,
    	// plus 1 for the remainder, so the chunks are "abc", "def" and "g". A length of zero
    	// throws ArithmeticException here, and an empty string yields an empty list.
    	int num = string.length()/length;
    	if(string.length() % length>0){
    		num++;
    	}
    	
    	for(int i=0;i<num;i++){
    		if((i+1)*length>string.length()){
    			result.add(string.substring(length*i));
    		}else{
    			result.add(string.substring(length*i, (i+1)*length));
    		}
    	}
    	
    	return result;
    }

    /**
     * The prototype is built once, and initialValue hands each thread its own clone, because
     * SimpleDateFormat keeps mutable state while parsing and formatting.
     */
    private static class ThreadLocalDateFormat extends ThreadLocal<DateFormat> {
        private static final String DATE_FORMAT = "yyyyMMdd";
        DateFormat proto;

        public ThreadLocalDateFormat() {
            proto = new SimpleDateFormat(DATE_FORMAT);
        }

        @Override
        protected DateFormat initialValue() {
            return (DateFormat) proto.clone();
        }
    }

    /**
     * start is the index of the first character after '@', and end is the index of the name's last
     * character, inclusive, both counted in the full original text.
     */
    private static class Mention {
        private String name;
        private int start;
        private int end;

        public Mention(String name, int start, int end) {
            super();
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
