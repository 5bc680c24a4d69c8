/*
 * Reports whether a string holds any character stored as a UTF-16 surrogate pair, such as most
 * emoji. Blank or null input gives false.
 */
package com.zentevio.mobile.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

public class EmojiUtil {

	public static boolean containsEmoji(String source) {
		boolean ret = false;
		if (!StringUtils.isBlank(source)) {
			for (int i = 0, len = source.length(); i < len; i++) {
				try {
					String subchar = source.substring(i, i + 1);
					byte[] bt = subchar.getBytes("utf-8");
					// A lone surrogate half encodes to a single '?' byte.
					if (bt.length == 1 && bt[0] == 0x3F && !subchar.equals("?")) {
						return true;
					}
				} catch (UnsupportedEncodingException e) {
					
				}
			}
		}
		return ret;
	}

}
