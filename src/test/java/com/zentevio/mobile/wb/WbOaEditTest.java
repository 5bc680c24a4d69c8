package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.edit.oa.OaActivityEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaApprovalEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaTaskEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaVoteEditActivity;

import org.junit.Test;

/** OA editors, opened from the workbench tab's compose menu. */
public class WbOaEditTest extends WbTestSupport {

	@Test
	public void anApprovalWrittenFromTheTabIsSent() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openWorkbench(main);
		compose(main, R.string.wb_btns_sendApproval);
		OaApprovalEditActivity edit = launch(nextStarted(OaApprovalEditActivity.class));
		waitUntil("the form", () -> edit.gapiGetConcurrentInitHelper().isAllReady());
		((EditText) edit.findViewById(R.id.wbEditOaApprovalName)).setText("Buy a printer");
		addRecipient(edit, R.id.wbEditOaToUsers, "bob@zentevio.zz", "Bob Li");
		edit.findViewById(R.id.wbEditOaSubmitBtn).performClick();
		waitUntil("the approval in Sent", () -> serverTitles("sent").contains("Buy a printer"));
	}

	@Test
	public void aVoteSavedAsDraftIsSentFromDrafts() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openWorkbench(main);
		compose(main, R.string.wb_btns_sendVote);
		OaVoteEditActivity edit = launch(nextStarted(OaVoteEditActivity.class));
		waitUntil("the form", () -> edit.gapiGetConcurrentInitHelper().isAllReady());
		((EditText) edit.findViewById(R.id.wbEditOaVoteName)).setText("Picnic day");
		((EditText) edit.findViewById(R.id.wbEditOaOptionsA).findViewById(R.id.wbEditOaOptionsVal)).setText("Saturday");
		((EditText) edit.findViewById(R.id.wbEditOaOptionsB).findViewById(R.id.wbEditOaOptionsVal)).setText("Sunday");
		addRecipient(edit, R.id.wbEditOaToUsers, "bob@zentevio.zz", "Bob Li");
		edit.findViewById(R.id.wbEditOaCancelBtn).performClick();
		choose(edit, R.string.wb_btns_editSaveDraft);

		tap(openFolder(main, R.id.wbGrpItemDarft, "Picnic day"), "Picnic day");
		OaVoteEditActivity draft = launch(nextStarted(OaVoteEditActivity.class));
		waitUntil("the draft's recipient", () -> withText(draft.findViewById(R.id.wbEditOaToUsers), "Bob Li") != null);
		assertEquals("Picnic day", ((EditText) draft.findViewById(R.id.wbEditOaVoteName)).getText().toString());
		draft.findViewById(R.id.wbEditOaSubmitBtn).performClick();
		waitUntil("the vote in Sent", () -> serverTitles("sent").contains("Picnic day"));
		assertFalse(serverTitles("drafts").contains("Picnic day"));
	}

	@Test
	public void aTaskWrittenFromTheTabIsSent() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openWorkbench(main);
		compose(main, R.string.wb_btns_sendTask);
		OaTaskEditActivity edit = launch(nextStarted(OaTaskEditActivity.class));
		waitUntil("the form", () -> edit.gapiGetConcurrentInitHelper().isAllReady());
		((EditText) edit.findViewById(R.id.wbEditOaTaskName)).setText("Print the flyers");
		addRecipient(edit, R.id.wbEditOaToUsers, "bob@zentevio.zz", "Bob Li");
		edit.findViewById(R.id.wbEditOaSubmitBtn).performClick();
		waitUntil("the task in Sent", () -> serverTitles("sent").contains("Print the flyers"));
	}

	@Test
	public void anActivitySavedAsDraftIsSentFromDrafts() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openWorkbench(main);
		compose(main, R.string.wb_btns_sendActivity);
		OaActivityEditActivity edit = launch(nextStarted(OaActivityEditActivity.class));
		waitUntil("the form", () -> edit.gapiGetConcurrentInitHelper().isAllReady());
		((EditText) edit.findViewById(R.id.wbEditOaActivityName)).setText("Spring outing");
		addRecipient(edit, R.id.wbEditOaToUsers, "bob@zentevio.zz", "Bob Li");
		edit.findViewById(R.id.wbEditOaCancelBtn).performClick();
		choose(edit, R.string.wb_btns_editSaveDraft);

		tap(openFolder(main, R.id.wbGrpItemDarft, "Spring outing"), "Spring outing");
		OaActivityEditActivity draft = launch(nextStarted(OaActivityEditActivity.class));
		waitUntil("the draft's recipient", () -> withText(draft.findViewById(R.id.wbEditOaToUsers), "Bob Li") != null);
		assertEquals("Spring outing", ((EditText) draft.findViewById(R.id.wbEditOaActivityName)).getText().toString());
		draft.findViewById(R.id.wbEditOaSubmitBtn).performClick();
		waitUntil("the activity in Sent", () -> serverTitles("sent").contains("Spring outing"));
		assertFalse(serverTitles("drafts").contains("Spring outing"));
	}
}
