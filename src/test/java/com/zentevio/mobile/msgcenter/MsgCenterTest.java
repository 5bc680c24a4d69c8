/*
 * Robolectric tests of the main screen's message centre. They cover the mixed list of IM topics
 * and app messages, opening a notice, pinning and removing entries, the header avatar, the rules
 * for attendance messages and unread counts, and the plus menu's app shortcuts. The helpers reach
 * the centre's own adapter through the fragment's pull-to-refresh list and find entries in it by
 * app, id or topic. They act on rows built from that adapter, for instance through a row's
 * long-press menu. Server state is read under the lock on the stub server's data object, and each
 * test waits for the list to load before it acts.
 */
package com.zentevio.mobile.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.msgcenter.adapter.MsgCenterListAdapter;
import com.zentevio.mobile.msgcenter.domain.ICenterMsg;
import com.zentevio.mobile.msgcenter.domain.ImMessage;
import com.zentevio.mobile.msgcenter.domain.Message;
import com.zentevio.mobile.msgcenter.util.MsgUtil;
import com.zentevio.mobile.notice.activity.local.NoticeActivity;
import com.zentevio.stubs.server.StubServer;

import android.widget.HeaderViewListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The message centre tab: merged topics and app messages, opening an app message, pins, removal, notices. */
public class MsgCenterTest extends AppTestSupport {

	/**
	 * Requires the fragment's view to exist, so callers wait for it first.
	 */
	public static MsgCenterListAdapter adapterOf(OsMainActivity main) {
		MsgCenterMainFrag frag = main.getFrag(MsgCenterMainFrag.class);
		ListView list = ((PullToRefreshListView) frag.getView().findViewById(R.id.msgCenterPullToRefresh)).getRefreshableView();
		ListAdapter a = list.getAdapter();
		// The pull-to-refresh list can hand back a HeaderViewListAdapter wrapping the real
		// adapter, so it is unwrapped to reach the centre's own one.
		return (MsgCenterListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** The app message of the given app in the main screen's message centre, or null. */
	public static Message appMsg(OsMainActivity main, String app) {
		// Entries are scanned in list order, and the first one of that app is returned.
		for (ICenterMsg m : adapterOf(main).getCenterMsgs()) {
			if (m instanceof Message && app.equals(((Message) m).getApp())) {
				return (Message) m;
			}
		}
		return null;
	}

	/** The message centre's row of the topic, or null. */
	public static ImMessage topic(OsMainActivity main, long topicId) {
		for (ICenterMsg m : adapterOf(main).getCenterMsgs()) {
			// Only IM rows are checked, matched by the topic id of their topic part.
			if (m instanceof ImMessage && ((ImMessage) m).getUserPartTopic().getTopicId() == topicId) {
				return (ImMessage) m;
			}
		}
		return null;
	}

	static Message appMsg(MsgCenterListAdapter adapter, long id) {
		for (ICenterMsg m : adapter.getCenterMsgs()) {
			if (m instanceof Message && ((Message) m).getId() == id) {
				return (Message) m;
			}
		}
		return null;
	}

	@Test
	public void listsTopicsAndAppMessagesAndOpensANoticeFromItsMessage() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// The list is ready once app message 501 is in the adapter.
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null
				&& appMsg(adapterOf(main), 501) != null);
		MsgCenterListAdapter adapter = adapterOf(main);
		boolean topic = false;
		for (ICenterMsg m : adapter.getCenterMsgs()) {
			// Set as soon as any entry is an IM topic, and it stays set.
			topic |= m instanceof ImMessage;
		}
		assertTrue("IM topics are listed with the app messages", topic);
		assertNotNull("attendance reminders show while the sign-in notice is on", appMsg(adapter, 502));

		Message notice = appMsg(adapter, 501);
		// The row index is the entry's position in the adapter's list, which getView takes.
		int row = adapter.getCenterMsgs().indexOf(notice);
		// The row is built outside the list with a throwaway parent, so the click reaches the
		// listener the adapter set on the row.
		adapter.getView(row, null, new android.widget.FrameLayout(main)).performClick();
		NoticeActivity page = launch(nextStarted(NoticeActivity.class));
		waitUntil("notice shown", () -> "Maintenance on Sunday".contentEquals(((TextView) page.findViewById(R.id.noticeTitle)).getText()));
		assertEquals("no deleted line on a notice that exists", android.view.View.GONE,
				page.findViewById(R.id.noticeDelTv).getVisibility());
		// Opening the notice also marks message 501 read on the server, which stores "read" as
		// "1".
		waitUntil("marked read on the server", () -> "1".equals(serverMessage(501).get("read").getAsString()));
	}

