/*
 * Drives the task detail and new-task screens through their views against stub data. Most tests
 * tap "Design login screen" in today's list on the main screen, while others go through the
 * project screen. Answers arrive asynchronously, so each step waits on shown text or on a button's
 * visibility before acting. The header buttons appear once edit rights are known, and tests wait
 * for them before clicking. Contact pickers are the host's screens: the test catches the started
 * intent, launches it, taps a member and confirms, and the edited form then shows the choice.
 */
package com.zentevio.mobile.epms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.epms.milestone.MileStoneSelActivity;
import com.zentevio.mobile.epms.msg.NewsDetailActivity;
import com.zentevio.mobile.epms.newtask.NewTaskActivity;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.running.EpmsActivity;
import com.zentevio.mobile.epms.task.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Task detail (progress, comments with an @-mention and their page, subtasks, attachments, delete) and the new-task screen. */
public class EpmsTaskTest extends EpmsTestBase {

	@Test
	public void taskDetailChangesProgressAndTakesAComment() {
		EpmsActivity epms = openEpms();
		tap(epms.findViewById(R.id.dayFrag), "Design login screen");
		TaskDetailActivity td = launch(nextStarted(TaskDetailActivity.class));
		View detail = td.findViewById(R.id.contentLayout);
		waitUntil("task detail", () -> shown(detail).contains("Write API client") && shown(detail).contains("mockup.pdf")
				&& shown(detail).contains("Started on it"));
		// The progress button turns visible only later, and a click before that would land on a
		// hidden view.
		waitUntil("edit rights", () -> td.findViewById(R.id.headerRightBtnProgress).getVisibility() == View.VISIBLE);

		td.findViewById(R.id.headerRightBtnProgress).performClick();
		// Picking 50% makes a progress log entry, and the wait checks both its text and the new
		// value.
		ShadowDialog.getLatestDialog().findViewById(R.id.percent50).performClick();
		waitUntil("progress log", () -> shown(detail).contains("修改了任务进度") && shown(detail).contains("50%"));

		// @ picks a project member through the host's contact picker
		final Intent[] picker = new Intent[1];
		// The @ button is clicked again on every poll until the host has started an activity, and
		// the intent is kept in a one-element array because a lambda cannot assign a local
		// variable.
		waitUntil("the member picker", () -> {
			td.findViewById(R.id.btnat).performClick();
			return (picker[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		ContactListActivity contacts = launch(picker[0]);
		waitUntil("members to pick", () -> shown(contacts.getWindow().getDecorView()).contains("Bob Li"));
		tap(contacts.getWindow().getDecorView(), "Bob Li");
		contacts.findViewById(R.id.contact_select_confirm).performClick();
		EditText editor = (EditText) td.findViewById(R.id.editlog);
		// The mention goes in with a trailing space, so the text appended next reads "@Bob Li
		// Looks good".
		waitUntil("the mention in the editor", () -> editor.getText().toString().equals("@Bob Li "));
		editor.append("Looks good");
		td.findViewById(R.id.btnlog).performClick();
		waitUntil("comment", () -> shown(detail).contains("@Bob Li Looks good"));

		// Tapping an existing comment opens that comment's own page.
		tap(detail, "Started on it");
		NewsDetailActivity news = launch(nextStarted(NewsDetailActivity.class));
		waitUntil("the comment's page", () -> shown(news.findViewById(R.id.contentLayout)).contains("Bob Li 留言了"));
	}

	/** Alice, whose project it is, deletes Bob's comment from the comment's page. */
	@Test
	public void projectCreatorDeletesAnothersComment() {
		EpmsActivity epms = openEpms();
		tap(epms.findViewById(R.id.dayFrag), "Design login screen");
		TaskDetailActivity td = launch(nextStarted(TaskDetailActivity.class));
		View detail = td.findViewById(R.id.contentLayout);
		// Both conditions are needed: the comment must be listed to tap it, and Alice's rights
		// must be loaded before the delete button on its page does anything for her.
		waitUntil("Bob's comment and edit rights", () -> shown(detail).contains("Started on it")
				&& td.findViewById(R.id.headerRightBtnProgress).getVisibility() == View.VISIBLE);
		tap(detail, "Started on it");
		NewsDetailActivity news = launch(nextStarted(NewsDetailActivity.class));
		news.findViewById(R.id.headerRightBtn).performClick();
		// The page closes itself, and the task detail behind it drops the comment.
		waitUntil("the comment deleted", () -> news.isFinishing() && !shown(detail).contains("Started on it"));
	}

	@Test
	public void newTaskIsSavedShownAndDeleted() {
		EpmsActivity epms = openEpms();
		ProjectDetailActivity pd = EpmsProjectTest.openProject(epms, "Mobile App");
		waitUntil("the + button", () -> pd.findViewById(R.id.headerRightBtn).getVisibility() == View.VISIBLE);
		pd.findViewById(R.id.headerRightBtn).performClick();

		NewTaskActivity nt = launch(nextStarted(NewTaskActivity.class));
		((EditText) nt.findViewById(R.id.taskname)).setText("Draft spec");
		// the assignee comes from the host's contact picker, offering the project's members
		final Intent[] picker = new Intent[1];
		waitUntil("the contact picker", () -> {
			// The assignee field is clicked again until the contact picker starts, as with the @
			// button.
			nt.findViewById(R.id.participantswrapper).performClick();
			return (picker[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		ContactListActivity contacts = launch(picker[0]);
		waitUntil("members to pick", () -> shown(contacts.getWindow().getDecorView()).contains("Bob Li"));
		tap(contacts.getWindow().getDecorView(), "Bob Li");
		contacts.findViewById(R.id.contact_select_confirm).performClick();
		waitUntil("the picked assignee", () -> shown(nt.findViewById(R.id.participants)).contains("Bob Li"));
		// Saving opens the new task's detail page.
		nt.findViewById(R.id.headerRightBtn).performClick();
		TaskDetailActivity td = launch(nextStarted(TaskDetailActivity.class));
		View detail = td.findViewById(R.id.contentLayout);
		waitUntil("the saved task", () -> shown(detail).contains("Draft spec") && shown(detail).contains("负责人：Bob Li"));
		// The main screen's task list is brought back so the test can watch today's list while the
		// detail page stays open.
		epms.findViewById(R.id.menuTask).performClick(); // back to the running tasks behind
		View day = epms.findViewById(R.id.dayFrag);
		waitUntil("today's list", () -> shown(day).contains("Draft spec"));

		waitUntil("edit rights", () -> td.findViewById(R.id.headerRightBtn).getVisibility() == View.VISIBLE);
		td.findViewById(R.id.headerRightBtn).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting takes two steps, the sheet's delete entry and then the positive button of the
		// confirm dialog.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the list is read once it is loaded again: the deleted task gone, the other one still there
		waitUntil("the deleted task leaves today's list", () -> td.isFinishing() && !shown(day).contains("Draft spec")
				&& shown(day).contains("Design login screen"));
	}

	/** Choosing "none" in the priority sheet closes it and clears the shown priority. */
	@Test
	public void priorityNoneClearsTheLabel() {
		EpmsActivity epms = openEpms();
		tap(epms.findViewById(R.id.dayFrag), "Design login screen");
		TaskDetailActivity td = launch(nextStarted(TaskDetailActivity.class));
		waitUntil("edit rights", () -> td.findViewById(R.id.headerRightBtn).getVisibility() == View.VISIBLE);
		td.findViewById(R.id.headerRightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.modify).performClick();
		NewTaskActivity nt = launch(nextStarted(NewTaskActivity.class));
		TextView priority = (TextView) nt.findViewById(R.id.priority);
		// The form fills its fields from the loaded task, so the test waits for the current
		// priority before editing.
		waitUntil("the task's priority in the form", () -> priority.getText().toString().equals("中"));
		priority.performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.none).performClick();
		waitUntil("the sheet closed", () -> !sheet.isShowing());
		// Choosing "none" leaves the priority label empty.
		assertEquals("", priority.getText().toString());
	}

	@Test
	public void modifiedTaskTakesAMilestoneFromThePicker() {
		EpmsActivity epms = openEpms();
		tap(epms.findViewById(R.id.dayFrag), "Design login screen");
		TaskDetailActivity td = launch(nextStarted(TaskDetailActivity.class));
		waitUntil("edit rights", () -> td.findViewById(R.id.headerRightBtn).getVisibility() == View.VISIBLE
				&& shown(td.findViewById(R.id.contentLayout)).contains("Beta"));
		td.findViewById(R.id.headerRightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.modify).performClick();

		NewTaskActivity nt = launch(nextStarted(NewTaskActivity.class));
		// the form reloads the task and fills its fields from the answer: edits wait for it
		waitUntil("the task's priority in the form", () -> shown(nt.findViewById(R.id.priority)).contains("中"));
		((EditText) nt.findViewById(R.id.taskname)).setText("Design login and signup screens");
		nt.findViewById(R.id.milestone).performClick();
		MileStoneSelActivity picker = launch(nextStarted(MileStoneSelActivity.class));
		View list = picker.findViewById(R.id.list);
		waitUntil("milestones to pick", () -> shown(list).contains("RC1"));
		tap(list, "RC1");
		// The picker returns RC1 to the form only when its confirm button is clicked.
		picker.findViewById(R.id.confirm).performClick();
		waitUntil("the picked milestone", () -> shown(nt.findViewById(R.id.milestone)).contains("RC1"));
		nt.findViewById(R.id.headerRightBtn).performClick();

		// the form closes and the task's page behind it shows the change
		View detail = td.findViewById(R.id.contentLayout);
		// The detail page behind the form reloads, so both the new name and the milestone field
		// are checked there.
		waitUntil("the changed task", () -> nt.isFinishing() && shown(detail).contains("Design login and signup screens")
				&& shown(detail.findViewById(R.id.milestone)).contains("RC1"));
	}
}
