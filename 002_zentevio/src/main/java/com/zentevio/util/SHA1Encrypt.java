package com.zentevio.util;

import java.security.MessageDigest;

/**
 * SHA-1 digest of a string in the given charset, as lower-case hex.
 */
public class SHA1Encrypt {
	public static String SHA1(String text, String charset) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(charset))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
