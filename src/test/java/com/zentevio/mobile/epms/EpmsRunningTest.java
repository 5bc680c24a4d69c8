package com.zentevio.mobile.epms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.running.EpmsActivity;
import com.zentevio.mobile.epms.running.RunningTaskActivity;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

/** The main screen: today's and this week's tasks, the side menu with the messages and the project list. */
public class EpmsRunningTest extends EpmsTestBase {

	@Test
	public void mainScreenListsTasksMessagesAndProjects() {
		EpmsActivity epms = openEpms();
		String today = shown(epms.findViewById(R.id.dayFrag));
		assertTrue(today, today.contains("Release notes")); // a task in a project below one Alice leads
		assertFalse(today, today.contains("Pack boxes")); // finished

		epms.findViewById(R.id.sRadio).performClick();
		View week = epms.findViewById(R.id.weekFrag);
		waitUntil("this week's tasks", () -> week.isShown() && shown(week).contains("Design login screen"));

		epms.findViewById(R.id.menuBtn).performClick();
		epms.findViewById(R.id.menuMsg).performClick();
		View msgs = epms.findViewById(R.id.msgLstFrag);
		waitUntil("messages", () -> msgs.isShown() && shown(msgs).contains("Bob Li 留言了: Started on it"));
		assertEquals("消息", ((TextView) epms.findViewById(R.id.title)).getText().toString());

		epms.findViewById(R.id.menuProject).performClick();
		View projects = epms.findViewById(R.id.projectLstFrag);
		waitUntil("projects", () -> projects.isShown() && shown(projects).contains("Office Move"));
		String p = shown(projects);
		assertTrue(p, p.indexOf("Work") < p.indexOf("Mobile App") && p.indexOf("我的项目") < p.indexOf("Office Move"));
	}

	/** A task shows on each day of the week its start-to-deadline span touches, and on no other; a change reloads the same user's week, viewing a colleague reloads it with theirs. */
	@Test
	public void weekShowsATaskOnTheDaysItSpans() throws Exception {
		final EpmsActivity epms = openEpms();
		epms.findViewById(R.id.sRadio).performClick();
		View week = epms.findViewById(R.id.weekFrag);
		waitUntil("this week's tasks", () -> week.isShown() && shown(week).contains("Design login screen"));
		// "Design login screen" runs from two days ago 09:00 to three days on 18:00, "Release notes" today only
		Calendar c = Calendar.getInstance(Locale.CHINA);
		String today = DateFormat.format("MM/dd", c).toString();
		c.add(Calendar.DAY_OF_YEAR, -2);
		String spanned = "";
		for (int i = 0; i < 6; i++, c.add(Calendar.DAY_OF_YEAR, 1)) {
			spanned += DateFormat.format("MM/dd", c) + " ";
		}
		ViewGroup days = (ViewGroup) week.findViewById(R.id.list);
		assertEquals(7, days.getChildCount());
		int listed = 0;
		for (int i = 0; i < days.getChildCount(); i++) {
			View day = days.getChildAt(i);
			String label = ((TextView) day.findViewById(R.id.weekday)).getText().toString();
			String date = label.substring(label.indexOf('(') + 1, label.indexOf(')'));
			String tasks = shown(day);
			assertEquals(label + ": " + tasks, spanned.contains(date), tasks.contains("Design login screen"));
			assertEquals(label + ": " + tasks, today.equals(date), tasks.contains("Release notes"));
			listed += tasks.contains("Design login screen") ? 1 : 0;
		}
		assertTrue(listed > 0);

		// a saved task reloads the week of the same user
		Task t = new Task();
		t.setpId(501L);
		t.setpCreatorUid(1001L);
		t.settName("Weekly sync");
		t.settAssignerId("1001");
		TaskModel.getInstance().saveOrUpdateTask(t, new OnFetchListener() {
			public void onFetch(int posttype, Object obj) {
				try {
					epms.gapiFireGlobalEvt("EPMS_ET_SAVE_TASK", new JSONObject().put("taskJson", MobileJsonUtil.getGson().toJson(obj)));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			public void statusCodeErr(ZentevioRestapiRes ret) {
			}

			public void ohterErr(int httpCode, Exception e) {
			}
		});
		waitUntil("the week reloaded", () -> shown(week).contains("Weekly sync") && shown(week).contains("Design login screen"));

		// Bob neither works on nor leads "Weekly sync"
		epms.gapiFireGlobalEvt("EPMS_ET_VIEW_OTHER", new JSONObject().put("uid", 1002L));
		waitUntil("Bob's week", () -> !shown(week).contains("Weekly sync") && shown(week).contains("Release notes"));
	}

	/** The older running-tasks screen opens on today's tasks and switches to the week. */
	@Test
	public void runningTaskScreenShowsTodayAndWeek() {
		loginToMain(ALICE, ALICE_PSD).gapiSendMsgToProcNotAnim(new IGcontext.ProcParam(RunningTaskActivity.class.getName(), null, new JSONObject(), null, null));
		RunningTaskActivity running = launch(nextStarted(RunningTaskActivity.class));
		View day = running.findViewById(R.id.dayFrag);
		waitUntil("today's tasks", () -> day.isShown() && shown(day).contains("Design login screen"));
		running.findViewById(R.id.sRadio).performClick();
		View week = running.findViewById(R.id.weekFrag);
		waitUntil("this week's tasks", () -> week.isShown() && !day.isShown() && shown(week).contains("Design login screen"));
	}
}
