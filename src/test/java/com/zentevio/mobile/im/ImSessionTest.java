/*
 * Robolectric tests drive the IM chat screens with clicks, list lookups and synthetic touch
 * events, then check both the views and the stub server's JSON data. The static helpers form the
 * path into a chat: log in, open the contacts tab, open the topic list, find a topic's row by
 * title, click it, and wait for the chat's first page. Server replies arrive asynchronously, so
 * every check polls with waitUntil. Every read of the server's arrays holds the lock on its data
 * object. ImTopicTest reuses some of these helpers.
 */
package com.zentevio.mobile.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.contact.componenets.ContactMainFrag;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.im.activity.local.ImChatLogActivity;
import com.zentevio.mobile.im.activity.local.ImMoreActivity;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.im.activity.local.ImTopicListV2Activity;
import com.zentevio.mobile.im.coms.session.ImTopicMsgAdapter;
import com.zentevio.mobile.im.domain.GtalkUser;
import com.zentevio.mobile.msgcenter.MsgCenterTest;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.msgcenter.domain.ImMessage;
import com.zentevio.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A topic's chat (newest page, order, read mark, older messages by pull-down, members changed by others), its members page (rename, remove, invite, leave) and its paged history. */
public class ImSessionTest extends AppTestSupport {

	/**
	 * Runs before every test, so each login starts with "navShowed3_0" already true in the
	 * "osSetting" preferences. commit() writes synchronously, so the flag is in place before any
	 * screen reads it.
	 */
	@Before
	public void guideSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("osSetting", Context.MODE_PRIVATE).edit()
				.putBoolean("navShowed3_0", true).commit();
	}

	/**
	 * The "im" object of the stub server's data holds the "reads", "msgs" and "topics" arrays the
	 * helpers scan. It is not locked here, so callers that iterate it first take the lock on the
	 * data object.
	 */
	static JsonObject im() {
		return StubServer.get().data().getAsJsonObject("im");
	}

	/** Read under the server's lock: its handlers change these arrays while the test polls them. */
	static long readSeq(long uid, long topicId) {
		synchronized (StubServer.get().data()) {
			// Returns the seq of the first read record for this user and topic. With no record yet
			// it returns 0, so a poll that waits for 12 simply keeps waiting.
			for (JsonElement e : im().getAsJsonArray("reads")) {
				JsonObject r = e.getAsJsonObject();
				if (r.get("userId").getAsLong() == uid && r.get("topicId").getAsLong() == topicId) {
					return r.get("seq").getAsLong();
				}
			}
			return 0;
		}
	}

	/** From the contacts tab's Topics button to the chat of the topic titled so under "all topics". */
	static ImSessionActivity openChat(String title) {
		// Logs Alice in afresh on every call, so each such chat sits on a new main screen.
		return openChat(loginToMain(ALICE, ALICE_PSD), title);
	}

	static ImSessionActivity openChat(final OsMainActivity main, String title) {
		final ExpandableListView groups = (ExpandableListView) openTopics(main).findViewById(R.id.imTopicList);
		// The topic list fills in after its request returns, so the row is polled for. It is then
		// looked up again, because row() builds a new view on each call.
		waitUntil(title, () -> row(groups, title) != null);
		row(groups, title).performClick();
		// The click starts the chat through an intent; nextStarted picks it up and launch turns it
		// into a running activity.
		final ImSessionActivity chat = launch(nextStarted(ImSessionActivity.class));
		// The chat's list has no adapter until its first page arrives, so the adapter and a
		// non-zero count are both checked.
		waitUntil("messages", () -> ((ListView) chat.findViewById(R.id.imSessionList)).getAdapter() != null
				&& ((ListView) chat.findViewById(R.id.imSessionList)).getAdapter().getCount() > 0);
		return chat;
	}

	/** The topic list, opened by the contacts tab's Topics button. */
	static ImTopicListV2Activity openTopics(final OsMainActivity main) {
		main.findViewById(R.id.osFooterContact).performClick();
		// The contacts fragment is added after the footer click, and its header's left button can
		// only be reached once the fragment is found by its tag.
		waitUntil("contacts tab", () -> main.getSupportFragmentManager().findFragmentByTag(ContactMainFrag.class.toString()) != null);
		main.getSupportFragmentManager().findFragmentByTag(ContactMainFrag.class.toString()).getView()
				.findViewById(R.id.compomentHeaderLeftBtnText).performClick();
		return launch(nextStarted(ImTopicListV2Activity.class));
	}

	/** The row of the topic titled so under "all topics", or null. */
	static android.view.View row(ExpandableListView groups, String title) {
		// The adapter is checked on every pass, so a list whose adapter is not set yet yields null
		// instead of throwing. Only group 0 is searched.
		for (int i = 0; groups.getExpandableListAdapter() != null && i < groups.getExpandableListAdapter().getChildrenCount(0); i++) {
			// The adapter builds each row with no view to reuse, so rows off screen are found too.
			// The returned view carries the adapter's own listeners.
			android.view.View row = groups.getExpandableListAdapter().getChildView(0, i, false, null, groups);
			if (title.equals(((TextView) row.findViewById(R.id.imTopicItemTitle)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	static String content(ListView lv, int i) {
		// Index 0 is the top row, the oldest message shown.
		return ((ImTopicMsgAdapter.TopicMsgEx) lv.getAdapter().getItem(i)).getTopicMsg().getContent();
	}

	@Test
	public void chatShowsTheNewestPageOldestFirstAndMarksItRead() {
		ImSessionActivity chat = openChat("Bob Li");
		final ListView lv = (ListView) chat.findViewById(R.id.imSessionList);
		// Opening the chat reports a read mark for Alice (user 1001) on topic 302. 12 is the seq
		// of its last message, "lunch 12".
		waitUntil("read mark", () -> readSeq(1001, 302) == 12);
		int n = lv.getAdapter().getCount();
		assertEquals("lunch 12", content(lv, n - 1));
		assertEquals("lunch 11", content(lv, n - 2));
		// With twelve messages and a page of ten, the page holds seqs 12 - 10 + 1 = 3 up to 12,
		// shown oldest first. So row 0 is "lunch 3" and row 9 is "lunch 12".
		assertEquals("the newest page only", 10, n);
		assertEquals("lunch 3", content(lv, 0));
	}

	@Test
	public void pullDownAtTheTopLoadsTheOlderMessages() {
		ImSessionActivity chat = openChat("Bob Li");
		final ListView lv = (ListView) chat.findViewById(R.id.imSessionList);
		waitUntil("newest page", () -> lv.getAdapter().getCount() == 10);
		// The list is scrolled to its first row, and laid out by idling the main looper, before
		// the drag, so the pull starts at the top.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// One downward drag at x 50: the finger goes down at y 10, moves to 300 and then 400, and
		// is released at 400, over 150 ms of event time.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
		// The two older messages go before the ten shown, making 10 + 2 = 12 rows: "lunch 1" first
		// and "lunch 12" still last at index 11.
		waitUntil("older messages", () -> lv.getAdapter().getCount() == 12);
		assertEquals("lunch 1", content(lv, 0));
		assertEquals("lunch 12", content(lv, 11));
	}

	@Test
	public void historyPagesFromTheOldestAndClearsAll() {
		// Carol Zhao's topic (303) holds twelve drafts; the chat log opens on its last page.
		ImSessionActivity chat = openChat("Carol Zhao");
		chat.findViewById(R.id.compomentHeaderRightBtn).performClick();
		ImMoreActivity more = launch(nextStarted(ImMoreActivity.class));
		more.findViewById(R.id.imMoreNavChatLog).performClick();
		final ImChatLogActivity log = launch(nextStarted(ImChatLogActivity.class));
		final ListView lv = (ListView) log.findViewById(R.id.imChatLogList);
		// Pages run in tens from the oldest: drafts 1 to 10 fill the first page and the last page
		// holds the remaining 12 - 10 = 2.
		waitUntil("last page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		log.findViewById(R.id.imPagerFirst).performClick();
		waitUntil("first page", () -> lv.getAdapter().getCount() == 10);
		assertEquals("draft 1", content(lv, 0));

		// Clearing asks for confirmation; the request goes out only after the OK in the latest
		// dialog is clicked.
		log.findViewById(R.id.imPagerClear).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.imUiConfirmOk).performClick();
		// Passes once the server's "msgs" array has no message of topic 303 left, checked under
		// the data lock.
		waitUntil("topic emptied", () -> {
			synchronized (StubServer.get().data()) {
				for (JsonElement e : im().getAsJsonArray("msgs")) {
					if (e.getAsJsonObject().get("topicId").getAsLong() == 303) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void membersPageRenamesAndLeavesTheTopic() {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// The push connection for user 1001 brings the topic's changes into the message centre
		// while the test runs.
		connectPush(main, 1001);
		waitUntil("message centre row", () -> listed(main, 301));
		// The row's last message id before the rename. The later wait needs it to rise, which
		// shows the message centre has refreshed the row.
		final long before = lastMsgId(main, 301);
		ImSessionActivity chat = openChat(main, "Project kickoff");
		chat.findViewById(R.id.compomentHeaderRightBtn).performClick();
		ImMoreActivity more = launch(nextStarted(ImMoreActivity.class));
		more.findViewById(R.id.imMoreTitleEdit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.imUiConfirmEdit)).setText("Kickoff 2027");
		edit.findViewById(R.id.imUiConfirmOk).performClick();
		// Relies on the kickoff topic being the first entry of the server's "topics" array.
		final JsonObject topic = im().getAsJsonArray("topics").get(0).getAsJsonObject();
		waitUntil("renamed", () -> "Kickoff 2027".equals(topic.get("title").getAsString()));
		// the message centre takes the rename in (it fetches the topic again) before she leaves
		waitUntil("message centre row renamed", () -> lastMsgId(main, 301) > before);

		more.findViewById(R.id.imMoreExitTopic).performClick();
		// Leaving is confirmed in a dialog whose OK button has a different id from the rename
		// dialog's.
		ShadowDialog.getLatestDialog().findViewById(R.id.uiConfirmOk).performClick();
		waitUntil("left", () -> {
			synchronized (StubServer.get().data()) {
				// Passes once the members array's JSON text no longer contains 1001.
				return !topic.getAsJsonArray("members").toString().contains("1001");
			}
		});
		// Leaving closes the members page, and then the topic's row drops out of the message
		// centre.
		waitUntil("members page closed", more::isFinishing);
		waitUntil("message centre row gone", () -> !listed(main, 301));
	}

	static long lastMsgId(OsMainActivity main, long topicId) {
		ImMessage row = MsgCenterTest.topic(main, topicId);
		// Returns 0 when the topic has no row, so a comparison with an earlier id stays false
		// until a row is back.
		return row == null ? 0 : row.getUserPartTopic().getLastMsgId();
	}

	static boolean listed(OsMainActivity main, long topicId) {
		// The fragment's view is checked first because adapterOf reads the list from that view.
		return main.getFrag(MsgCenterMainFrag.class).getView() != null && MsgCenterTest.topic(main, topicId) != null;
	}

	/** Bob changes the members over HTTP: Alice's open chat counts the member he invites, and closes when he takes her out. */
	@Test
	public void memberChangesArePushedToTheOpenChat() throws Exception {
		final ImSessionActivity chat = openChat("Project kickoff");
		// Push is connected on the chat itself here. The header shows the title with the member
		// count in parentheses, 3 at the start.
		connectPush(chat, 1001);
		final TextView header = (TextView) chat.findViewById(R.id.compomentHeaderTitle);
		waitUntil("header", () -> "Project kickoff (3)".equals(header.getText().toString()));
		OtherUser bob = new OtherUser("bob@zentevio.test", "secret2");
		// Bob invites user 1004 through the same endpoint he later removes with; "userIds" adds
		// and "d_userIds" removes. 3 + 1 = 4 members.
		bob.post("/gtalk/topic/updateTopicByInviteAction.json", "topicId", "301", "userIds", "1004");
		waitUntil("invited member counted", () -> "Project kickoff (4)".equals(header.getText().toString()));
		bob.post("/gtalk/topic/updateTopicByInviteAction.json", "topicId", "301", "d_userIds", "1001");
		// Removing Alice (1001) finishes her open chat and shows the toast checked below.
		waitUntil("chat closed", chat::isFinishing);
		assertEquals("You were removed from the topic", ShadowToast.getTextOfLatestToast());
	}

	static String members(long topicId) {
		// Returns the members array as JSON text such as "[1001,1003]", or null for an unknown
		// topic. Callers compare the whole string, so member order counts.
		synchronized (StubServer.get().data()) {
			for (JsonElement e : im().getAsJsonArray("topics")) {
				if (e.getAsJsonObject().get("topicId").getAsLong() == topicId) {
					return e.getAsJsonObject().getAsJsonArray("members").toString();
				}
			}
			return null;
		}
	}

	@Test
	public void membersPageRemovesAndInvitesAMember() {
		ImSessionActivity chat = openChat("Project kickoff");
		chat.findViewById(R.id.compomentHeaderRightBtn).performClick();
		ImMoreActivity more = launch(nextStarted(ImMoreActivity.class));
		final GridView grid = (GridView) more.findViewById(R.id.imMoreGridView);
		// Three members plus a trailing add cell make four grid items, so only the first three are
		// checked for the member to remove.
		waitUntil("members", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		for (int i = 0; i < 3; i++) {
			if (((GtalkUser) grid.getAdapter().getItem(i)).getUid() == 1002) {
				// Taps the remove icon on user 1002's cell, built fresh from the adapter.
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.imMoreGridItemImageRev).performClick();
			}
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.uiConfirmOk).performClick();
		// The remaining two members keep their order.
		waitUntil("removed", () -> "[1001,1003]".equals(members(301)));

		// The last cell is the add cell, and it opens the contact picker.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		final ContactListActivity picker = launch(nextStarted(ContactListActivity.class));
		waitUntil("picker rows", () -> picker.findViewById(R.id.ListView) != null
				&& ImTopicTest.texts((ListView) picker.findViewById(R.id.ListView), R.id.ItemTitle).contains("Bob Li"));
		ListView lv = (ListView) picker.findViewById(R.id.ListView);
		// Clicks the row titled "Bob Li", found by its index among the built rows' titles.
		lv.getAdapter().getView(ImTopicTest.texts(lv, R.id.ItemTitle).indexOf("Bob Li"), null, lv).performClick();
		picker.findViewById(R.id.contact_select_confirm).performClick();
		// Android takes the finished picker's window away; its list must not keep laying itself out.
		((android.view.ViewGroup) picker.findViewById(android.R.id.content)).removeAllViews();
		// The invited member, 1002, is added after the existing ones, so the array ends with it.
		waitUntil("invited", () -> "[1001,1003,1002]".equals(members(301)));
	}
}
