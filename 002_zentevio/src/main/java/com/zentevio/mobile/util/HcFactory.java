package com.zentevio.mobile.util;

import com.zentevio.util.HttpClient;

public class HcFactory {
	
	private static HttpClient hc = null;
	
	/**
	 * Lazily creates one HttpClient shared by every caller.
	 */
	public static synchronized HttpClient getGlobalHc() {
		if(hc == null) {
			hc = new HttpClient();
		}
		return hc;
	}

}
