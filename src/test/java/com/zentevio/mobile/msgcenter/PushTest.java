package com.zentevio.mobile.msgcenter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.msgcenter.domain.ICenterMsg;
import com.zentevio.mobile.msgcenter.domain.ImMessage;
import com.zentevio.stubs.server.MsgHandler;
import com.zentevio.stubs.server.StubServer;
import com.zentevio.util.XXTEA;

import org.junit.Test;

/** Push: the heartbeat service (its own process) starts the push connection, and what arrives reaches the open list. */
public class PushTest extends AppTestSupport {

	@Test
	public void newAppMessageIsPushedIntoTheOpenMessageCentre() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null
				&& MsgCenterTest.appMsg(MsgCenterTest.adapterOf(main), 501) != null);
		connectPush(main, 1001);

		JsonObject body = new JsonObject();
		body.addProperty("id", 1);
		long id;
		synchronized (StubServer.get().data()) {
			id = MsgHandler.addMessage(StubServer.get(), 1001, "sys", "System notice", "Pushed", "notice", body)
					.get("id").getAsLong();
		}
		waitUntil("pushed message listed", () -> MsgCenterTest.appMsg(MsgCenterTest.adapterOf(main), id) != null);
		assertNotNull(MsgCenterTest.appMsg(MsgCenterTest.adapterOf(main), id));
	}

	/** Bob's chat, sent to the backend over HTTP, is pushed to Alice: her open list shows it on their topic's row. */
	@Test
	public void chatFromAnotherUserIsPushedIntoTheOpenMessageCentre() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null && topic(main, 302) != null);
		connectPush(main, 1001);

		OtherUser bob = new OtherUser("bob@zentevio.test", "secret2");
		bob.post("/gtalk/msg/sendTopicMsgAction.json", "topicId", "302", "message", XXTEA.encryptToHex("Lunch at noon?", bob.key));
		waitUntil("Bob's chat on the topic's row", () -> "Lunch at noon?".equals(topic(main, 302).getCenterMsgBrief()));
	}

	/** Alice pins the topic; Bob's chat pushed to it replaces its row, which keeps the pin and the top. */
	@Test
	public void chatPushedToAPinnedTopicKeepsItOnTop() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null && topic(main, 302) != null);
		connectPush(main, 1001);
		MsgCenterTest.longPressChoice(main, topic(main, 302), com.zentevio.mobile.R.string.mc_top);

		OtherUser bob = new OtherUser("bob@zentevio.test", "secret2");
		bob.post("/gtalk/msg/sendTopicMsgAction.json", "topicId", "302", "message", XXTEA.encryptToHex("Lunch at noon?", bob.key));
		waitUntil("Bob's chat on the topic's row", () -> "Lunch at noon?".equals(topic(main, 302).getCenterMsgBrief()));
		assertSame(topic(main, 302), MsgCenterTest.adapterOf(main).getItem(0));
		assertTrue("still pinned", topic(main, 302).getTopOrder() > -1);
	}

	private static ImMessage topic(OsMainActivity main, long topicId) {
		for (ICenterMsg m : MsgCenterTest.adapterOf(main).getCenterMsgs()) {
			if (m instanceof ImMessage && ((ImMessage) m).getUserPartTopic().getTopicId() == topicId) {
				return (ImMessage) m;
			}
		}
		return null;
	}
}