	@Test
	public void listShowsRowsOnScreenAtTheDefaultSize() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null
				&& appMsg(adapterOf(main), 501) != null);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.msgCenterPullToRefresh)).getRefreshableView();
		boolean shown = false;
		// Only rows laid out as children count. A row is on screen if it has height and overlaps
		// the span from 0 to the list's height.
		for (int i = 0; i < list.getChildCount(); i++) {
			android.view.View row = list.getChildAt(i);
			shown |= row.getHeight() > 0 && row.getTop() < list.getHeight() && row.getBottom() > 0;
		}
		assertTrue("rows on screen in a list of height " + list.getHeight(), shown);
		assertNotNull(main.findViewById(R.id.msgCenterAvatarBig).getContentDescription());
	}

	@Test
	public void avatarHasSizeWithoutAPictureAndOpensTheOwnCard() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("header", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null);
		View avatar = main.findViewById(R.id.msgCenterAvatarBig);
		// With no picture the avatar still measures at least 48 px high.
		assertTrue("avatar height " + avatar.getHeight(), avatar.getHeight() >= 48);
		avatar.performClick();
		CardInfoActivity card = launch(nextStarted(CardInfoActivity.class));
		waitUntil("own card", () -> card.findViewById(R.id.contact_msg_page_top_name) != null
				&& "Alice Wang".contentEquals(((TextView) card.findViewById(R.id.contact_msg_page_top_name)).getText()));
	}

	/** Read under the server's lock: its handlers change the messages while the test polls them. */
	static com.google.gson.JsonObject serverMessage(long id) {
		synchronized (StubServer.get().data()) {
			// Returns null once the message is gone, which the removal test waits for.
			for (com.google.gson.JsonElement e : StubServer.get().data().getAsJsonArray("messages")) {
				if (e.getAsJsonObject().get("id").getAsLong() == id) {
					return e.getAsJsonObject();
				}
			}
			return null;
		}
	}

	/** Long-presses the app message's row and picks the choice with the given text from the menu it shows. */
	static void longPressChoice(OsMainActivity main, long id, int choice) {
		longPressChoice(main, appMsg(adapterOf(main), id), choice);
	}

	/** Long-presses the entry's row and picks the choice with the given text from the menu it shows. */
	static void longPressChoice(OsMainActivity main, ICenterMsg msg, int choice) {
		MsgCenterListAdapter adapter = adapterOf(main);
		// indexOf gives -1 when the entry is not listed, so the entry must be in the list before
		// the call.
		int row = adapter.getCenterMsgs().indexOf(msg);
		adapter.getView(row, null, new android.widget.FrameLayout(main)).performLongClick();
		ShadowAlertDialog menu = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The menu item is found by comparing its text with the given string resource.
		menu.clickOnItem(java.util.Arrays.asList(menu.getItems()).indexOf(main.getString(choice)));
	}

	@Test
	public void pinsComeFirstAndStayPinnedOnTheServerAndRemovalReachesIt() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null
				&& appMsg(adapterOf(main), 502) != null);
		longPressChoice(main, 502, R.string.mc_top);
		// Pinning moves entry 502 to the top of the adapter at once, before the server has saved
		// it.
		assertEquals(502L, (long) ((ICenterMsg) adapterOf(main).getItem(0)).getCenterMsgId());
		// the server makes a user's settings on that user's first settings request, which may still be on its way
		waitUntil("pin saved", () -> {
			synchronized (StubServer.get().data()) {
				com.google.gson.JsonObject all = StubServer.get().data().getAsJsonObject("settings");
				// The pin is saved under user "1001" as the key "msg.normal.502" in the server's
				// "settings" object.
				return all != null && all.has("1001") && all.getAsJsonObject("1001").has("msg.normal.502");
			}
		});

		// a fresh login loads the list again, ordered by the server's pins
		com.zentevio.mobile.platform.LoginManager.getInstance().logout(main, true, false);
		// Logging out and closing the app makes the next login load the list from the server
		// again.
		closeApp();
		OsMainActivity again = loginToMain(ALICE, ALICE_PSD);
		waitUntil("list loaded again", () -> again.getFrag(MsgCenterMainFrag.class).getView() != null
				&& appMsg(adapterOf(again), 501) != null);
		// The pin survives the new login, so 502 is still first.
		assertEquals(502L, (long) ((ICenterMsg) adapterOf(again).getItem(0)).getCenterMsgId());

		longPressChoice(again, 501, R.string.mc_remove);
		waitUntil("removed on the server", () -> serverMessage(501) == null);
		// Once removed, the entry is gone from the adapter too.
		assertNull(appMsg(adapterOf(again), 501));
	}

	@Test
	public void rulesForAttendanceMessagesAndUnreadCount() {
		loginToMain(ALICE, ALICE_PSD);
		// An unread message of app "1356" and a read one of app "wb".
		Message kq = new Message();
		kq.setApp("1356");
		kq.setRead(Message.MESSAGE_READ_0);
		Message wb = new Message();
		wb.setApp("wb");
		wb.setRead(Message.MESSAGE_READ_1);
		// The app "1356" message shows in the centre while the sign-in notice setting is on and is
		// hidden once it is off. The "wb" one shows either way.
		assertTrue(MsgUtil.isShowInCenter(kq, "1356", null));
		com.zentevio.mobile.home.model.OsModel.getInstance().setKqSignInNotify(false);
		assertFalse(MsgUtil.isShowInCenter(kq, "1356", null));
		assertTrue(MsgUtil.isShowInCenter(wb, "wb", null));
		List<ICenterMsg> list = new ArrayList<ICenterMsg>();
		list.add(kq);
		list.add(wb);
		// Exactly one of the two counts as unread, and a null list counts 0.
		assertEquals(1, MsgUtil.getUnreadNum(list));
		assertEquals(0, MsgUtil.getUnreadNum(null));
	}

	static android.view.View findText(android.view.View v, String text) {
		// Searches the view tree depth-first and returns the first TextView whose text equals the
		// given text, or null.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View hit = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	static android.view.View shortcut(OsMainActivity main, String text) {
		// Each call taps the "+" button again and searches the latest popup, so polling this
		// reopens the menu every time.
		main.findViewById(R.id.msgCenterNewImTopic).performClick();
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		return popup == null ? null : findText(popup.getContentView(), text);
	}

	@Test
	public void plusMenuOffersOnlyTheUsersAppsAndOpensThem() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// The attendance shortcut appears only after Alice's apps are loaded.
		waitUntil("attendance shortcut", () -> shortcut(main, "考勤打卡") != null);
		// The text sits in an item view, and that item's parent holds all the menu's items.
		android.view.ViewGroup menu = (android.view.ViewGroup) shortcut(main, "考勤打卡").getParent().getParent();
		for (int i = 0; i < menu.getChildCount(); i++) { // the popup holds its items only
			assertNotNull(menu.getChildAt(i).findViewById(R.id.l_msg_center_popup_navigation_item_text));
		}
		assertTrue(withinScreen(menu.getChildAt(menu.getChildCount() - 1))); // the last item lies below the "+" within a finger's reach
		((android.view.View) shortcut(main, "考勤打卡").getParent()).performClick();
		// the shortcut's screen, not whatever screen other work of the main screen happened to start first
		nextStarted(com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity.class);
		com.zentevio.mobile.platform.LoginManager.getInstance().logout(main, true, false);
		closeApp();

		// Carol's plus menu has other shortcuts but no attendance one.
		OsMainActivity carols = loginToMain("carol@zentevio.test", "secret3");
		waitUntil("menu", () -> shortcut(carols, "写邮件") != null);
		assertEquals(null, shortcut(carols, "考勤打卡"));
	}
}
