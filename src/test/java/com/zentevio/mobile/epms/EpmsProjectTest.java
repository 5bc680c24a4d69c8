package com.zentevio.mobile.epms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.milestone.NewMsActivity;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.running.EpmsActivity;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Project detail: the milestone tree with its tasks loaded a page at a time, the milestones, a new one, the members. */
public class EpmsProjectTest extends EpmsTestBase {

	static ProjectDetailActivity openProject(EpmsActivity epms, String name) {
		return launch(tapProject(epms, name));
	}

	/** Taps the project in the side menu's project list; the project screen it starts. */
	static Intent tapProject(EpmsActivity epms, String name) {
		epms.findViewById(R.id.menuBtn).performClick();
		epms.findViewById(R.id.menuProject).performClick();
		View projects = epms.findViewById(R.id.projectLstFrag);
		waitUntil("projects", () -> projects.isShown() && shown(projects).contains(name));
		tap(projects, name);
		return nextStarted(ProjectDetailActivity.class);
	}

	@Test
	public void projectDetailShowsMilestoneTreeMilestonesAndMembers() {
		ProjectDetailActivity pd = openProject(openEpms(), "Mobile App");
		View tree = pd.findViewById(R.id.taskFrag);
		waitUntil("milestone tree", () -> shown(tree).contains("Design login screen") && shown(tree).contains("负责人：Alice Wang"));
		assertTrue(shown(tree).contains("Beta"));

		ViewGroup tabs = (ViewGroup) pd.findViewById(R.id.task).getParent(); // the tree has "milestone" rows too
		tabs.findViewById(R.id.milestone).performClick();
		View milestones = pd.findViewById(R.id.milestoneFrag);
		waitUntil("milestones", () -> milestones.isShown() && shown(milestones).contains("Beta"));
		// the + shows once the user's rights on the project are loaded
		waitUntil("the + button", () -> pd.findViewById(R.id.headerRightBtn).getVisibility() == View.VISIBLE);
		pd.findViewById(R.id.headerRightBtn).performClick();
		NewMsActivity ms = launch(nextStarted(NewMsActivity.class));
		((EditText) ms.findViewById(R.id.name)).setText("GA");
		((TextView) ms.findViewById(R.id.time)).setText("2027-01-05 18:00");
		ms.findViewById(R.id.btn).performClick();
		waitUntil("the new milestone", () -> shown(milestones).contains("GA") && shown(milestones).contains("2027"));

		tabs.findViewById(R.id.member).performClick();
		View members = pd.findViewById(R.id.memberFrag);
		waitUntil("members", () -> members.isShown() && shown(members).contains("Alice Wang") && shown(members).contains("Bob Li"));
	}

	/** A renamed milestone shows its new name in the task tree too, with its tasks listed once. */
	@Test
	public void renamedMilestoneReloadsTheTaskTree() {
		ProjectDetailActivity pd = openProject(openEpms(), "Mobile App");
		View tree = pd.findViewById(R.id.taskFrag);
		waitUntil("milestone tree", () -> shown(tree).contains("Beta|Design login screen"));
		ViewGroup tabs = (ViewGroup) pd.findViewById(R.id.task).getParent();
		tabs.findViewById(R.id.milestone).performClick();
		View milestones = pd.findViewById(R.id.milestoneFrag);
		waitUntil("milestones", () -> milestones.isShown() && shown(milestones).contains("Beta"));
		ListView list = (ListView) milestones.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		NewMsActivity ms = launch(nextStarted(NewMsActivity.class));
		assertEquals("Beta", ((EditText) ms.findViewById(R.id.name)).getText().toString());
		((EditText) ms.findViewById(R.id.name)).setText("Beta 2");
		ms.findViewById(R.id.btn).performClick();
		tabs.findViewById(R.id.task).performClick();
		waitUntil("the new name in the tree", () -> shown(tree).contains("Beta 2|Design login screen|"));
		String t = shown(tree);
		assertTrue(t, t.indexOf("Design login screen") == t.lastIndexOf("Design login screen"));
	}

