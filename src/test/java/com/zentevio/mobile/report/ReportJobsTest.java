/*
 * Drives the report plug-in end to end under Robolectric. Each test logs in and fetches the
 * plug-in package through the global HTTP client, then installs and starts it and sends the host's
 * process message that opens the plug-in's entry screen. A test clicks a view, takes the next
 * started Intent and launches the activity it names, then polls with waitUntil until the
 * asynchronous loads settle before it asserts. The static helpers read the pull-to-refresh report
 * list, where the header and footer rows are skipped. Screens that return a result are finished by
 * their own clicks, and the result is handed back through the shadow's receiveResult. Server-side
 * state is checked by calling RepModel directly.
 */
package com.zentevio.mobile.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.Reg;
import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.home.domain.BaseGapp;
import com.zentevio.mobile.platform.ApkPlugManager;
import com.zentevio.mobile.report.detail.RepDetailActivity;
import com.zentevio.mobile.report.domain.Attachment;
import com.zentevio.mobile.report.edit.RepEditActivity;
import com.zentevio.mobile.report.edit.RepTempleSelActivity;
import com.zentevio.mobile.report.home.HomeActivity;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.report.msg.RepMsgDetailActivity;
import com.zentevio.mobile.report.msg.RepMsgSendActivity;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The work-report plug-in, installed from the backend and opened from the host's main screen as logged-in Alice. */
public class ReportJobsTest extends AppTestSupport {

