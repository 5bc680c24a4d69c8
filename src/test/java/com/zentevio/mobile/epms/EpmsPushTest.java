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

	@Test
	public void appEventNotifiesMessageListeners() throws Exception {
		EpmsActivity epms = openEpms();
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
}
