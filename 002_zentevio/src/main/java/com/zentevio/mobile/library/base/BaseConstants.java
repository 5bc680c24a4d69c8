/*
 * Holds shared compile-time constants: IS_GOOPLE_PLAY, set false, and a 60-second HTTP client
 * timeout.
 */
package com.zentevio.mobile.library.base;

public class BaseConstants {
	public static final boolean IS_GOOPLE_PLAY = false;
	public static final int HTTPCLIENT_TIMEOUT_MS = (60 * 1000);
}