	/** A project whose milestone answer holds no list shows its tasks and an empty milestone tab. */
	@Test
	public void projectWithoutMilestoneListShowsItsTasks() {
		StubServer.get().on("/epms/ajax/listProjectAllMilestone", req -> StubServer.ok(StubServer.map("total", 0)));
		ProjectDetailActivity pd = openProject(openEpms(), "Office Move");
		View tree = pd.findViewById(R.id.taskFrag);
		waitUntil("the project's tasks", () -> shown(tree).contains("Pack boxes"));
		((ViewGroup) pd.findViewById(R.id.task).getParent()).findViewById(R.id.milestone).performClick();
		ListView list = (ListView) pd.findViewById(R.id.milestoneFrag).findViewById(R.id.list);
		waitUntil("the milestone tab", () -> list.isShown());
		assertEquals(0, list.getCount());
	}

	/** A project screen that a turn of the phone closed asks nothing more when a milestone is later saved in another project. */
	@Test
	public void projectScreenClosedByATurnIgnoresLaterMilestoneSaves() throws Exception {
		EpmsActivity epms = openEpms();
		ActivityController<ProjectDetailActivity> pd = Robolectric.buildActivity(ProjectDetailActivity.class,
				tapProject(epms, "Mobile App")).setup();
		View tree = pd.get().findViewById(R.id.taskFrag);
		waitUntil("milestone tree", () -> shown(tree).contains("Beta|Design login screen"));
		// the phone turns: the screen is made anew from its saved state, and closes itself
		pd.recreate();
		awaitAnswers();
		AtomicInteger asked = new AtomicInteger();
		StubServer.get().on("/epms/ajax/listByMilestoneTask", req -> {
			asked.addAndGet(req.longParam("pId", 0) == 501 ? 1 : 0);
			return StubServer.ok(StubServer.map("root", new ArrayList<Object>(), "total", 0));
		});
		// a milestone saved in Office Move, as the new-milestone screen announces it
		epms.gapiFireGlobalEvt("EPMS_ET_SAVE_MILESTONE", new JSONObject().put("milestoneJson", "{\"pId\":503,\"pCreatorId\":1002}"));
		awaitAnswers();
		assertEquals(0, asked.get());
	}

	static int rows(View tree) {
		int n = 0;
		for (TextView t : textViews(tree, new ArrayList<TextView>())) {
			n += t.getId() == R.id.name ? 1 : 0;
		}
		return n;
	}

	/** Tasks come 30 at a time; scrolling near the end brings the rest. */
	@Test
	public void projectTasksLoadAPageAtATime() {
		EpmsActivity epms = openEpms();
		final List<Object> saved = new ArrayList<Object>();
		for (int i = 1; i <= 32; i++) {
			Task t = new Task();
			t.setpId(503L);
			t.setpCreatorUid(1002L);
			t.settName("Bulk " + i);
			t.settAssignerId("1002");
			TaskModel.getInstance().saveOrUpdateTask(t, new OnFetchListener() {
				public void onFetch(int posttype, Object obj) {
					saved.add(obj);
				}

				public void statusCodeErr(ZentevioRestapiRes ret) {
				}

				public void ohterErr(int httpCode, Exception e) {
				}
			});
		}
		waitUntil("32 saved tasks", () -> saved.size() == 32);
		ProjectDetailActivity pd = openProject(epms, "Office Move");
		View tree = pd.findViewById(R.id.taskFrag);
		// "Pack boxes" and the 32 new tasks: 30 come first
		waitUntil("first page", () -> rows(tree) == 30);
		View scroll = tree.findViewById(R.id.scroll);
		scroll.scrollTo(0, 100000);
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
		waitUntil("second page", () -> rows(tree) == 33);
	}
}
