/*
 * Robolectric tests of the topic list, creating a topic through the contact picker, topic search,
 * and leaving a topic she filed in her own group, checked on screen and in the stub server's JSON
 * data. The static helpers read every row of a list by building the views from its adapter. They
 * find topics and messages on the server while holding the lock on its data object. The path into
 * the topic list comes from ImSessionTest, and each step that depends on the server polls with
 * waitUntil.
 */
package com.zentevio.mobile.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.im.activity.local.ImMoreActivity;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.im.activity.local.ImTopicListV2Activity;
import com.zentevio.mobile.im.activity.local.ImTopicSearchActivity;
import com.zentevio.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Topic list, the contact picker in select mode, a new topic with the picked members, and a message sent into it. */
public class ImTopicTest extends AppTestSupport {

	/**
	 * Runs before every test and sets the same preference flag as ImSessionTest, written
	 * synchronously before login.
	 */
	@Before
	public void guideSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("osSetting", Context.MODE_PRIVATE).edit()
				.putBoolean("navShowed3_0", true).commit();
	}

	/**
	 * Builds every adapter row afresh and reads the text of the view with this id, so rows not
	 * laid out on screen count too. With no adapter yet, the list comes back empty.
	 */
	static List<String> texts(ListView lv, int id) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(id);
			ret.add(t.getText().toString());
		}
		return ret;
	}

	static JsonObject topicWithMembers(int n, String title) {
		// Finds the first server topic with exactly n members and this title, under the data lock.
		// Returns null until the server has stored such a topic.
		synchronized (StubServer.get().data()) {
			for (JsonElement e : StubServer.get().data().getAsJsonObject("im").getAsJsonArray("topics")) {
				JsonObject t = e.getAsJsonObject();
				if (t.getAsJsonArray("members").size() == n && title.equals(t.get("title").getAsString())) {
					return t;
				}
			}
			return null;
		}
	}

	/** The topic's message, as the server keeps it; the server counts the topic's seq up before it stores the message. */
	static JsonObject msgOf(JsonObject topic) {
		synchronized (StubServer.get().data()) {
			// Each match overwrites msg, so the topic's last stored message is returned, or null
			// when it has none. Topic ids are compared as JSON elements.
			JsonObject msg = null;
			for (JsonElement e : StubServer.get().data().getAsJsonObject("im").getAsJsonArray("msgs")) {
				if (e.getAsJsonObject().get("topicId").equals(topic.get("topicId"))) {
					msg = e.getAsJsonObject();
				}
			}
			return msg;
		}
	}

	@Test
	public void newTopicWithPickedMembersTakesASentMessage() {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		final ImTopicListV2Activity topics = ImSessionTest.openTopics(main);
		final ExpandableListView groups = (ExpandableListView) topics.findViewById(R.id.imTopicList);
		// The list fills after its request returns, giving two groups with at least one topic in
		// the first.
		waitUntil("topic groups", () -> groups.getExpandableListAdapter() != null
				&& groups.getExpandableListAdapter().getGroupCount() == 2
				&& groups.getExpandableListAdapter().getChildrenCount(0) > 0);
		assertEquals("Project kickoff", ((TextView) groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups)
				.findViewById(R.id.imTopicItemTitle)).getText().toString());

		// The header's right button opens the contact picker for a new topic.
		topics.findViewById(R.id.compomentHeaderRightBtn).performClick();
		final ContactListActivity picker = launch(nextStarted(ContactListActivity.class));
		waitUntil("picker rows", () -> picker.findViewById(R.id.ListView) != null
				&& texts((ListView) picker.findViewById(R.id.ListView), R.id.ItemTitle).contains("Carol Zhao"));
		ListView lv = (ListView) picker.findViewById(R.id.ListView);
		// Titles are read once. Each picked name's row is then rebuilt by its index and clicked to
		// select it.
		List<String> names = texts(lv, R.id.ItemTitle);
		for (String name : new String[] { "Bob Li", "Carol Zhao" }) {
			View row = lv.getAdapter().getView(names.indexOf(name), null, lv);
			row.performClick();
		}
		picker.findViewById(R.id.contact_select_confirm).performClick();
		// Android takes the finished picker's window away; its list must not keep laying itself out.
		((android.view.ViewGroup) picker.findViewById(android.R.id.content)).removeAllViews();

		final ImSessionActivity chat = launch(nextStarted(ImSessionActivity.class));
		// The new topic has three members, Alice plus the two picked. The chat also needs its list
		// adapter before a message is sent.
		waitUntil("chat ready", () -> topicWithMembers(3, "") != null
				&& ((ListView) chat.findViewById(R.id.imSessionList)).getAdapter() != null);
		EditText input = (EditText) chat.findViewById(R.id.imSessionInput);
		input.setText("hello team");
		chat.findViewById(R.id.imSessionInputSend).performClick();
		final JsonObject topic = topicWithMembers(3, "");
		waitUntil("message stored", () -> msgOf(topic) != null);
		// After this first message the topic's seq is 1.
		assertEquals(1, topic.get("seq").getAsLong());
		assertEquals("hello team", msgOf(topic).get("content").getAsString());
		// Membership is checked against the array's JSON text; 1002 is one of the picked contacts.
		assertTrue(topic.getAsJsonArray("members").toString().contains("1002"));
	}

	@Test
	public void searchFindsATopicByTitleAndOpensIt() {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ImTopicListV2Activity topics = ImSessionTest.openTopics(main);
		// The search pan opens a separate search screen over the topics.
		topics.findViewById(R.id.imTopicListSearchPan).performClick();
		final ImTopicSearchActivity search = launch(nextStarted(ImTopicSearchActivity.class));
		final ListView lv = (ListView) search.findViewById(R.id.imTopicList);
		waitUntil("topics loaded", () -> lv.getAdapter() != null);
		((EditText) search.findViewById(R.id.imTopicListSearch)).setText("ZHAO");
		// Upper-case "ZHAO" still matches "Carol Zhao". The check runs right after the text is
		// set, with no wait, so the filter takes effect on the text change itself.
		assertEquals(java.util.Arrays.asList("Carol Zhao"), texts(lv, R.id.imTopicItemTitle));
		lv.getAdapter().getView(0, null, lv).performClick();
		final ImSessionActivity chat = launch(nextStarted(ImSessionActivity.class));
		final ListView msgs = (ListView) chat.findViewById(R.id.imSessionList);
		waitUntil("messages", () -> msgs.getAdapter() != null && msgs.getAdapter().getCount() > 0);
		// The last row of the opened chat is the topic's newest message, "draft 12".
		assertEquals("draft 12", ImSessionTest.content(msgs, msgs.getAdapter().getCount() - 1));
	}

	/** Alice leaves "Project kickoff", which she filed in her group "Work": no row of it stays in the topic list. */
	@Test
	public void aLeftTopicGoesFromHerOwnGroupToo() {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		connectPush(main, 1001);
		final ExpandableListView groups = (ExpandableListView) ImSessionTest.openTopics(main).findViewById(R.id.imTopicList);
		// Group 1 is her own group "Work", which holds just this topic at the start.
		waitUntil("filed in Work", () -> ImSessionTest.row(groups, "Project kickoff") != null
				&& groups.getExpandableListAdapter().getChildrenCount(1) == 1);
		ImSessionTest.row(groups, "Project kickoff").performClick();
		ImSessionActivity chat = launch(nextStarted(ImSessionActivity.class));
		// the more button (hidden until the header is laid out) takes taps once the session has its topic
		View moreBtn = chat.findViewById(R.id.compomentHeaderRightBtn);
		waitUntil("topic loaded", () -> moreBtn.isShown() && moreBtn.isEnabled());
		moreBtn.performClick();
		ImMoreActivity more = launch(nextStarted(ImMoreActivity.class));
		more.findViewById(R.id.imMoreExitTopic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiConfirmOk).performClick();
		// Leaving must remove the topic's row from group 0 and from her group, whose count drops
		// from 1 to 0.
		waitUntil("gone from all topics", () -> ImSessionTest.row(groups, "Project kickoff") == null);
		assertEquals("rows left in Work", 0, groups.getExpandableListAdapter().getChildrenCount(1));
	}
}
