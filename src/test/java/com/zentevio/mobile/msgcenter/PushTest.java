package com.zentevio.mobile.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.msgcenter.adapter.MsgCenterListAdapter;
import com.zentevio.mobile.msgcenter.domain.Message;
import com.zentevio.mobile.report.detail.RepDetailActivity;
import com.zentevio.util.XXTEA;

import org.json.JSONObject;
import org.junit.Test;

/** Push: the heartbeat service (its own process) starts the push connection, and what arrives reaches the open list. */
public class PushTest extends AppTestSupport {

	/** Alice pins the topic; Bob's chat, sent to the backend over HTTP, is pushed to her open list: it replaces the
	 * topic's row, which keeps the pin and the top. */
	@Test
	public void chatPushedToAPinnedTopicKeepsItOnTop() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null && MsgCenterTest.topic(main, 302) != null);
		connectPush(main, 1001);
		MsgCenterTest.longPressChoice(main, MsgCenterTest.topic(main, 302), com.zentevio.mobile.R.string.mc_top);

		OtherUser bob = new OtherUser("bob@zentevio.test", "secret2");
		bob.post("/gtalk/msg/sendTopicMsgAction.json", "topicId", "302", "message", XXTEA.encryptToHex("Lunch at noon?", bob.key));
		waitUntil("Bob's chat on the topic's row", () -> "Lunch at noon?".equals(MsgCenterTest.topic(main, 302).getCenterMsgBrief()));
		assertSame(MsgCenterTest.topic(main, 302), MsgCenterTest.adapterOf(main).getItem(0));
		assertTrue("still pinned", MsgCenterTest.topic(main, 302).getTopOrder() > -1);
	}

	/** Bob replies to his daily report over HTTP: its manager Alice gets the report app's message in her open list,
	 * and opening it has the report plug-in's listener open that report. */
	@Test
	public void partsMessageIsPushedIntoTheOpenMessageCentreAndOpensInItsApp() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null
				&& MsgCenterTest.appMsg(MsgCenterTest.adapterOf(main), 501) != null);
		connectPush(main, 1001);

		OtherUser bob = new OtherUser("bob@zentevio.test", "secret2");
		long rid = bob.post("/report/report/loadMyReport.json", "templeId", "301").getJSONObject("data")
				.getJSONArray("reports").getJSONObject(0).getLong("id");
		bob.post("/report/report/sendMessage.json", "rid", String.valueOf(rid), "msg", "Done today");
		waitUntil("the reply's message listed", () -> MsgCenterTest.appMsg(main, "1719") != null);
		Message reply = MsgCenterTest.appMsg(main, "1719");
		assertEquals("Bob Li: Done today", reply.getCenterMsgBrief());
		MsgCenterListAdapter adapter = MsgCenterTest.adapterOf(main);
		adapter.getView(adapter.getCenterMsgs().indexOf(reply), null, new FrameLayout(main)).performClick();
		Intent detail = nextStarted(RepDetailActivity.class);
		assertEquals(rid, new JSONObject(detail.getStringExtra("optionsJson")).getLong("rid"));
	}
}
