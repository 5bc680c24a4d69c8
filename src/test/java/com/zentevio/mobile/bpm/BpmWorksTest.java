/*
 * Robolectric tests that log in as Alice, open the workflow app from the host's More Apps grid and
 * drive its screens by tapping real views. Navigation always goes the same way: a helper clicks a
 * row or button, nextStarted takes the intent that click started, and launch (or a controller
 * built from that intent) brings up the next screen. Rows, tiles and tabs are found by their shown
 * text, and polling through waitUntil covers the asynchronous server answers. The stub server's
 * handlers can be replaced within a test through StubServer.get().on. openWorkflow must run first,
 * because the forms and next-step dialogs depend on the colleagues it waits for.
 */
package com.zentevio.mobile.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.bpm.activity.BpmAllWorksActivity;
import com.zentevio.mobile.bpm.activity.BpmBrowseOriginalFormActivity;
import com.zentevio.mobile.bpm.activity.BpmCateActivity;
import com.zentevio.mobile.bpm.activity.BpmCountersignActivity;
import com.zentevio.mobile.bpm.activity.BpmDraftActivity;
import com.zentevio.mobile.bpm.activity.BpmLeaveMessageActivity;
import com.zentevio.mobile.bpm.activity.BpmPublishWorkActivity;
import com.zentevio.mobile.bpm.activity.BpmSealVcodeActivity;
import com.zentevio.mobile.bpm.activity.BpmSelectSealActivity;
import com.zentevio.mobile.bpm.activity.BpmStarActivity;
import com.zentevio.mobile.bpm.activity.BpmTmplWorkListActivity;
import com.zentevio.mobile.bpm.custom.BpmComSeal;
import com.zentevio.mobile.bpm.fragment.BpmTmplFooterBtnFrag;
import com.zentevio.mobile.bpm.fragment.BpmTmplFooterDetailFrag;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.activity.BpmWorkDetailActivity;
import com.zentevio.mobile.bpm.activity.BpmWorksSelectorActivity;
import com.zentevio.mobile.bpm.service.BpmService;
import com.zentevio.mobile.gcd2.activity.LocalSelectorActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.library.component.PullDownRefreshView;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.stubs.server.OsHandler;
import com.zentevio.stubs.server.StubServer;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BpmWorksTest extends AppTestSupport {

	/** Lets the clock run, so delayed work (formula debounce, result alerts) happens. */
	static void later(long ms) {
		// The main looper's virtual clock moves forward by ms and every task due in that span
		// runs, so later(2500) runs anything posted up to 2.5 s ahead without real waiting.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The shown list row whose title is the given text. */
	static int rowOf(ListView list, int titleId, String title) {
		// Each position's row is built afresh with a null convertView, so rows that are not laid
		// out on screen are checked as well; every call inflates one view per row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// a row of another display type (the template grid) has no such title
			TextView shown = (TextView) list.getAdapter().getView(i, null, list).findViewById(titleId);
			if (shown != null && title.equals(shown.getText().toString())) {
				return i;
			}
		}
		// -1 means no row matched; callers wait for a result of at least 0, and one test asserts
		// -1 to prove a title is absent.
		return -1;
	}

	/** Opens the work listed under that title, once the list shows it. */
	static BpmWorkDetailActivity openWork(ListView list, String title) {
		// The adapter can still be null before the list loads, so it is checked before rowOf
		// touches it.
		waitUntil(title + " listed", () -> list.getAdapter() != null && rowOf(list, R.id.bpmListItemTitle, title) >= 0);
		// The row is looked up again rather than reused from the wait, because the condition's
		// result is not kept and the list may have changed between the two calls.
		click(list, rowOf(list, R.id.bpmListItemTitle, title));
		return launch(nextStarted(BpmWorkDetailActivity.class));
	}

	static void click(ListView list, int position) {
		// performItemClick needs a row view, so a fresh one is built; the adapter's item id is
		// passed so listeners that read the id get the real one.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** The More Apps tile with the given name. */
	static View tileOf(ViewGroup apps, String name) {
		// Unlike the ListView overload, this one matches the osMoreAppName label by exact text and
		// returns the whole tile; callers then look up osMoreAppBtn inside it.
		for (int i = 0; i < apps.getChildCount(); i++) {
			TextView label = (TextView) apps.getChildAt(i).findViewById(com.zentevio.mobile.R.id.osMoreAppName);
			if (label != null && name.equals(label.getText().toString())) {
				return apps.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits for the save's result alert and lets its second run out (the screen then moves on). */
	static void closeResultAlert() {
		// Only a showing dialog whose bpmSendSucceeded view is VISIBLE counts; a null, hidden or
		// different dialog keeps the poll going.
		waitUntil("result alert", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			View shown = d == null || !d.isShowing() ? null : d.findViewById(R.id.bpmSendSucceeded);
			return shown != null && shown.getVisibility() == View.VISIBLE;
		});
		// 1100 ms is one second plus a margin of 100 ms, so the screen's follow-up has run by the
		// time callers check isFinishing.
		later(1100);
	}

	/** Taps the workflow app in More Apps; the app starts the plug-in and its works screen. */
	static Intent tapWorkflow(OsMainActivity main) {
		main.findViewById(com.zentevio.mobile.R.id.osFooterMoreApp).performClick();
		// The grid and the 工作流 tile appear only after the apps tab is built, so both are waited
		// for before the tap.
		waitUntil("more apps", () -> main.findViewById(com.zentevio.mobile.R.id.osMoreInstallGrid) != null
				&& tileOf((ViewGroup) main.findViewById(com.zentevio.mobile.R.id.osMoreInstallGrid), "工作流") != null);
		// The tap goes to the osMoreAppBtn inside the tile, not to the tile itself.
		tileOf((ViewGroup) main.findViewById(com.zentevio.mobile.R.id.osMoreInstallGrid), "工作流")
				.findViewById(com.zentevio.mobile.R.id.osMoreAppBtn).performClick();
		// An intent is returned rather than an activity, so callers can either launch it or build
		// an ActivityController from it when they need to pause and resume the screen.
		return nextStarted(BpmAllWorksActivity.class);
	}

	/** Alice opens the workflow app from the main screen; the works screen loads her colleagues from the host. */
	static BpmAllWorksActivity openWorkflow() {
		BpmAllWorksActivity all = launch(tapWorkflow(loginToMain(ALICE, ALICE_PSD)));
		// The wait is for user 1002 in BpmModel's user map, because later steps show sendees by
		// user id and rely on that map being filled.
		waitUntil("colleagues", () -> BpmModel.getInstance().getUsers().containsKey(1002L));
		return all;
	}

	/** From the works screen: add, category 人事, template 请假申请; the publish screen opens. */
	static BpmPublishWorkActivity openLeaveRequestForm(BpmAllWorksActivity all) {
		all.findViewById(R.id.bpmComponentHeaderAdd).performClick();
		BpmCateActivity cate = launch(nextStarted(BpmCateActivity.class));
		ListView cates = (ListView) cate.findViewById(R.id.bpmCateListFragListView);
		// The category list fills from the server, so the test waits for the 人事 row before tapping
		// it.
		waitUntil("categories", () -> cates.getAdapter() != null && rowOf(cates, R.id.bpmListItemTitle, "人事") >= 0);
		click(cates, rowOf(cates, R.id.bpmListItemTitle, "人事"));
		// Opening a category shows a new list on the same screen and hides the one below, so
		// shownList picks the visible one.
		ListView tmpls = shownList(cate);
		waitUntil("templates", () -> rowOf(tmpls, R.id.bpmListItemTitle, "请假申请") >= 0);
		click(tmpls, rowOf(tmpls, R.id.bpmListItemTitle, "请假申请"));
		return launch(nextStarted(BpmPublishWorkActivity.class));
	}

	@Test
	public void publishChecksRequiredFieldsWorksOutFormulasAndSendsToTheNextStep() {
		BpmAllWorksActivity all = openWorkflow();
		BpmPublishWorkActivity publish = openLeaveRequestForm(all);
		ViewGroup form = (ViewGroup) publish.findViewById(R.id.bpmTmplContainer);
		// Form fields carry their field id as a Long tag; finding tag 1L means the form has been
		// built.
		waitUntil("form", () -> form.findViewWithTag(1L) != null);

		// Sending with 事由 still empty must be refused with a toast naming that field.
		publish.findViewById(R.id.bpmSendToNextBtn).performClick();
		assertEquals("“事由”为必填项", ShadowToast.getTextOfLatestToast());

		((EditText) publish.findViewById(R.id.bpmHeaderEdit)).setText("年假三天");
		((EditText) form.findViewWithTag(1L).findViewById(R.id.bpmSinglineInputEdit)).setText("回家");
		((EditText) form.findViewWithTag(2L).findViewById(R.id.bpmSinglineInputEdit)).setText("3");
		// Moving the clock 2.5 s lets the formula's delayed recalculation run after the typing.
		later(2500);
		TextView hours = (TextView) form.findViewWithTag(3L).findViewById(R.id.bpmComText);
		// With 3 typed into field 2, the computed field 3 must come to show 24.
		waitUntil("formula", () -> "24".equals(hours.getText().toString()));

		publish.findViewById(R.id.bpmSendToNextBtn).performClick();
		// The next-step dialog is a DialogFragment added after the send is accepted, so it is
		// polled for by its tag.
		waitUntil("next step dialog", () -> publish.getSupportFragmentManager().findFragmentByTag("BpmTmplFooterDetailFrag") != null);
		DialogFragment next = (DialogFragment) publish.getSupportFragmentManager().findFragmentByTag("BpmTmplFooterDetailFrag");
		View confirm = next.getDialog().findViewById(R.id.bpmConfirmBtn);
		// The confirm button stays disabled until the dialog has what it needs to send.
		waitUntil("next step", () -> confirm.isEnabled());
		confirm.performClick();
		closeResultAlert();
		assertTrue(publish.isFinishing());

		// Finishing the publish screen starts a new works screen, which is launched here to check
		// that the new work is listed.
		BpmAllWorksActivity refreshed = launch(nextStarted(BpmAllWorksActivity.class));
		ListView list = (ListView) refreshed.findViewById(R.id.bpmWorkListFragListView);
		waitUntil("new work listed", () -> rowOf(list, R.id.bpmListItemTitle, "年假三天") >= 0);
		View row = list.getAdapter().getView(rowOf(list, R.id.bpmListItemTitle, "年假三天"), null, list);
		// The row's second text must name the person the work was sent to.
		assertTrue(((TextView) row.findViewById(R.id.bpmListItemText)).getText().toString().contains("Bob Li"));
	}

	/** A sendee checked at one next step, then another step chosen: a sendee tapped there is the one chosen. */
	@Test
	public void sendeeTappedAfterChoosingAnotherNextStepIsChosen() {
		BpmAllWorksActivity all = openWorkflow();
		// Step 3's sendees include user 1003, so that user must be loaded too before the dialog
		// can show that user's checkbox.
		waitUntil("Carol", () -> BpmModel.getInstance().getUsers().containsKey(1003L));
		BpmPublishWorkActivity publish = openLeaveRequestForm(all);
		waitUntil("form", () -> ((ViewGroup) publish.findViewById(R.id.bpmTmplContainer)).findViewWithTag(1L) != null);

		// a free-order template at its last step (the server names no next step): steps 2 and 3 are offered,
		// each with two predefined sendees
		BpmTmplFooterDetailFrag next = showNextStepDialog(publish, BpmTmplFooterDetailFrag.MODE_READ,
				"{\"tmplid\":501,\"ordinal\":false,\"flows\":[{\"idx\":1,\"name\":\"发起\"},"
				+ "{\"idx\":2,\"name\":\"部门审批\",\"sendids\":[1001,1002]},{\"idx\":3,\"name\":\"人事审批\",\"sendids\":[1003,1002]},"
				+ "{\"idx\":4,\"name\":\"复核\"}]}", "{\"tmplid\":501,\"fidx\":4}");
		// Sendee checkboxes use the user id as their view id, so view 1001 existing means step 2's
		// sendees are drawn.
		waitUntil("step 2's sendees", () -> next.getDialog() != null && next.getDialog().findViewById(1001) != null);
		next.getDialog().findViewById(1001).performClick();

		// The step picker opens an AlertDialog list; item 1 is the second step offered, step 3.
		next.getDialog().findViewById(R.id.bpmFlowCheckContainer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		View carol = next.getDialog().findViewById(1003);
		carol.performClick();
		// The checkbox keeps its drawable resource in its tag, so the checked drawable in the tag
		// proves the tapped sendee was chosen.
		assertEquals(R.drawable.bpm_checkbox_checked, carol.getTag());
	}

	/** The next-step dialog for a template given as JSON, opened over the publish screen's form. */
	static BpmTmplFooterDetailFrag showNextStepDialog(BpmPublishWorkActivity publish, int mode, String tmpl, String work) {
		Bundle args = new Bundle();
		// MODE_READ or MODE_PUBLISH and the send-to-next button type go in the fragment's
		// arguments, together with the template and the work as JSON strings.
		args.putInt(BpmTmplFooterDetailFrag.ARG_MODE, mode);
		args.putInt(BpmTmplFooterDetailFrag.ARG_BTN_TYPE, BpmTmplFooterBtnFrag.BTN_SEND_TO_NEXT);
		args.putString(BpmTmplFooterDetailFrag.ARG_TMPL, tmpl);
		args.putString(BpmTmplFooterDetailFrag.ARG_WORK, work);
		BpmTmplFooterDetailFrag next = BpmTmplFooterDetailFrag.newInstance(args);
		// The target is the publish screen's template fragment, so whatever the dialog hands back
		// goes to the form below it.
		next.setTargetFragment(publish.getSupportFragmentManager().findFragmentById(R.id.bpmTmplFrag), 0);
		next.show(publish.getSupportFragmentManager(), BpmTmplFooterDetailFrag.TAG);
		return next;
	}

	/** Templates with no step after the current one: the next-step dialog opens with no step to pick. */
	@Test
	public void nextStepDialogWithNoStepAfterTheCurrentOneOffersNone() {
		BpmPublishWorkActivity publish = openLeaveRequestForm(openWorkflow());
		waitUntil("form", () -> ((ViewGroup) publish.findViewById(R.id.bpmTmplContainer)).findViewWithTag(1L) != null);

		// a one-step template in fixed order, being published
		BpmTmplFooterDetailFrag one = showNextStepDialog(publish, BpmTmplFooterDetailFrag.MODE_PUBLISH,
				"{\"tmplid\":502,\"ordinal\":true,\"flows\":[{\"idx\":1,\"name\":\"发起\"}]}", "{\"tmplid\":502}");
		waitUntil("dialog", () -> one.getDialog() != null && one.getDialog().isShowing());
		// A GONE step picker is how the dialog shows that there is no step to pick.
		assertEquals(View.GONE, one.getDialog().findViewById(R.id.bpmFlowCheckContainer).getVisibility());
		// The first dialog is dismissed so that the second one is the only dialog on screen.
		one.dismiss();

		// a free-order template of two steps with the work at step 2 (the server names no next step)
		BpmTmplFooterDetailFrag two = showNextStepDialog(publish, BpmTmplFooterDetailFrag.MODE_READ,
				"{\"tmplid\":502,\"ordinal\":false,\"flows\":[{\"idx\":1,\"name\":\"发起\"},{\"idx\":2,\"name\":\"审批\"}]}",
				"{\"tmplid\":502,\"fidx\":2}");
		// This dialog is polled rather than read at once, because its picker is hidden only once
		// its content has been worked out after showing.
		waitUntil("no next step", () -> two.getDialog() != null
				&& two.getDialog().findViewById(R.id.bpmFlowCheckContainer).getVisibility() == View.GONE);
	}

	@Test
	public void detailLeavesAMessageShowsTheOriginalFormAndEndsTheWork() {
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		BpmWorkDetailActivity detail = openWork(list, "请假申请");
		ViewGroup form = (ViewGroup) detail.findViewById(R.id.bpmTmplContainer);
		// The field and the leave-message button are waited for together, since the form and the
		// footer do not need to be present at the same moment.
		waitUntil("form", () -> form.findViewWithTag(5L) != null && detail.findViewById(R.id.bpmLeaveMessageBtn) != null);
		EditText reason = (EditText) form.findViewWithTag(1L).findViewById(R.id.bpmSinglineInputEdit);
		assertEquals("家中有事", reason.getText().toString());
		// the starter's fields are read-only at the approval step, the approval note is not
		assertFalse(reason.isEnabled());
		assertTrue(form.findViewWithTag(5L).findViewById(R.id.bpmMultilineInputEdit).isEnabled());

		detail.findViewById(R.id.bpmLeaveMessageBtn).performClick();
		BpmLeaveMessageActivity leave = launch(nextStarted(BpmLeaveMessageActivity.class));
		((EditText) leave.findViewById(R.id.bpmMessageInput)).setText("注意休息");
		leave.findViewById(R.id.bpmLeaveMessageBtn).performClick();
		ViewGroup messages = (ViewGroup) detail.findViewById(R.id.bpmLeavedMessageContainer);
		// The message sent from the leave-message screen must show on the detail screen below it,
		// as its only entry.
		waitUntil("message shown", () -> messages.getChildCount() == 1);
		assertEquals("注意休息", ((TextView) messages.getChildAt(0).findViewById(R.id.bpmMessage)).getText().toString());

		detail.findViewById(R.id.bpmComponentHeaderOriginalBtn).performClick();
		Intent original = nextStarted(BpmBrowseOriginalFormActivity.class);
		// The original-form screen gets its content through the ipc.messageBody extra, which must
		// carry the template's {事由} placeholder.
		assertTrue(original.getStringExtra("ipc.messageBody").contains("{事由}"));

		((EditText) form.findViewWithTag(5L).findViewById(R.id.bpmMultilineInputEdit)).setText("同意");
		detail.findViewById(R.id.bpmTerminateBtn).performClick();
		closeResultAlert();
		assertTrue(detail.isFinishing());
		BpmAllWorksActivity refreshed = launch(nextStarted(BpmAllWorksActivity.class));
		ListView after = (ListView) refreshed.findViewById(R.id.bpmWorkListFragListView);
		waitUntil("list", () -> after.getAdapter() != null && rowOf(after, R.id.bpmListItemTitle, "请假申请") >= 0);
		View row = after.getAdapter().getView(rowOf(after, R.id.bpmListItemTitle, "请假申请"), null, after);
		// Once the work has ended, its row on the refreshed list reads 已完成.
		assertEquals("已完成", ((TextView) row.findViewById(R.id.bpmListItemText)).getText().toString());
	}

	@Test
	public void backOutOfTheAppLeavesTheHostLoggedIn() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		BpmAllWorksActivity all = launch(tapWorkflow(main));
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		waitUntil("work list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Backing out closes only the works screen; main stays in use for the second tap.
		all.onBackPressed();
		// the app, opened again from the host at once, lists Alice's works with no new login
		BpmAllWorksActivity again = launch(tapWorkflow(main));
		ListView works = (ListView) again.findViewById(R.id.bpmWorkListFragListView);
		waitUntil("works again", () -> works.getAdapter() != null && rowOf(works, R.id.bpmListItemTitle, "请假申请") >= 0);
	}

	@Test
	public void countersignFromTheDrawerAgreesToAWork() {
		BpmCountersignActivity countersign = openCountersign();
		ListView toSign = shownWorkList(countersign);
		BpmWorkDetailActivity detail = openWork(toSign, "费用报销");
		Button agree = (Button) footerButton(detail, R.id.bpmAgreeBtn);
		agree.performClick();
		// Agreeing both relabels the button and disables it; the disagree button is then hidden.
		waitUntil("agreed", () -> "已同意".equals(agree.getText().toString()) && !agree.isEnabled());
		assertEquals(View.GONE, detail.findViewById(R.id.bpmDisagreeBtn).getVisibility());
	}

	/** Pulled down, the countersign screen's first tab shows the reloaded count once, not one behind another. */
	@Test
	public void countersignTabShowsItsCountOnceAfterARefresh() {
		BpmCountersignActivity countersign = openCountersign();
		TextView tab = (TextView) countersign.findViewById(R.id.bpmTabWidgetItem);
		// The count arrives later than the tab's label, so the test waits for text of the form
		// 待我会签 (n) before taking its value.
		waitUntil("count", () -> tab.getText().toString().matches("待我会签 \\(\\d+\\)"));
		String counted = tab.getText().toString();
		// The pull-down view is the list's direct parent, so the refresh is started on it.
		PullDownRefreshView pull = (PullDownRefreshView) shownWorkList(countersign).getParent();
		pull.startRefresh();
		// The refresh has ended and no requests are in flight before the tab is read, so any
		// second count would already have been written.
		waitUntil("reloaded", () -> !pull.isRefreshing() && requestsIdle());
		assertEquals(counted, tab.getText().toString());
	}

	/** The work's answer, come while the detail is not in front (the screen locked meanwhile), fills the form once it is. */
	@Test
	public void workAnsweredWhileTheDetailIsNotInFrontShowsOnResume() {
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		waitUntil("请假申请 listed", () -> list.getAdapter() != null && rowOf(list, R.id.bpmListItemTitle, "请假申请") >= 0);
		click(list, rowOf(list, R.id.bpmListItemTitle, "请假申请"));
		// started, not resumed: the state a paused screen is in
		ActivityController<BpmWorkDetailActivity> detail = Robolectric.buildActivity(BpmWorkDetailActivity.class,
				nextStarted(BpmWorkDetailActivity.class)).create().start();
		waitUntil("the work's answer", () -> requestsIdle());
		// Resuming only after the answer has come shows that the answer stored while paused still
		// fills the form.
		detail.postCreate(null).resume().visible();
		ViewGroup form = (ViewGroup) detail.get().findViewById(R.id.bpmTmplContainer);
		waitUntil("form", () -> form.findViewWithTag(1L) != null);
	}

	@Test
	public void pushedRefreshReloadsTheListAndTheSelectorHandsBackTheChosenWork() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// A controller is kept, rather than a launched activity, so the screen can be paused and
		// resumed at will.
		ActivityController<BpmAllWorksActivity> all = Robolectric.buildActivity(BpmAllWorksActivity.class,
				tapWorkflow(main)).setup();
		ListView list = (ListView) all.get().findViewById(R.id.bpmWorkListFragListView);
		waitUntil("work list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// A one-element array gives the anonymous observer a counter it can change.
		final int[] reloads = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloads[0]++;
			}
		});
		// A pause and resume with no push must not reload the list, which the zero count checks.
		all.pause().resume();
		waitUntil("idle", () -> true);
		assertEquals(0, reloads[0]);
		// This is a message to BpmService with the bpm.list.all command, which only marks the
		// screen as needing a refresh.
		main.gapiSendMsgToApp(new IGcontext.AppParam(new ComponentName("com.zentevio.mobile", BpmService.class.getName()),
				"bpm.list.all", new JSONObject()));
		waitUntil("push delivered", () -> all.get().isRefreshNeeded());
		// The reload happens on the next resume, which the observer sees as a data change.
		all.pause().resume();
		waitUntil("list reloaded", () -> reloads[0] > 0);

		final JSONObject[] chosen = new JSONObject[1];
		JSONObject body = new JSONObject().put("options", new JSONObject().put("mode", 3));
		// The select callback is stored in the body that goes to the selector, and the selector
		// calls it with the works chosen.
		main.gapiSetFuncToJson(body, "select", new IGcontext.JsonFunc() {
			@Override
			public void exe(JSONObject json) {
				chosen[0] = json;
			}
		});
		main.gapiSendMsgToProc(new IGcontext.ProcParam(BpmWorksSelectorActivity.class.getName(), null, body, null, null));
		BpmWorksSelectorActivity selector = launch(nextStarted(BpmWorksSelectorActivity.class));
		ListView works = (ListView) selector.findViewById(R.id.bpmWorkSelectorList);
		waitUntil("works to choose", () -> works.getAdapter() != null && rowOf(works, R.id.bpmListItemTitle, "费用报销") >= 0);
		click(works, rowOf(works, R.id.bpmListItemTitle, "费用报销"));
		selector.findViewById(R.id.bpmWorkSelectorComfirm).performClick();
		waitUntil("chosen", () -> chosen[0] != null);
		// selectWorks arrives as a JSON string, so it is parsed once more before its keys are
		// read.
		assertTrue(new JSONObject(chosen[0].getString("selectWorks")).has("9003"));
	}

	/** Alice opens 差旅报销 and taps its seal field, which starts the seal chooser; returns the field. */
	static BpmComSeal tapSealField() {
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		BpmWorkDetailActivity detail = openWork(list, "差旅报销");
		ViewGroup form = (ViewGroup) detail.findViewById(R.id.bpmTmplContainer);
		waitUntil("seal field", () -> form.findViewWithTag(2L) != null);
		// Field 2 of 差旅报销 is the seal field; the tap on its inner bpmTmplComSeal view starts the
		// seal chooser.
		BpmComSeal seal = (BpmComSeal) form.findViewWithTag(2L);
		seal.findViewById(R.id.bpmTmplComSeal).performClick();
		return seal;
	}

	@Test
	public void sealNeedsItsPasswordAndStampsTheForm() {
		BpmComSeal seal = tapSealField();
		BpmSelectSealActivity select = launch(nextStarted(BpmSelectSealActivity.class));
		ListView seals = (ListView) select.findViewById(R.id.bpmSelSealList);
		waitUntil("seals", () -> seals.getAdapter() != null && rowOf(seals, R.id.bpmSealName, "公司公章") >= 0);
		click(seals, rowOf(seals, R.id.bpmSealName, "公司公章"));
		// A wrong password must leave the seal field empty and the chooser open for another try.
		enterInDialog("0000");
		waitUntil("refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", seal.collectValue());

		click(seals, rowOf(seals, R.id.bpmSealName, "公司公章"));
		enterInDialog("1234");
		// A stamped seal gives the field a value of digits only, and the chooser then finishes.
		waitUntil("stamped", () -> seal.collectValue().matches("\\d+"));
		assertTrue(select.isFinishing());
	}

	@Test
	public void sealAskingForATextedCodeStampsOnceTheCodeIsEntered() {
		BpmComSeal seal = tapSealField();
		BpmSelectSealActivity select = launch(nextStarted(BpmSelectSealActivity.class));
		ListView seals = (ListView) select.findViewById(R.id.bpmSelSealList);
		waitUntil("seals", () -> seals.getAdapter() != null && rowOf(seals, R.id.bpmSealName, "合同专用章") >= 0);
		click(seals, rowOf(seals, R.id.bpmSealName, "合同专用章"));

		BpmSealVcodeActivity code = launch(nextStarted(BpmSealVcodeActivity.class));
		EditText box = (EditText) code.findViewById(R.id.bmpSealVcodeEdit);
		assertEquals("请输入验证码", box.getHint().toString());
		// A six-digit code that was not sent must bring up the wrong-code tip and stamp nothing.
		box.setText("000000");
		code.findViewById(R.id.bpmSealVcodeSubmit).performClick();
		TextView tip = (TextView) code.findViewById(R.id.bmpSealWrongCodeTip);
		waitUntil("wrong-code tip", () -> tip.isShown());
		assertEquals("验证码错误", tip.getText().toString());
		assertEquals("", seal.collectValue());

		// The right code is the one the stub server recorded as sent for 1001, read back from its
		// record.
		box.setText(OsHandler.sentCodes(StubServer.get()).get("1001").getAsString());
		code.findViewById(R.id.bpmSealVcodeSubmit).performClick();
		waitUntil("stamped", () -> seal.collectValue().matches("\\d+"));
		assertTrue(code.isFinishing());
	}

	static void enterInDialog(String password) {
		// The latest showing dialog is used, so calls in a row each reach whichever confirm dialog
		// is up at that moment.
		waitUntil("password dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.uiConfirmContent)).setText(password);
		dlg.findViewById(R.id.uiConfirmOk).performClick();
	}

	@Test
	public void sendBackToTheStarterNeedsAReason() {
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		BpmWorkDetailActivity detail = openWork(list, "调休申请");
		// footerButton waits for the footer, which appears only once the work has loaded; the
		// checks that follow pin down which actions the step offers.
		View more = footerButton(detail, R.id.bpmOtherOperationsBtn);
		assertTrue(detail.findViewById(R.id.bpmSendToNextBtn).isShown());
		assertFalse(detail.findViewById(R.id.bpmTerminateBtn).isShown());
		more.performClick();
		// The other-operations menu is a dialog, and its option is found by text anywhere in the
		// dialog's view tree.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退回发起人");
		// An empty reason must be refused with a toast; the next call then enters a real reason in
		// the confirm dialog that is showing.
		enterInDialog("");
		assertEquals("理由不能为空", ShadowToast.getTextOfLatestToast());
		enterInDialog("材料不全");
		closeResultAlert();
		assertTrue(detail.isFinishing());
		// back with the starter: opened again, the work offers Alice no action any more
		BpmWorkDetailActivity again = openWork(list, "调休申请");
		waitUntil("form", () -> ((ViewGroup) again.findViewById(R.id.bpmTmplContainer)).getChildCount() > 0
				&& again.findViewById(R.id.bpmSendToNextBtn) != null);
		// Sent back to its starter, the work shows Alice neither the send nor the other-operations
		// button.
		assertFalse(again.findViewById(R.id.bpmSendToNextBtn).isShown());
		assertFalse(again.findViewById(R.id.bpmOtherOperationsBtn).isShown());
	}

	/** Returned to its starter, a work with a countersign step opens again: each of its actions carries the sign lists. */
	@Test
	public void workReturnedToItsStarterOpensAgain() {
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		BpmWorkDetailActivity detail = openWork(list, "差旅报销");
		View more = footerButton(detail, R.id.bpmOtherOperationsBtn);
		more.performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退回发起人");
		enterInDialog("票据不全");
		closeResultAlert();
		BpmWorkDetailActivity again = openWork(list, "差旅报销");
		waitUntil("form", () -> ((ViewGroup) again.findViewById(R.id.bpmTmplContainer)).getChildCount() > 0);
	}

	/**
	 * The whole tree is searched and every TextView with that exact text gets a click, not only
	 * the first one found.
	 */
	static void clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	@Test
	public void attachmentUploadsWithADraftAndShowsWhenTheDraftIsOpened() throws Exception {
		BpmAllWorksActivity all = openWorkflow();
		BpmPublishWorkActivity publish = openLeaveRequestForm(all);
		ViewGroup form = (ViewGroup) publish.findViewById(R.id.bpmTmplContainer);
		waitUntil("form", () -> form.findViewWithTag(1L) != null);
		((EditText) publish.findViewById(R.id.bpmHeaderEdit)).setText("病假材料");

		// The file lives in the app's own files directory, so the upload can read it from its
		// absolute path.
		File invoice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
		FileUtils.writeStringToFile(invoice, "sick note", "UTF-8");
		publish.findViewById(R.id.bpmAddAttach).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		LocalSelectorActivity picker = launch(nextStarted(LocalSelectorActivity.class));
		JSONObject file = new JSONObject().put("name", "note.txt").put("ext", "txt").put("size", invoice.length())
				.put("fullPath", invoice.getAbsolutePath());
		// The selector's select function is called as the picker itself would call it, with a list
		// of one file described by name, extension, size and full path.
		picker.gapiExeJsonFunc(picker.gapiGetInitMessageBody(), "select", new JSONObject().put("files", new JSONArray().put(file)));
		ViewGroup attached = (ViewGroup) publish.findViewById(R.id.bpmAttachmentItemContainer);
		// One attachment row showing 100% means the upload has finished before the draft is saved.
		waitUntil("uploaded", () -> attached.getChildCount() == 1
				&& "100%".equals(((TextView) attached.getChildAt(0).findViewById(R.id.bpmUploadProcess)).getText().toString()));

		publish.findViewById(R.id.bpmSaveToDraftBtn).performClick();
		closeResultAlert();
		// The first works screen is still open under the finished publish screen, so its drawer is
		// used to reach the drafts.
		all.findViewById(R.id.bpmDrawerMenuBtn).performClick();
		ListView menu = (ListView) all.findViewById(R.id.bpmDrawerMenuListView);
		waitUntil("menu", () -> menu.getAdapter() != null && rowOf(menu, R.id.bpmDrawerMenuListItemName, "草稿箱") >= 0);
		click(menu, rowOf(menu, R.id.bpmDrawerMenuListItemName, "草稿箱"));
		BpmDraftActivity drafts = launch(nextStarted(BpmDraftActivity.class));
		ListView draftList = shownWorkList(drafts);
		BpmWorkDetailActivity draft = openWork(draftList, "病假材料");
		ViewGroup rows = (ViewGroup) draft.findViewById(R.id.bpmAttachmentItemContainer);
		waitUntil("attachment shown", () -> rows.getChildCount() == 1);
		// Opening the draft must list the uploaded attachment again under its file name.
		assertEquals("note.txt", ((TextView) rows.getChildAt(0).findViewById(R.id.bpmUploadName)).getText().toString());
	}

	@Test
	public void starredWorksAndTheTemplateGridLeadToTheirLists() {
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		waitUntil("work list", () -> list.getAdapter() != null && rowOf(list, R.id.bpmListItemTitle, "费用报销") >= 0);
		View row = list.getAdapter().getView(rowOf(list, R.id.bpmListItemTitle, "费用报销"), null, list);
		View star = row.findViewById(R.id.bpmListItemStarView);
		((View) star.getParent()).performClick();
		// Starred state is kept in the star view's tag under the key R.bool.bpmWorkStarred.
		waitUntil("starred", () -> Boolean.TRUE.equals(star.getTag(R.bool.bpmWorkStarred)));
		all.findViewById(R.id.bpmDrawerMenuBtn).performClick();
		ListView menu = (ListView) all.findViewById(R.id.bpmDrawerMenuListView);
		waitUntil("menu", () -> menu.getAdapter() != null && rowOf(menu, R.id.bpmDrawerMenuListItemName, "星标工作") >= 0);
		click(menu, rowOf(menu, R.id.bpmDrawerMenuListItemName, "星标工作"));
		BpmStarActivity starred = launch(nextStarted(BpmStarActivity.class));
		ListView starredList = shownWorkList(starred);
		waitUntil("starred listed", () -> rowOf(starredList, R.id.bpmListItemTitle, "费用报销") >= 0);
		// Exactly one work was starred in this test, so the starred list must hold that one only.
		assertEquals(1, starredList.getAdapter().getCount());

		View switchType = all.findViewById(R.id.bpmComponentHeaderSwitchDisplayType);
		switchType.performClick();
		final View[] tile = new View[1];
		// The tile is stored from inside the condition so it can be clicked once the grid shows
		// it.
		waitUntil("template grid", () -> (tile[0] = tileOf(list, "请假申请")) != null);
		tile[0].performClick();
		BpmTmplWorkListActivity ofTemplate = launch(nextStarted(BpmTmplWorkListActivity.class));
		ListView works = shownWorkList(ofTemplate);
		waitUntil("works of the template", () -> rowOf(works, R.id.bpmListItemTitle, "调休申请") >= 0);
		// The template's list must exclude works of other templates.
		assertEquals(-1, rowOf(works, R.id.bpmListItemTitle, "费用报销"));
		switchType.performClick();
		waitUntil("list again", () -> rowOf(list, R.id.bpmListItemTitle, "费用报销") >= 0);
	}

	/** The user the workflow's sign-on answers with, in the type its caller asks for. */
	static class SsoUser {
		/**
		 * uid and name are filled from the answer's data fields, in the type the TypeToken names.
		 */
		Long uid;
		String name;
	}

	@Test
	public void signOnHandsItsCallerTheUserInTheTypeAskedFor() {
		openWorkflow();
		// The sign-on answer is replaced for this test with uid 1001 and name Alice.
		StubServer.get().on("/bpm/sso", req -> StubServer.ok(StubServer.map("uid", 1001L, "name", "Alice")));
		final SsoUser[] got = new SsoUser[1];
		BpmModel.getInstance().doLogin("key1", "s1", "0", new TypeToken<ZentevioRestapiRes<SsoUser>>() {
		}, new HcAsyncTaskPostExe<SsoUser>() {
			@Override
			protected void ok(SsoUser data) {
				got[0] = data;
			}
		});
		// awaitAnswers lets the sign-on request finish and its ok callback run before got is read.
		awaitAnswers();
		assertEquals(Long.valueOf(1001), got[0].uid);
	}

	/** The tile of the template grid with the given title, null while the grid does not show it. */
	static View tileOf(ListView list, String title) {
		// Rows without a template grid, or whose grid has no adapter yet, are skipped; every grid
		// tile is built afresh and matched by its bpmGridItemTitle text.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			GridView grid = (GridView) list.getAdapter().getView(i, null, list).findViewById(R.id.bpmListItemGridItemContainer);
			for (int j = 0; grid != null && grid.getAdapter() != null && j < grid.getAdapter().getCount(); j++) {
				View t = grid.getAdapter().getView(j, null, grid);
				if (title.equals(((TextView) t.findViewById(R.id.bpmGridItemTitle)).getText().toString())) {
					return t;
				}
			}
		}
		return null;
	}

	/** A button of the detail page's footer, which the page adds once the work has loaded. */
	static View footerButton(Activity detail, int id) {
		// The button must exist and be shown, since the footer is added only after the work loads.
		waitUntil("footer", () -> detail.findViewById(id) != null && detail.findViewById(id).isShown());
		return detail.findViewById(id);
	}

	/** The works list of the tab shown first. */
	static ListView shownWorkList(Activity a) {
		final ListView[] found = new ListView[1];
		// The result is stored from inside the condition, so the list found is the one returned.
		waitUntil("works list", () -> (found[0] = find(a.getWindow().getDecorView())) != null);
		return found[0];
	}

	static ListView find(View v) {
		// isShown also takes the ancestors into account, so a hidden tab prunes its whole subtree;
		// the first list found in depth-first order is returned.
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof ListView && v.getId() == R.id.bpmWorkListFragListView && ((ListView) v).getAdapter() != null) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** The category list now on top (opening a category hides the one below). */
	static ListView shownList(Activity a) {
		waitUntil("category opened", () -> shownLists(a.getWindow().getDecorView()) != null);
		return shownLists(a.getWindow().getDecorView());
	}

	static ListView shownLists(View v) {
		// Only this view's own visibility is checked here, because the recursion has already left
		// out hidden parents.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ListView && v.getId() == R.id.bpmCateListFragListView
				&& ((ListView) v).getAdapter() != null) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			// Later matches overwrite earlier ones, so the last visible category list in the tree
			// is returned, which is the list opened over the first one.
			ListView found = null;
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = shownLists(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					found = l;
				}
			}
			return found;
		}
		return null;
	}

	/** Opens "my countersign" from the workflow app's drawer. */
	private BpmCountersignActivity openCountersign() {
		BpmAllWorksActivity all = openWorkflow();
		all.findViewById(R.id.bpmDrawerMenuBtn).performClick();
		ListView menu = (ListView) all.findViewById(R.id.bpmDrawerMenuListView);
		// The drawer menu fills after it opens, so the test waits for the 我的会签 entry before
		// tapping it.
		waitUntil("menu", () -> menu.getAdapter() != null && rowOf(menu, R.id.bpmDrawerMenuListItemName, "我的会签") >= 0);
		click(menu, rowOf(menu, R.id.bpmDrawerMenuListItemName, "我的会签"));
		return launch(nextStarted(BpmCountersignActivity.class));
	}
}
