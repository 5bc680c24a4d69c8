package com.zentevio.mobile.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.bpm.activity.BpmAllWorksActivity;
import com.zentevio.mobile.bpm.activity.BpmWorkDetailActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobileapp.framework.IGcontext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BpmWorksTest extends AppTestSupport {

	/** Runs the services the screens started (the OS app answers the contact requests). */
	@SuppressWarnings("unchecked")
	static void runStartedServices() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void waitFor(String what, java.util.function.BooleanSupplier c) {
		waitUntil(what, () -> {
			runStartedServices();
			return c.getAsBoolean();
		});
	}

	/** Alice opens the workflow app from the main screen. */
	static BpmAllWorksActivity openWorkflow() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ApkPlugManager.getInstance().startBundle("com.zentevio.mobile.bpm");
		main.gapiSendMsgToProc(new IGcontext.ProcParam(BpmAllWorksActivity.class.getName(), null, null, null, null));
		return launch(nextStarted(BpmAllWorksActivity.class));
	}

	@Test
	public void allWorksListsTheWorkWaitingForMeAndOpensIt() {
		org.robolectric.shadows.ShadowLog.stream = System.err;
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		waitFor("work list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("请假申请", ((TextView) row.findViewById(R.id.bpmListItemTitle)).getText().toString());
		list.performItemClick(row, 0, 0);
		BpmWorkDetailActivity detail = launch(nextStarted(BpmWorkDetailActivity.class));
		waitFor("form", () -> ((android.view.ViewGroup) detail.findViewById(R.id.bpmTmplContainer)).getChildCount() > 0);
	}
}
