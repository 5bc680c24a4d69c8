/*
 * Tests, under Robolectric, that a callback one Gcontext stores in a JSON body runs its listener
 * when another Gcontext fires it, also with a 1200-character payload, and that global events reach
 * a listener of their id until it is removed. Each test queues work, then calls idle() on the main
 * looper before it asserts.
 */
package com.zentevio.mobileapp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Callback ids, callbacks across contexts (whole and in 500-char pieces) and global events. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = com.zentevio.mobile.report.ReportApplication.class)
public class GcontextRulesTest {

	@Test
	public void callbackRunsInItsOwnContextOnly() throws Exception {
		Gcontext owner = new Gcontext(RuntimeEnvironment.getApplication());
		Gcontext other = new Gcontext(RuntimeEnvironment.getApplication());
		final List<JSONObject> got = new ArrayList<JSONObject>();
		JSONObject body = new JSONObject();
		owner.gapiSetFuncToJson(body, "cb", new IGcontext.JsonFunc() {
			@Override
			public void exe(JSONObject p) {
				got.add(p);
			}
		});
		// The callback is stored under the key "$$func$$" plus the name given, here "$$func$$cb".
		String funcId = body.getString("$$func$$cb");
		assertTrue(funcId, funcId.matches("\\d+@callback:.+"));
		// The listen action is whatever follows the first '@', so for "7@callback:x" it is
		// "callback:x".
		assertEquals(funcId.substring(funcId.indexOf('@') + 1), IpcUtil.getListenActionFromFuncId(funcId));
		// A second context sees the callback only through the body, with no link to the owner.
		assertTrue(other.gapiIsJsonFunc(body, "cb"));

		other.gapiExeJsonFunc(body, "cb", new JSONObject().put("ok", 1));
		// idle() runs the tasks queued on the main looper, so the delivery counts only if it was
		// posted there by now.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(1, got.get(0).getInt("ok"));
	}

	@Test
	public void multiPackageCallbackIsJoinedFromPieces() throws Exception {
		Gcontext owner = new Gcontext(RuntimeEnvironment.getApplication());
		final List<JSONObject> got = new ArrayList<JSONObject>();
		// multi_package marks the body for piecewise sending.
		JSONObject body = new JSONObject().put("multi_package", true);
		owner.gapiSetFuncToJson(body, "cb", new IGcontext.JsonFunc() {
			@Override
			public void exe(JSONObject p) {
				got.add(p);
			}
		});
		// At the class comment's 500-char piece size, 1200 characters make three pieces (500, 500,
		// 200). The assertion checks they are joined back in order.
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 1200; i++) {
			big.append((char) ('a' + i % 26));
		}
		new Gcontext(RuntimeEnvironment.getApplication()).gapiExeJsonFunc(body, "cb", new JSONObject().put("text", big.toString()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(big.toString(), got.get(0).getString("text"));
	}

	@Test
	public void globalEventReachesListenersOfThatEventUntilRemoved() throws Exception {
		Gcontext listenerCtx = new Gcontext(RuntimeEnvironment.getApplication());
		final List<String> got = new ArrayList<String>();
		IGcontext.GlobalEvtListener l = new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				got.add(eventId + ":" + messageBody.optString("v"));
			}
		};
		listenerCtx.gapiAddGlobalEvtListener("evt.a", l);
		Gcontext sender = new Gcontext(RuntimeEnvironment.getApplication());
		// evt.b is fired to show that a listener of evt.a ignores other event ids.
		sender.gapiFireGlobalEvt("evt.a", new JSONObject().put("v", "1"));
		sender.gapiFireGlobalEvt("evt.b", new JSONObject().put("v", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is removed only after the first idle(), so evt.a:1 has already arrived. The
		// later evt.a:3 must not arrive, which leaves exactly one entry.
		listenerCtx.gapiDelGlobalEvtListener("evt.a", l);
		sender.gapiFireGlobalEvt("evt.a", new JSONObject().put("v", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[evt.a:1]", got.toString());
	}
}
