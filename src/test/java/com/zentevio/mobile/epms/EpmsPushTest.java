package com.zentevio.mobile.epms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.zentevio.mobile.epms.msg.MsgModel;
import com.zentevio.mobile.epms.running.EpmsActivity;
import com.zentevio.mobile.epms.service.EpmsSrv;
import com.zentevio.mobile.epms.task.TaskDetailActivity;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The plug-in's service turns an app event, sent the way the host forwards pushes, into the message listeners' notice. */
public class EpmsPushTest extends EpmsTestBase {

	/** The post types the message listeners are told of from now on. */
	private static List<Integer> listen() {
		final List<Integer> got = new ArrayList<Integer>();
		MsgModel.getInstance().registerMsgListener(new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				got.add(posttype);
			}

			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			public void ohterErr(int httpCode, Exception e) {
			}
		});
		return got;
	}

	@Test
	public void appEventNotifiesMessageListeners() throws Exception {
		EpmsActivity epms = openEpms();
		final List<Integer> got = listen();
		// a screen coming up starts the service with no event: nothing to tell
		tap(epms.findViewById(R.id.dayFrag), "Release notes");
		launch(nextStarted(TaskDetailActivity.class));
		deliverStartedServices();
		assertTrue(got.isEmpty());

		epms.gapiSendMsgToApp(new IGcontext.AppParam(new ComponentName("com.zentevio.mobile", EpmsSrv.class.getName()),
				"epms.task.assigned", new JSONObject().put("taskId", 803)));
		waitUntil("the notice", () -> !got.isEmpty());
		assertEquals(PostType.MSG_NOFITY.ordinal(), (int) got.get(0));
	}

	/** Bob comments on Alice's task over HTTP: the backend pushes the event, and the host's push side hands it to EpmsSrv. */
	@Test
	public void pushedEventReachesTheService() throws Exception {
		EpmsActivity epms = openEpms();
		connectPush(epms, 1001);
		final List<Integer> got = listen();

		new OtherUser("bob@zentevio.test", "secret2").post("/epms/ajax/addCommentNewsLog", "tId", "801", "comment", "Looks good");
		waitUntil("the notice", () -> got.contains(PostType.MSG_NOFITY.ordinal()));
	}
}