	/** Installs and starts the plug-in the way the apps screen does, then opens its entry screen. */
	static HomeActivity openReportHome() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		BaseGapp app = Reg.getInstance().MORE_APP_REP_GAPP;
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		// The package is downloaded synchronously into an in-memory stream, and its bytes are then
		// installed as a one-element list of streams.
		HcFactory.getGlobalHc().downloadSyn(app.getDownloadUrl(), apk);
		ApkPlugManager.getInstance().batchInstall(Collections.<InputStream>singletonList(new ByteArrayInputStream(apk.toByteArray())));
		// The bundle is started only after batchInstall, by the symbolic name the app record
		// carries.
		ApkPlugManager.getInstance().startBundle(app.getSymbolicName());
		// Only the process name is set on the ProcParam; the four other arguments are left null.
		// The host answers by starting HomeActivity, which nextStarted then picks up.
		main.gapiSendMsgToProcFade(new IGcontext.ProcParam(app.getGprocCtx().pname, null, null, null, null));
		HomeActivity home = launch(nextStarted(HomeActivity.class));
		// The menu of the user's own reports fills in asynchronously. Waiting for exactly two
		// entries means both templates have loaded before any test clicks them.
		waitUntil("report menu", () -> ((ViewGroup) home.findViewById(R.id.rptHomeMyRpts)) != null
				&& ((ViewGroup) home.findViewById(R.id.rptHomeMyRpts)).getChildCount() == 2);
		return home;
	}

	/**
	 * Returns null while the list is not inflated yet, so callers can poll inside waitUntil
	 * instead of throwing. getRefreshableView unwraps the inner ListView.
	 */
	static ListView list(Activity a) {
		PullToRefreshListView v = (PullToRefreshListView) a.findViewById(R.id.repListFragList);
		return v == null ? null : v.getRefreshableView();
	}

	/** The list's report rows (the pull-to-refresh list adds a header and a footer). */
	static int rows(Activity a) {
		ListView lv = list(a);
		// Returns -1 while the list or its adapter is missing, which is distinct from an empty
		// list. Example: an adapter count of 3 means 1 report row.
		return lv == null || lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - 2;
	}

	static View row(Activity a, int i) {
		ListView lv = list(a);
		// i + 1 skips the header, so row 0 is the first report. Passing a null convertView builds
		// a fresh view bound to that item, and its click handlers act on that item.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	/**
	 * Throws if the id is absent or is not a TextView, so a wrong screen fails loudly.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Looks up the id through the whole decor view of the activity's window.
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void homeListsMyReportsAndTemplates() throws Exception {
		HomeActivity home = openReportHome();
		ViewGroup mine = (ViewGroup) home.findViewById(R.id.rptHomeMyRpts);
		assertEquals("日报", text(mine.getChildAt(0), R.id.repMenuItemTv));
		assertEquals("周报", text(mine.getChildAt(1), R.id.repMenuItemTv));
		// The section under rptHomeMyAuth has a single entry for this user.
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.rptHomeMyAuth)).getChildCount());
		// the first template opens by itself: Alice's one sent daily report
		waitUntil("my daily reports", () -> home.findViewById(R.id.repListFragList) != null && rows(home) == 1);
		assertEquals("日报", text(row(home, 0), R.id.repItemName));
	}

	@Test
	public void draftIsSentFromTheEditorAndListedAsMineWithItsAttachment() throws Exception {
		HomeActivity home = openReportHome();
		home.findViewById(R.id.rptHomeMyDraftBtn).performClick();
		// The header title and the row count are both checked, so a count left over from the
		// previously shown list cannot satisfy the wait.
		waitUntil("drafts", () -> "草稿箱".equals(text(home, R.id.repHeaderTitle)) && rows(home) == 1);
		assertEquals("周报", text(row(home, 0), R.id.repItemName));
		row(home, 0).performClick();
		RepEditActivity edit = launch(nextStarted(RepEditActivity.class));
		waitUntil("draft in the editor", () -> edit.findViewById(R.id.repEditComVal) != null);
		// trim tolerates whitespace around the value bound into the field.
		assertEquals("草稿：本周进展", text(edit, R.id.repEditComVal).trim());
		((TextView) edit.findViewById(R.id.repEditComVal)).setText("完成周报");
		// a document from the phone is attached: the local file picker (a host screen) answers through its callback
		edit.findViewById(R.id.repEditFjAdd).performClick();
		// The add button opens a chooser dialog. Its upload-document entry leads to the host's
		// local picker, and answerLocalPicker then answers that picker with plan.txt holding
		// "weekly plan".
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadDoc).performClick();
		answerLocalPicker(edit, "plan.txt", "weekly plan");
		ViewGroup files = (ViewGroup) edit.findViewById(R.id.repEditFjsVg);
		// A child view alone is not enough. The wait also needs an Attachment stored under
		// repAdapterTagItem before it counts the file as uploaded.
		waitUntil("uploaded", () -> files.getChildCount() == 1 && files.getChildAt(0).getTag(R.id.repAdapterTagItem) instanceof Attachment);
		assertEquals("plan.txt", text(files.getChildAt(0), R.id.repEditFjName));
		edit.findViewById(R.id.repEditSend).performClick();
		// Sending finishes the editor, and that is the only sign of success the test waits for.
		waitUntil("sent", edit::isFinishing);

		((ViewGroup) home.findViewById(R.id.rptHomeMyRpts)).getChildAt(1).performClick();
		// The second menu child is the weekly list. Its one row is the report just sent, which is
		// why the earlier draft has left the drafts list.
		waitUntil("my weekly reports", () -> "周报".equals(text(home, R.id.repHeaderTitle)) && rows(home) == 1);
		row(home, 0).performClick();
		RepDetailActivity detail = launch(nextStarted(RepDetailActivity.class));
		waitUntil("report detail", () -> detail.findViewById(R.id.repDetailComVal) != null);
		assertEquals("本周工作", text(detail, R.id.repDetailComName));
		assertEquals("plan.txt", text(detail, R.id.repDetailFileName));
		// the attachment opens with its own bytes
		((View) detail.findViewById(R.id.repDetailFileName).getParent()).performClick();
		// The download screen's open button passes the fetched file to a viewer. viewedText must
		// then return exactly the bytes that were uploaded.
		launch(nextStarted(FileDownloadActivity.class)).findViewById(R.id.commonOpenBtn).performClick();
		assertEquals("weekly plan", viewedText());
	}

	@Test
	public void replyIsSentAndShownWithTheReport() throws Exception {
		HomeActivity home = openReportHome();
		waitUntil("my daily reports", () -> home.findViewById(R.id.repListFragList) != null && rows(home) == 1);
		row(home, 0).performClick();
		RepDetailActivity detail = launch(nextStarted(RepDetailActivity.class));
		// The send-message bar exists before it is shown, so the wait also checks that it is
		// VISIBLE.
		waitUntil("report detail", () -> detail.findViewById(R.id.repDetailSendMsg) != null
				&& detail.findViewById(R.id.repDetailSendMsg).getVisibility() == View.VISIBLE);
		((ViewGroup) detail.findViewById(R.id.repDetailSendMsg)).getChildAt(0).performClick();
		// The Intent is kept because receiveResult later needs the same Intent the detail screen
		// started.
		Intent toReply = nextStarted(RepMsgSendActivity.class);
		RepMsgSendActivity reply = launch(toReply);
		((TextView) reply.findViewById(R.id.repReplyText)).setText("收到");
		reply.findViewById(R.id.repReplySend).performClick();
		waitUntil("reply sent", reply::isFinishing);
		// The reply screen must both finish and set RESULT_OK before its result intent is
		// forwarded.
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		// The result is delivered back by hand. The detail screen reloads its message list from
		// this callback.
		shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
		waitUntil("reply shown", () -> ((ViewGroup) detail.findViewById(R.id.repDetailMsgsVg)).getChildCount() == 1);
		assertEquals("收到", text(detail, R.id.repDetailMsgText));
		assertEquals("Alice Wang", text(detail, R.id.repDetailMsgName));
		// the message opens in its own screen
		((ViewGroup) detail.findViewById(R.id.repDetailMsgsVg)).getChildAt(0).performClick();
		RepMsgDetailActivity msg = launch(nextStarted(RepMsgDetailActivity.class));
		assertEquals("Alice Wang", text(msg, R.id.repDetailReplyName));
		// Only non-empty is checked, because the time comes from the server's clock.
		assertTrue(text(msg, R.id.repDetailReplyTime).length() > 0);
	}

	@Test
	public void newReportOnAnotherTemplateIsSavedAsDraftThenDeleted() throws Exception {
		HomeActivity home = openReportHome();
		home.findViewById(R.id.rptHomeMyDraftBtn).performClick();
		// rows(home) >= 0 only waits for the adapter to exist. Any number of drafts is accepted,
		// and that number is kept as a baseline so the test does not depend on drafts already on
		// the server.
		waitUntil("drafts", () -> "草稿箱".equals(text(home, R.id.repHeaderTitle)) && rows(home) >= 0);
		final int before = rows(home);
		((ViewGroup) home.findViewById(R.id.rptHomeMyRpts)).getChildAt(0).performClick();
		waitUntil("my daily reports", () -> "日报".equals(text(home, R.id.repHeaderTitle)) && home.findViewById(R.id.repHeaderAdd) != null);
		home.findViewById(R.id.repHeaderAdd).performClick();
		RepEditActivity edit = launch(nextStarted(RepEditActivity.class));
		// A new report starts on the first template, so the editor opens on the daily form.
		waitUntil("templates", () -> "日报".equals(text(edit, R.id.repEditTemple)));
		edit.findViewById(R.id.repEditTemple).performClick();
		Intent toPick = nextStarted(RepTempleSelActivity.class);
		RepTempleSelActivity pick = launch(toPick);
		ViewGroup templates = (ViewGroup) pick.findViewById(R.id.repTemplesVg);
		assertEquals(2, templates.getChildCount());
		assertEquals("周报", text(templates.getChildAt(1), R.id.repTempleName));
		templates.getChildAt(1).performClick();
		waitUntil("picked", pick::isFinishing);
		// The picker's own result code and intent are forwarded, and the editor rebuilds its form
		// for the chosen template.
		shadowOf(edit).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		waitUntil("weekly form", () -> "周报".equals(text(edit, R.id.repEditTemple)) && edit.findViewById(R.id.repEditComVal) != null);
		// The component label switches to the weekly template's field, which shows the form was
		// rebuilt.
		assertEquals("本周工作", text(edit, R.id.repEditComLbl));
		((TextView) edit.findViewById(R.id.repEditComVal)).setText("新的周报");
		edit.findViewById(R.id.repEditSave).performClick();
		waitUntil("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// the newest draft comes first; deleting it asks first and removes it on the server too
		home.findViewById(R.id.rptHomeMyDraftBtn).performClick();
		// The new draft must raise the count by exactly one over the baseline.
		waitUntil("drafts with the new one", () -> "草稿箱".equals(text(home, R.id.repHeaderTitle)) && rows(home) == before + 1);
		// Row 0 is the newest draft, and repItemAct is its delete action.
		row(home, 0).findViewById(R.id.repItemAct).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.rep_askIfDeleteDraft), text(confirm.getWindow().getDecorView(), R.id.uiConfirmContent));
		confirm.findViewById(R.id.uiConfirmOk).performClick();
		// The row disappears as soon as the dialog is confirmed, without waiting for the server.
		assertEquals(before, rows(home));
		// the app sends the delete without waiting for it: the list is loaded again only once the server has done it
		final long[] onServer = { -1 };
		// Each poll starts a new asynchronous load and reads the count set by an earlier reply.
		// onServer starts at -1, so the wait cannot pass before any reply has come.
		waitUntil("draft deleted on the server", () -> {
			RepModel.getInstance().loadDraftReport(0L, 100, new HcAsyncTaskPostExe<RepModel.LoadDraftReportRet>() {
				@Override
				protected void ok(RepModel.LoadDraftReportRet ret) {
					onServer[0] = ret.count;
				}
			});
			return onServer[0] == before;
		});
		((ViewGroup) home.findViewById(R.id.rptHomeMyRpts)).getChildAt(0).performClick();
		waitUntil("my daily reports", () -> "日报".equals(text(home, R.id.repHeaderTitle)));
		home.findViewById(R.id.rptHomeMyDraftBtn).performClick();
		waitUntil("drafts reloaded", () -> "草稿箱".equals(text(home, R.id.repHeaderTitle)) && rows(home) >= 0
				&& rows(home) == before);
	}

	@Test
	public void managerSeesWhoReportedAndRemindsTheOthers() throws Exception {
		HomeActivity home = openReportHome();
		((ViewGroup) home.findViewById(R.id.rptHomeMyAuth)).getChildAt(0).performClick();
		// One-element arrays hold the views found inside the lambda, because a lambda can only
		// capture effectively final locals.
		final ViewPager[] pager = new ViewPager[1];
		final ListView[] list = new ListView[1];
		waitUntil("this period's page", () -> {
			pager[0] = (ViewPager) home.findViewById(R.id.repMyAuthPv);
			// Each page is looked up by a tag equal to its position, so
			// findViewWithTag(currentItem) returns the page being shown.
			View page = pager[0] == null ? null : pager[0].findViewWithTag(pager[0].getCurrentItem());
			list[0] = page == null ? null : ((PullToRefreshListView) page.findViewById(R.id.repMyAuthPullList)).getRefreshableView();
			return list[0] != null && list[0].getAdapter() != null;
		});
		ListView lv = list[0];
		// Without the header and footer there are 3 rows: a hint row and two people.
		assertEquals(3, lv.getAdapter().getCount() - 2);
		// Adapter index 1 is the first row after the header, and it is the count of people who
		// have not reported.
		assertEquals("1人未汇报", text(lv.getAdapter().getView(1, null, lv), R.id.repListItemHint));
		assertEquals("Bob Li", text(lv.getAdapter().getView(2, null, lv), R.id.repItemName));
		View alice = lv.getAdapter().getView(3, null, lv);
		assertEquals("Alice Wang", text(alice, R.id.repItemName));
		assertEquals("未汇报", text(alice, R.id.repItemTime));
		// The action button on a row that has not reported sends a reminder, which is confirmed by
		// a toast.
		alice.findViewById(R.id.repItemAct).performClick();
		waitUntil("reminded", () -> "已发送提醒".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sendingTheOnlyDraftEmptiesTheDraftList() throws Exception {
		HomeActivity home = openReportHome();
		home.findViewById(R.id.rptHomeMyDraftBtn).performClick();
		waitUntil("drafts", () -> "草稿箱".equals(text(home, R.id.repHeaderTitle)) && rows(home) == 1);
		row(home, 0).performClick();
		RepEditActivity edit = launch(nextStarted(RepEditActivity.class));
		waitUntil("draft in the editor", () -> edit.findViewById(R.id.repEditComVal) != null);
		edit.findViewById(R.id.repEditSend).performClick();
		waitUntil("sent", edit::isFinishing);
		// After sending, the home list reloads with no drafts, so rows becomes 0 rather than -1.
		waitUntil("no drafts left", () -> rows(home) == 0);
	}
}
