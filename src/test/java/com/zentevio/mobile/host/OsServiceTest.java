/*
 * Checks what the host answers to plug-in requests sent to the OS app through the framework. A
 * helper registers a JSON callback under "cb", sends the event and waits until the callback has
 * stored its data. The replies are compared with the session key manager and with the row served
 * by the login-info content provider.
 */
package com.zentevio.mobile.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.platform.SessionKeyMaganer;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** What plug-ins ask the host for through OsService, answered through the framework's callbacks; the login provider. */
public class OsServiceTest extends AppTestSupport {

	/**
	 * The map lets the anonymous callback hand its data back to this method; only
	 * userLoginAppCheck gets a body, with client_id and state.
	 */
	private static JSONObject ask(OsMainActivity main, String eventId) throws Exception {
		final Map<String, JSONObject> reply = new HashMap<String, JSONObject>();
		JSONObject body = new JSONObject();
		if ("userLoginAppCheck".equals(eventId)) {
			body.put("client_id", "YOUR_CLIENT_ID");
			body.put("state", "s1");
		}
		main.gapiSetFuncToJson(body, "cb", new IGcontext.JsonFunc() {
			@Override
			public void exe(JSONObject data) {
				reply.put("data", data);
			}
		});
		main.gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, eventId, body));
		waitUntil(eventId, () -> reply.containsKey("data"));
		return reply.get("data");
	}

	@Test
	public void answersLoginInfoKeyAuthAndAppLoginCheck() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// 1001 is the uid that logging in as ALICE produces, as the start tests also check.
		assertEquals(1001, ask(main, "os.loginUserInfoGet").getJSONObject("loginUserInfo").getLong("userId"));
		assertEquals(SessionKeyMaganer.getInstance().getKey(), ask(main, "os.keyGet").getString("key"));
		JSONObject auth = ask(main, "os.authGet");
		assertTrue(auth.getString("loginTicket").length() > 0);
		JSONObject check = ask(main, "userLoginAppCheck");
		// The app-login check echoes the state it was sent and adds a non-empty method_invoke_key.
		assertEquals("s1", check.getString("state"));
		assertFalse(check.getString("method_invoke_key").isEmpty());

		// The provider's first row keeps the login info as JSON in its longInfo column, and its
		// ticket must equal the one os.authGet returned.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.zentevio.mobile.LoginInfoProvider/item"), null, null, null, null);
		assertTrue(c.moveToFirst());
		JSONObject row = new JSONObject(c.getString(c.getColumnIndex("longInfo")));
		assertEquals(auth.getString("loginTicket"), row.getString("loginTicket"));
	}
}
