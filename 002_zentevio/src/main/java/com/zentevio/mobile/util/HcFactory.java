package com.zentevio.mobile.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

import com.zentevio.util.HttpClient;

public class HcFactory {
	
	private static HttpClient hc = null;

	/** The host's login cookies while it is logged in (LoginManager), else null. */
	private static List<Cookie> hostCookies = null;
	
	/**
	 * Lazily creates one HttpClient shared by every caller. Each plug-in once had a client of its own, which its
	 * clear (BpmModel.clearStateOfHttpClient) emptied; here the plug-ins share the host's, so a clear gives the
	 * host's login cookies back at once.
	 */
	public static synchronized HttpClient getGlobalHc() {
		if(hc == null) {
			hc = new HttpClient() {
				@Override
				public void clearCookies() {
					super.clearCookies();
					synchronized (HcFactory.class) {
						if (hostCookies != null) {
							for (Cookie c : hostCookies) {
								addCookie(c.getName(), c.getValue(), c.getDomain(), c.getExpiryDate());
							}
						}
					}
				}
			};
		}
		return hc;
	}

	/** Keeps the host's login cookies as they are now, or forgets them (null) when the host logs out. */
	public static synchronized void setHostCookies(List<Cookie> cookies) {
		hostCookies = cookies == null ? null : new ArrayList<Cookie>(cookies);
	}

}
