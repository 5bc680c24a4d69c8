package com.zentevio.util;

import java.security.MessageDigest;

/**
 * MD5 digests as hex text.
 */
public class Md5Encrypt {

	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return Hex.encode(md.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The 16-character (middle) form of the 32-character MD5 hex text. */
	public static String md516(String text) {
		return md5(text).substring(8, 24);
	}
}
