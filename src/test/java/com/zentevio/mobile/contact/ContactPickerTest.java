/*
 * Opens the contact picker through a process message whose body picks the mode ("select" or
 * "singleselect"), the filter type and, for ScopeFilter, the user ids in scope. openPicker
 * registers the "select" callback in that body, then launches the picker the main screen started.
 * count and rows read the picker's list back. The tests click rows and the confirm button, then
 * read the userIds and userNames handed to the callback.
 */
package com.zentevio.mobile.contact;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.stubs.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The contact picker as other parts open it: its filters, alpha sections and the chosen users handed back. */
public class ContactPickerTest extends AppTestSupport {

	@Before
	public void guideSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("osSetting", Context.MODE_PRIVATE).edit()
				.putBoolean("navShowed3_0", true).commit();
	}

	/** Opens the picker from the main screen with the given request; its "select" answer lands in got[0]. */
	static ContactListActivity openPicker(JSONObject body, final JSONObject[] got) {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// The callback goes into the body before sending, because the body is what the picker
		// receives; the one-element array lets the anonymous class pass the answer out.
		main.gapiSetFuncToJson(body, "select", new IGcontext.JsonFunc() {
			@Override
			public void exe(JSONObject o) {
				got[0] = o;
			}
		});
		main.gapiSendMsgToProc(new IGcontext.ProcParam(ContactListActivity.class.getName(), "", body, null, null));
		// nextStarted takes the intent the main activity fired, and launch builds the picker from
		// it.
		return launch(nextStarted(ContactListActivity.class));
	}

	static int count(ContactListActivity picker) {
		ListView lv = (ListView) picker.findViewById(R.id.ListView);
		// Returns -1 when the list or its adapter is missing, so a wait on count > 0 keeps polling
		// both before loading and while empty.
		return lv == null || lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/** Rows as "section|name", the section only where one starts. */
	static List<String> rows(ContactListActivity picker) {
		ListView lv = (ListView) picker.findViewById(R.id.ListView);
		List<String> ret = new ArrayList<String>();
		for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Builds each row without a recycled view, so its text reflects only the adapter's
			// data for that position.
			View row = lv.getAdapter().getView(i, null, lv);
			TextView tag = (TextView) row.findViewById(R.id.ItemTag);
			// A row whose ItemTag is hidden gets an empty section, so it reads "|name"; only rows
			// that start a section carry a letter before the bar.
			ret.add((tag.getVisibility() == View.VISIBLE ? tag.getText() : "") + "|"
					+ ((TextView) row.findViewById(R.id.ItemTitle)).getText());
		}
		return ret;
	}

	@Test
	public void staffAndFriendsWithAUserComeInAlphaSections() throws Exception {
		final JSONObject[] got = new JSONObject[1];
		final ContactListActivity picker = openPicker(new JSONObject().put("mode", "select").put("type", "StaffFriendFilter"), got);
		waitUntil("cards", () -> count(picker) > 0);
		List<String> rows = rows(picker);
		List<String> sections = new ArrayList<String>();
		for (String r : rows) {
			if (!r.startsWith("|")) {
				// Keeps the letter before the bar, for example "A|..." yields "A"; rows starting
				// with "|" are skipped.
				sections.add(r.substring(0, r.indexOf('|')));
			}
		}
		assertEquals(rows.toString(), Arrays.asList("A", "B", "C"), sections);
	}

	@Test
	public void scopeKeepsOnlyTheUsersItNames() throws Exception {
		final JSONObject[] got = new JSONObject[1];
		JSONObject body = new JSONObject().put("mode", "singleselect").put("type", "ScopeFilter")
				.put("scope", new JSONArray().put(1002).put(1003));
		final ContactListActivity picker = openPicker(body, got);
		waitUntil("scope", () -> count(picker) > 0);
		assertEquals(Arrays.asList("B|Bob Li", "C|Carol Zhao"), rows(picker));
		ListView lv = (ListView) picker.findViewById(R.id.ListView);
		// Clicks index 1, the second card (user 1003), then confirms; single-select mode returns
		// only that id.
		lv.getAdapter().getView(1, null, lv).performClick();
		picker.findViewById(R.id.contact_select_confirm).performClick();
		waitUntil("the caller's callback", () -> got[0] != null);
		assertEquals("[1003]", got[0].getJSONArray("userIds").toString());
	}

	/** Two colleagues with the same name, both chosen: each id comes back with its name. */
	@Test
	public void twoChosenColleaguesWithOneNameComeBackWithANameEach() throws Exception {
		// Edits the stub server's shared data under its lock, giving user 1003 the same name as
		// user 1002. The rename is made in both the contact cards and the users array, so the
		// picker lists two rows with one display name.
		synchronized (StubServer.get().data()) {
			for (String[] at : new String[][] { { "contact", "cards" }, { null, "users" } }) {
				// A null first element means the array sits at the data root; otherwise it lies
				// inside that child object.
				JsonObject root = at[0] == null ? StubServer.get().data() : StubServer.get().data().getAsJsonObject(at[0]);
				for (JsonElement e : root.getAsJsonArray(at[1])) {
					// The has check skips elements without a userId before reading it as a long.
					if (e.getAsJsonObject().has("userId") && e.getAsJsonObject().get("userId").getAsLong() == 1003) {
						e.getAsJsonObject().addProperty("name", "Bob Li");
					}
				}
			}
		}
		final JSONObject[] got = new JSONObject[1];
		JSONObject body = new JSONObject().put("mode", "select").put("type", "ScopeFilter")
				.put("scope", new JSONArray().put(1002).put(1003));
		final ContactListActivity picker = openPicker(body, got);
		// Waits for exactly two rows, so the clicks below hit both scoped cards.
		waitUntil("scope", () -> count(picker) == 2);
		ListView lv = (ListView) picker.findViewById(R.id.ListView);
		lv.getAdapter().getView(0, null, lv).performClick();
		lv.getAdapter().getView(1, null, lv).performClick();
		picker.findViewById(R.id.contact_select_confirm).performClick();
		waitUntil("the caller's callback", () -> got[0] != null);
		assertEquals(2, got[0].getJSONArray("userIds").length());
		// Each of the two ids comes back with its own name in the list's order; equal names are
		// not merged into one.
		assertEquals("[\"Bob Li\",\"Bob Li\"]", got[0].getJSONArray("userNames").toString());
	}
}
