package com.zentevio.mobile.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.bpm.activity.BpmAllWorksActivity;
import com.zentevio.mobile.bpm.activity.BpmBrowseOriginalFormActivity;
import com.zentevio.mobile.bpm.activity.BpmCateActivity;
import com.zentevio.mobile.bpm.activity.BpmCountersignActivity;
import com.zentevio.mobile.bpm.activity.BpmLeaveMessageActivity;
import com.zentevio.mobile.bpm.activity.BpmPublishWorkActivity;
import com.zentevio.mobile.bpm.activity.BpmSelectSealActivity;
import com.zentevio.mobile.bpm.custom.BpmComSeal;
import com.zentevio.mobile.bpm.activity.BpmWorkDetailActivity;
import com.zentevio.mobile.bpm.activity.BpmWorksSelectorActivity;
import com.zentevio.mobile.bpm.service.BpmService;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	/** Lets the clock run, so delayed work (formula debounce, result alerts) happens. */
	static void later(long ms) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The shown list row whose title is the given text. */
	static int rowOf(ListView list, int titleId, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(titleId)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Alice opens the workflow app from the main screen. */
	static BpmAllWorksActivity openWorkflow() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ApkPlugManager.getInstance().startBundle("com.zentevio.mobile.bpm");
		main.gapiSendMsgToProc(new IGcontext.ProcParam(BpmAllWorksActivity.class.getName(), null, null, null, null));
		return launch(nextStarted(BpmAllWorksActivity.class));
	}

	@Test
	public void publishChecksRequiredFieldsWorksOutFormulasAndSendsToTheNextStep() {
		BpmAllWorksActivity all = openWorkflow();
		all.findViewById(R.id.bpmComponentHeaderAdd).performClick();
		BpmCateActivity cate = launch(nextStarted(BpmCateActivity.class));
		ListView cates = (ListView) cate.findViewById(R.id.bpmCateListFragListView);
		waitFor("categories", () -> cates.getAdapter() != null && rowOf(cates, R.id.bpmListItemTitle, "人事") >= 0);
		click(cates, rowOf(cates, R.id.bpmListItemTitle, "人事"));
		ListView tmpls = shownList(cate);
		waitFor("templates", () -> rowOf(tmpls, R.id.bpmListItemTitle, "请假申请") >= 0);
		click(tmpls, rowOf(tmpls, R.id.bpmListItemTitle, "请假申请"));
		BpmPublishWorkActivity publish = launch(nextStarted(BpmPublishWorkActivity.class));
		ViewGroup form = (ViewGroup) publish.findViewById(R.id.bpmTmplContainer);
		waitFor("form", () -> form.findViewWithTag(1L) != null);

		publish.findViewById(R.id.bpmSendToNextBtn).performClick();
		assertEquals("“事由”为必填项", ShadowToast.getTextOfLatestToast());

		((EditText) publish.findViewById(R.id.bpmHeaderEdit)).setText("年假三天");
		((EditText) form.findViewWithTag(1L).findViewById(R.id.bpmSinglineInputEdit)).setText("回家");
		((EditText) form.findViewWithTag(2L).findViewById(R.id.bpmSinglineInputEdit)).setText("3");
		later(2500);
		TextView hours = (TextView) form.findViewWithTag(3L).findViewById(R.id.bpmComText);
		waitFor("formula", () -> "24".equals(hours.getText().toString()));

		publish.findViewById(R.id.bpmSendToNextBtn).performClick();
		waitFor("next step dialog", () -> publish.getSupportFragmentManager().findFragmentByTag("BpmTmplFooterDetailFrag") != null);
		DialogFragment next = (DialogFragment) publish.getSupportFragmentManager().findFragmentByTag("BpmTmplFooterDetailFrag");
		View confirm = next.getDialog().findViewById(R.id.bpmConfirmBtn);
		waitFor("next step", () -> confirm.isEnabled());
		confirm.performClick();
		waitFor("sent", () -> {
			later(200);
			return publish.isFinishing();
		});

		BpmAllWorksActivity refreshed = launch(nextStarted(BpmAllWorksActivity.class));
		ListView list = (ListView) refreshed.findViewById(R.id.bpmWorkListFragListView);
		waitFor("new work listed", () -> rowOf(list, R.id.bpmListItemTitle, "年假三天") >= 0);
		View row = list.getAdapter().getView(rowOf(list, R.id.bpmListItemTitle, "年假三天"), null, list);
		assertTrue(((TextView) row.findViewById(R.id.bpmListItemText)).getText().toString().contains("Bob Li"));
	}

	@Test
	public void detailLeavesAMessageShowsTheOriginalFormAndEndsTheWork() {
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		waitFor("work list", () -> list.getAdapter() != null && rowOf(list, R.id.bpmListItemTitle, "请假申请") >= 0);
		click(list, rowOf(list, R.id.bpmListItemTitle, "请假申请"));
		BpmWorkDetailActivity detail = launch(nextStarted(BpmWorkDetailActivity.class));
		ViewGroup form = (ViewGroup) detail.findViewById(R.id.bpmTmplContainer);
		waitFor("form", () -> form.findViewWithTag(5L) != null && detail.findViewById(R.id.bpmLeaveMessageBtn) != null);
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
		waitFor("message shown", () -> messages.getChildCount() == 1);
		assertEquals("注意休息", ((TextView) messages.getChildAt(0).findViewById(R.id.bpmMessage)).getText().toString());

		detail.findViewById(R.id.bpmComponentHeaderOriginalBtn).performClick();
		Intent original = nextStarted(BpmBrowseOriginalFormActivity.class);
		assertTrue(original.getStringExtra("ipc.messageBody").contains("{事由}"));

		((EditText) form.findViewWithTag(5L).findViewById(R.id.bpmMultilineInputEdit)).setText("同意");
		detail.findViewById(R.id.bpmTerminateBtn).performClick();
		waitFor("ended", () -> {
			later(200);
			return detail.isFinishing();
		});
		BpmAllWorksActivity refreshed = launch(nextStarted(BpmAllWorksActivity.class));
		ListView after = (ListView) refreshed.findViewById(R.id.bpmWorkListFragListView);
		waitFor("list", () -> after.getAdapter() != null && rowOf(after, R.id.bpmListItemTitle, "请假申请") >= 0);
		View row = after.getAdapter().getView(rowOf(after, R.id.bpmListItemTitle, "请假申请"), null, after);
		assertEquals("已完成", ((TextView) row.findViewById(R.id.bpmListItemText)).getText().toString());
	}

	@Test
	public void countersignFromTheDrawerAgreesToAWork() {
		BpmAllWorksActivity all = openWorkflow();
		all.findViewById(R.id.bpmDrawerMenuBtn).performClick();
		ListView menu = (ListView) all.findViewById(R.id.bpmDrawerMenuListView);
		waitFor("menu", () -> menu.getAdapter() != null && rowOf(menu, R.id.bpmDrawerMenuListItemName, "我的会签") >= 0);
		click(menu, rowOf(menu, R.id.bpmDrawerMenuListItemName, "我的会签"));
		BpmCountersignActivity countersign = launch(nextStarted(BpmCountersignActivity.class));
		ListView toSign = shownWorkList(countersign);
		waitFor("works to countersign", () -> rowOf(toSign, R.id.bpmListItemTitle, "费用报销") >= 0);
		click(toSign, rowOf(toSign, R.id.bpmListItemTitle, "费用报销"));
		BpmWorkDetailActivity detail = launch(nextStarted(BpmWorkDetailActivity.class));
		Button agree = (Button) detail.findViewById(R.id.bpmAgreeBtn);
		waitFor("countersign buttons", () -> agree.isShown());
		agree.performClick();
		waitFor("agreed", () -> "已同意".equals(agree.getText().toString()) && !agree.isEnabled());
		assertEquals(View.GONE, detail.findViewById(R.id.bpmDisagreeBtn).getVisibility());
	}

	@Test
	public void pushedRefreshReloadsTheListAndTheSelectorHandsBackTheChosenWork() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ApkPlugManager.getInstance().startBundle("com.zentevio.mobile.bpm");
		main.gapiSendMsgToProc(new IGcontext.ProcParam(BpmAllWorksActivity.class.getName(), null, null, null, null));
		ActivityController<BpmAllWorksActivity> all = Robolectric.buildActivity(BpmAllWorksActivity.class,
				nextStarted(BpmAllWorksActivity.class)).setup();
		ListView list = (ListView) all.get().findViewById(R.id.bpmWorkListFragListView);
		waitFor("work list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		final int[] reloads = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloads[0]++;
			}
		});
		all.pause().resume();
		waitFor("idle", () -> true);
		assertEquals(0, reloads[0]);
		main.gapiSendMsgToApp(new IGcontext.AppParam(new ComponentName("com.zentevio.mobile", BpmService.class.getName()),
				"bpm.list.all", new JSONObject()));
		waitFor("push delivered", () -> all.get().isRefreshNeeded());
		all.pause().resume();
		waitFor("list reloaded", () -> reloads[0] > 0);

		final JSONObject[] chosen = new JSONObject[1];
		JSONObject body = new JSONObject().put("options", new JSONObject().put("mode", 3));
		main.gapiSetFuncToJson(body, "select", new IGcontext.JsonFunc() {
			@Override
			public void exe(JSONObject json) {
				chosen[0] = json;
			}
		});
		main.gapiSendMsgToProc(new IGcontext.ProcParam(BpmWorksSelectorActivity.class.getName(), null, body, null, null));
		BpmWorksSelectorActivity selector = launch(nextStarted(BpmWorksSelectorActivity.class));
		ListView works = (ListView) selector.findViewById(R.id.bpmWorkSelectorList);
		waitFor("works to choose", () -> works.getAdapter() != null && rowOf(works, R.id.bpmListItemTitle, "费用报销") >= 0);
		click(works, rowOf(works, R.id.bpmListItemTitle, "费用报销"));
		selector.findViewById(R.id.bpmWorkSelectorComfirm).performClick();
		waitFor("chosen", () -> chosen[0] != null);
		assertTrue(new JSONObject(chosen[0].getString("selectWorks")).has("9003"));
	}

	@Test
	public void sealNeedsItsPasswordAndStampsTheForm() {
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		waitFor("work list", () -> list.getAdapter() != null && rowOf(list, R.id.bpmListItemTitle, "差旅报销") >= 0);
		click(list, rowOf(list, R.id.bpmListItemTitle, "差旅报销"));
		BpmWorkDetailActivity detail = launch(nextStarted(BpmWorkDetailActivity.class));
		ViewGroup form = (ViewGroup) detail.findViewById(R.id.bpmTmplContainer);
		waitFor("seal field", () -> form.findViewWithTag(2L) != null);
		BpmComSeal seal = (BpmComSeal) form.findViewWithTag(2L);
		seal.findViewById(R.id.bpmTmplComSeal).performClick();

		BpmSelectSealActivity select = launch(nextStarted(BpmSelectSealActivity.class));
		ListView seals = (ListView) select.findViewById(R.id.bpmSelSealList);
		waitFor("seals", () -> seals.getAdapter() != null && rowOf(seals, R.id.bpmSealName, "公司公章") >= 0);
		click(seals, rowOf(seals, R.id.bpmSealName, "公司公章"));
		enterInDialog("0000");
		waitFor("refused", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", seal.collectValue());

		click(seals, rowOf(seals, R.id.bpmSealName, "公司公章"));
		enterInDialog("1234");
		waitFor("stamped", () -> seal.collectValue().matches("\\d+"));
		assertTrue(select.isFinishing());
	}

	static void enterInDialog(String password) {
		waitFor("password dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.uiConfirmContent)).setText(password);
		dlg.findViewById(R.id.uiConfirmOk).performClick();
	}

	@Test
	public void sendBackToTheStarterNeedsAReason() {
		BpmAllWorksActivity all = openWorkflow();
		ListView list = (ListView) all.findViewById(R.id.bpmWorkListFragListView);
		waitFor("work list", () -> list.getAdapter() != null && rowOf(list, R.id.bpmListItemTitle, "调休申请") >= 0);
		click(list, rowOf(list, R.id.bpmListItemTitle, "调休申请"));
		BpmWorkDetailActivity detail = launch(nextStarted(BpmWorkDetailActivity.class));
		View more = detail.findViewById(R.id.bpmOtherOperationsBtn);
		waitFor("footer", () -> more.isShown());
		assertTrue(detail.findViewById(R.id.bpmSendToNextBtn).isShown());
		assertFalse(detail.findViewById(R.id.bpmTerminateBtn).isShown());
		more.performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退回发起人");
		enterInDialog("");
		assertEquals("理由不能为空", ShadowToast.getTextOfLatestToast());
		enterInDialog("材料不全");
		waitFor("sent back", () -> {
			later(200);
			return detail.isFinishing();
		});
		// back with the starter: opened again, the work offers Alice no action any more
		click(list, rowOf(list, R.id.bpmListItemTitle, "调休申请"));
		BpmWorkDetailActivity again = launch(nextStarted(BpmWorkDetailActivity.class));
		waitFor("form", () -> ((ViewGroup) again.findViewById(R.id.bpmTmplContainer)).getChildCount() > 0
				&& again.findViewById(R.id.bpmSendToNextBtn) != null);
		assertFalse(again.findViewById(R.id.bpmSendToNextBtn).isShown());
		assertFalse(again.findViewById(R.id.bpmOtherOperationsBtn).isShown());
	}

	static void clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	/** The works list of the tab shown first. */
	static ListView shownWorkList(Activity a) {
		final ListView[] found = new ListView[1];
		waitFor("works list", () -> (found[0] = find(a.getWindow().getDecorView())) != null);
		return found[0];
	}

	static ListView find(View v) {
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
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ListView && v.getId() == R.id.bpmCateListFragListView
				&& ((ListView) v).getAdapter() != null) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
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
}
