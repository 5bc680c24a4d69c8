package com.zentevio.mobile.wb;


import android.widget.EditText;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.edit.oa.OaApprovalEditActivity;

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
}
