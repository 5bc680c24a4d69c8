package com.zentevio.mobile.msgcenter;

import static org.junit.Assert.assertNotNull;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.backgroud.LongConnectionService;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.service.HeartBeatService;
import com.zentevio.stubs.server.MsgHandler;
import com.zentevio.stubs.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Push: the heartbeat service (its own process) starts the push connection, and a new app message reaches the open list. */
public class PushTest extends AppTestSupport {

	@Test
	public void newAppMessageIsPushedIntoTheOpenMessageCentre() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null
				&& MsgCenterTest.appMsg(MsgCenterTest.adapterOf(main), 501) != null);
		// the push process: the heartbeat service, which starts the push connection
		Intent heartbeat = new Intent(main, HeartBeatService.class).putExtra(HeartBeatService.CMD_PARAM_NAME,
				HeartBeatService.OPERATE_START);
		ServiceController<HeartBeatService> beat = Robolectric.buildService(HeartBeatService.class, heartbeat).create()
				.startCommand(0, 1);
		ServiceController<LongConnectionService> conn = Robolectric.buildService(LongConnectionService.class,
				nextOtherProcessService(LongConnectionService.class)).create().startCommand(0, 2);
		try {
			waitUntil("push connection", () -> StubServer.get().push().isOnline(1001));
			pushArrives(main);
		} finally {
			conn.destroy();
			beat.destroy();
		}
	}

	private void pushArrives(OsMainActivity main) {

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
}
