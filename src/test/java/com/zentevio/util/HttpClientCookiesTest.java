/*
 * Tests that session cookies set on the app's dot-prefixed domain keep their value across a
 * request to the common host, that findCookie matches the domain string exactly, and that
 * addAuthParam2Url appends both cookies as query parameters.
 */
package com.zentevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Session cookies the app sets for its domain go to every host of it; look-ups match the domain exactly. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.zentevio.mobile.report.ReportApplication.class)
public class HttpClientCookiesTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Test
	public void domainCookiesReachTheWebHostAndGoIntoUrls() throws Exception {
		HttpClient hc = new HttpClient();
		// The leading dot makes the cookie cover every host under the domain. The look-ups below
		// must pass this same string.
		String domain = "." + BaseApplication.getDomain();
		hc.addCookie("GSESSIONID", "s-1", domain);
		hc.addCookie("loginTicket", "t-1", domain);
		// the server gives a request that brings no session a new GSESSIONID cookie
		hc.post(BaseApplication.httpCommonHost() + "/auth/beatheart/check", new HashMap<String, Object>(), (Integer) null);
		List<String> sessions = new ArrayList<String>();
		for (Cookie c : hc.getCookies()) {
			if (c.getName().equals("GSESSIONID")) {
				sessions.add(c.getValue());
			}
		}
		// A single GSESSIONID still holding s-1 shows the request carried the domain cookie, so no
		// second session was set.
		assertEquals("[s-1]", sessions.toString());
		assertEquals("s-1", hc.findCookie(hc.getCookies(), "GSESSIONID", domain).getValue());
		// The bare domain, without its dot, finds nothing, because the match is on the exact
		// domain string.
		assertNull(hc.findCookie(hc.getCookies(), "GSESSIONID", BaseApplication.getDomain()));
		// A URL that already has a query gets the parameters after '&', in the order the cookies
		// were added.
		assertEquals("http://x/a?b=1&GSESSIONID=s-1&loginTicket=t-1", hc.addAuthParam2Url("http://x/a?b=1"));
		// A URL without a query gets them after '?'.
		assertEquals("http://x/a?GSESSIONID=s-1&loginTicket=t-1", hc.addAuthParam2Url("http://x/a"));
	}
}
