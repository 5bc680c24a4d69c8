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
	 * clear (BpmModel.clearStateOfHttpClient) emptied; here the plug-ins share the host's, so the host's login
	 * cookies come back on the next use after such a clear.
	 */
	public static synchronized HttpClient getGlobalHc() {
		if(hc == null) {
			hc = new HttpClient();
		}
		boolean loggedIn = false;
		for (Cookie c : hc.getCookies()) {
			loggedIn |= "loginTicket".equals(c.getName());
		}
		if (hostCookies != null && !loggedIn) {
			for (Cookie c : hostCookies) {
				hc.addCookie(c.getName(), c.getValue(), c.getDomain(), c.getExpiryDate());
			}
		}
		return hc;
	}

	/** Keeps the host's login cookies as they are now, or forgets them (null) when the host logs out. */
	public static synchronized void setHostCookies(List<Cookie> cookies) {
		hostCookies = cookies == null ? null : new ArrayList<Cookie>(cookies);
	}

}
