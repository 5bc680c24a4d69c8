package com.zentevio.util;

/**
 * Standard Base64 (RFC 4648) over byte arrays, as the app's encoders call it.
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
