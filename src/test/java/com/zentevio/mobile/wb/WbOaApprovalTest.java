/*
 * Approves an OA request on the workbench detail screen. A reply is sent from OaReplyActivity, and
 * the approval is agreed and approved. After each action the detail screen swaps in a new root
 * fragment, so pageReady runs again before any further tap. Server state is checked by polling
 * WbOaModel, and a refused empty reply is retried on the same form.
 */
package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.detail.WbDetailRootFragment;
import com.zentevio.mobile.wb2.detail.oa.OaApprovalDetailFrag;
import com.zentevio.mobile.wb2.detail.oa.OaReplyActivity;
import com.zentevio.mobile.wb2.detail.oa.OaReplyDetailActivity;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaApprovalStatus;
import com.zentevio.mobile.wb2.domain.oa.OaCommentInfo;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * OA approval: the approver replies to an approval and agrees to it on its page; the approval is passed, and the
 * reply, listed on the reloaded page, opens on its own page.
 */
public class WbOaApprovalTest extends WbTestSupport {

	static WbRecord record(WbDetailActivity detail) {
		// The record is read back from the Serializable "options" argument of the current root
		// fragment, which is an OaApprovalDetailFrag.
		return ((OaApprovalDetailFrag.Options) detail.getCurRootFrag().getArguments().getSerializable("options")).wbRecord;
	}

	/** Waits for the approval's page (its script's layout, its parts) to be ready for taps. */
	static void pageReady(WbDetailActivity detail) {
		// The content WebView and the agree radio must exist before the page itself is waited on.
		waitUntil("the approval's page", () -> detail.getCurRootFrag() != null
				&& detail.getCurRootFrag().getView() != null
				&& detail.getCurRootFrag().getView().findViewById(R.id.wbDetailOaContent) != null
				&& detail.getCurRootFrag().getView().findViewById(R.id.wbDetailOaRadioAgree) != null);
		// This calls the inherited WebView overload, not this method, so the call does not
		// recurse.
		pageReady((android.webkit.WebView) detail.getCurRootFrag().getView().findViewById(R.id.wbDetailOaContent));
		waitUntil("the page's parts", () -> detail.getCurRootFrag().getConcurrentInitHelper().isAllReady());
	}

	@Test
	public void anApprovalIsRepliedToAndPassed() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		tap(openWorkbench(main), "Travel request");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		pageReady(detail);
		WbRecord travel = record(detail);

		// The fragment is kept so that a new instance can be detected as the reload.
		WbDetailRootFragment before = detail.getCurRootFrag();
		detail.findViewById(R.id.wbDetailFooterReply).performClick();
		OaReplyActivity reply = launch(nextStarted(OaReplyActivity.class));
		waitUntil("the reply form", () -> reply.gapiGetConcurrentInitHelper().isAllReady());
		((EditText) reply.findViewById(R.id.wbDetailOaReplyText)).setText("Book the early train.");
		reply.findViewById(R.id.compomentHeaderRightBtn).performClick();
		waitUntilOneReply(travel);
		// the reply page calls the approval's page back, which reloads
		waitUntil("the page reloaded after the reply", () -> detail.getCurRootFrag() != before);
		pageReady(detail);

		detail.findViewById(R.id.wbDetailOaRadioAgree).performClick();
		View approve = detail.findViewById(R.id.wbDetailOaApproveBtn);
		// The approve button is enabled only once agree has been picked, so it is waited on rather
		// than clicked at once.
		waitUntil("the approve button", () -> approve.isEnabled());
		approve.performClick();
		final String[] status = new String[1];
		// Each poll starts a new status request and compares the status from an earlier reply.
		// status starts as null, so the wait cannot pass early.
		waitUntil("the approval passed", () -> {
			WbOaModel.getInstance().oaStatusGet(travel.getType(), travel.getWbDataId(), travel.getObjId(),
					new HcAsyncTaskPostExe<OaApprovalStatus>() {
						@Override
						protected void ok(OaApprovalStatus s) {
							status[0] = s.getOaStatus();
						}
					});
			return "审批通过".equals(status[0]);
		});

		// the page reloads after approving, now listing the reply
		waitUntil("the reloaded page", () -> detail.getCurRootFrag().getView() != null
				&& detail.getCurRootFrag().getView().findViewById(R.id.wbDetailOaRadioAgree) != null
				&& detail.getCurRootFrag().getView().findViewById(R.id.wbDetailOaApproveBtn) != approve);
		pageReady(detail);
		waitUntil("the listed reply", () -> {
			View item = withText(detail.getCurRootFrag().getView(), "Book the early train.");
			// The reply's row counts as ready only once its parent has a click listener.
			return item != null && ((View) item.getParent()).hasOnClickListeners();
		});
		((View) withText(detail.getCurRootFrag().getView(), "Book the early train.").getParent()).performClick();
		OaReplyDetailActivity replyPage = launch(nextStarted(OaReplyDetailActivity.class));
		waitUntil("the reply's page", () -> replyPage.gapiGetConcurrentInitHelper().isAllReady());
		assertEquals("Alice Wang", ((TextView) replyPage.findViewById(R.id.wbDetailOaFromUser)).getText().toString());
	}

	/** A reply sent empty is refused by the server; written and sent again on the same form, it is kept. */
	@Test
	public void aReplyRefusedOnceIsSentOnTheNextTap() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		tap(openWorkbench(main), "Travel request");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		pageReady(detail);
		WbRecord travel = record(detail);
		detail.findViewById(R.id.wbDetailFooterReply).performClick();
		OaReplyActivity reply = launch(nextStarted(OaReplyActivity.class));
		waitUntil("the reply form", () -> reply.gapiGetConcurrentInitHelper().isAllReady());
		reply.findViewById(R.id.compomentHeaderRightBtn).performClick();
		// The server's refusal arrives as a toast, and the form stays open for a second try.
		waitUntil("the empty reply refused", () -> ShadowToast.showedToast("empty reply"));

		((EditText) reply.findViewById(R.id.wbDetailOaReplyText)).setText("Book the early train.");
		reply.findViewById(R.id.compomentHeaderRightBtn).performClick();
		waitUntilOneReply(travel);
	}

	/** Waits until the server holds one reply to the record. */
	private static void waitUntilOneReply(WbRecord travel) {
		// The count is kept in an array so the callback can set it. Requiring exactly 1 also shows
		// the refused attempt was not kept.
		final int[] replies = new int[1];
		waitUntil("the reply kept", () -> {
			WbOaModel.getInstance().oaCommentGet(Long.parseLong(travel.getObjId()), travel.getType(),
					new HcAsyncTaskPostExe<List<OaCommentInfo>>() {
						@Override
						protected void ok(List<OaCommentInfo> data) {
							replies[0] = data.size();
						}
					});
			return replies[0] == 1;
		});
	}
}
