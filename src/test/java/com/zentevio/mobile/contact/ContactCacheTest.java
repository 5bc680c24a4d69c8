/*
 * Logs in, then sends three OsService requests to the main activity, each carrying a callback
 * registered under "cb" that files its answer under the event name in a shared map. Once all three
 * callbacks have fired, the test checks the staff userStatus values, that the department list
 * mentions a department and that the company answer carries the company name.
 */
package com.zentevio.mobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The contact caches as plug-ins reach them through OsService: staff (deleted ones marked), departments, company. */
public class ContactCacheTest extends AppTestSupport {

	@Before
	public void guideSeen() {
		// Marks the first-run guide as seen, so login lands on the main screen; commit() writes at
		// once, before the test logs in.
		RuntimeEnvironment.getApplication().getSharedPreferences("osSetting", Context.MODE_PRIVATE).edit()
				.putBoolean("navShowed3_0", true).commit();
	}

	@Test
	public void osServiceHandsOutStaffDepartmentsAndCompany() throws Exception {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		final Map<String, JSONObject> got = new HashMap<String, JSONObject>();
		// The loop variable is final and captured by the callback, so answers arriving in any
		// order are keyed by the request that caused them.
		for (final String event : new String[] { "os.loadStaffs", "os.loadDepartmentList", "os.loadCompany" }) {
			JSONObject body = new JSONObject();
			main.gapiSetFuncToJson(body, "cb", new IGcontext.JsonFunc() {
				@Override
				public void exe(JSONObject o) {
					got.put(event, o);
				}
			});
			main.gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS, event, body));
		}
		// Counts distinct keys, so a second answer for one event overwrites instead of completing
		// the three.
		waitUntil("three answers", () -> got.size() == 3);

		JSONArray staffs = got.get("os.loadStaffs").getJSONArray("staffs");
		// Maps userId to userStatus; a repeated userId keeps the last status read.
		Map<Long, Integer> status = new HashMap<Long, Integer>();
		for (int i = 0; i < staffs.length(); i++) {
			status.put(staffs.getJSONObject(i).getLong("userId"), staffs.getJSONObject(i).getInt("userStatus"));
		}
		assertEquals(Integer.valueOf(1), status.get(1002L));
		// Status 1 marks a current member and 0 a deleted one; a missing id gives null and fails
		// the comparison.
		assertEquals("a former staff member is marked deleted", Integer.valueOf(0), status.get(1003L));
		assertTrue(got.get("os.loadDepartmentList").toString(), got.get("os.loadDepartmentList").toString().contains("Engineering"));
		assertTrue(got.get("os.loadCompany").getString("company").contains("Zentevio Test Co"));
	}
}
