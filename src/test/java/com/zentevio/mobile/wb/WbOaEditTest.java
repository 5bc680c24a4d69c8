/*
 * Drives the four OA editors (approval, vote, task and activity) end to end through the UI. Each
 * test logs in, opens the workbench tab, picks an entry from its compose menu, fills the form, and
 * then either submits it or saves it as a draft. Results are checked on the server, by polling
 * serverTitles on the sent and drafts folders, and through the same model singletons the app uses
 * for records and attachments. Every click that starts an activity is followed by
 * launch(nextStarted(...)). Every asynchronous result is awaited with waitUntil before the next
 * step reads it, because form and list contents arrive after the click that asks for them.
 */
package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.disk.DiskTestSupport;
import com.zentevio.mobile.gcd2.activity.LocalSelectorActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.edit.oa.OaActivityEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaApprovalEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaTaskEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaVoteEditActivity;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.oa.OaAttachmentVo;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.oa.WbOaModel;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** OA editors, opened from the workbench tab's compose menu. */
public class WbOaEditTest extends WbTestSupport {

	/** An approval sent with a local file keeps it; the file is saved to the disk from the approval's page. */
	@Test
	public void anApprovalSentWithALocalFileKeepsTheAttachment() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openWorkbench(main);
		compose(main, R.string.wb_btns_sendApproval);
		// The compose choice starts the editor, and nextStarted returns that intent for launch, so
		// this call has to come after compose.
		OaApprovalEditActivity edit = launch(nextStarted(OaApprovalEditActivity.class));
		// The form's parts load asynchronously, so fields are filled only once the helper reports
		// all of them ready.
		waitUntil("the form", () -> edit.gapiGetConcurrentInitHelper().isAllReady());
		((EditText) edit.findViewById(R.id.wbEditOaApprovalName)).setText("New monitor");
		addRecipient(edit, R.id.wbEditOaToUsers, "bob@zentevio.zz", "Bob Li");

		// The local file is written with known text in the app's files directory, so the bytes
		// saved to the disk at the end can be compared with it.
		File quote = new File(edit.getFilesDir(), "quote.txt");
		FileUtils.writeStringToFile(quote, "monitor 27in, 189 EUR", "UTF-8");
		edit.findViewById(R.id.wbUploadAddBtn).performClick();
		// The add button opens a dialog, and its local-upload choice starts the file picker.
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadLocal).performClick();
		LocalSelectorActivity picker = launch(nextStarted(LocalSelectorActivity.class));
		// The selection is built by hand as JSON with the name, extension, size in bytes and
		// absolute path of the file written above.
		JSONObject file = new JSONObject().put("name", "quote.txt").put("ext", "txt").put("size", quote.length())
				.put("fullPath", quote.getAbsolutePath());
		// The picker's init message body is answered with a "select" call carrying the files
		// array, in place of a user choosing in the picker.
		picker.gapiExeJsonFunc(picker.gapiGetInitMessageBody(), "select", new JSONObject().put("files", new JSONArray().put(file)));
		ViewGroup pane = (ViewGroup) edit.findViewById(R.id.wbUploadFilePane);
		// The upload pane gets one row per file, and the test submits only once that single row's
		// progress reads 100%, so the file is uploaded when the approval goes out.
		waitUntil("the file uploaded", () -> pane.getChildCount() == 1
				&& "100%".equals(((TextView) pane.getChildAt(0).findViewById(R.id.wbUploadProcess)).getText().toString()));
		edit.findViewById(R.id.wbEditOaSubmitBtn).performClick();
		// Submitting completes asynchronously, so the server's Sent folder is polled until the
		// title appears.
		waitUntil("the approval in Sent", () -> serverTitles("sent").contains("New monitor"));

		// A one-element array lets the anonymous callback hand the record out, since inner classes
		// can only capture effectively final locals.
		final WbRecord[] sent = new WbRecord[1];
		// Fetches up to 20 sent records from offset 0; the loop overwrites sent[0], so the last
		// record titled "New monitor" is kept.
		WbDataModel.getInstance().dataFilter("sent", null, null, 0, 20,
				new WbMailHcAsyncTaskPostExe<WbDataModel.DataFilterRet>() {
					@Override
					protected void ok2(WbDataModel.DataFilterRet ret) {
						for (WbRecord r : ret.getWbRecords()) {
							if ("New monitor".equals(r.getMaintitle())) {
								sent[0] = r;
							}
						}
					}
				});
		waitUntil("the sent approval", () -> sent[0] != null);
		final List<?>[] atts = new List<?>[1];
		// Attachments are requested by the record's object id, parsed to a long, together with its
		// type.
		WbOaModel.getInstance().oaAttachmentGet(Long.parseLong(sent[0].getObjId()), sent[0].getType(),
				new HcAsyncTaskPostExe<List<OaAttachmentVo>>() {
					@Override
					protected void ok(List<OaAttachmentVo> data) {
						atts[0] = data;
					}
				});
		waitUntil("its attachments", () -> atts[0] != null);
		// There must be exactly one attachment, with the file's name and its byte length as a
		// string: the quote text has 21 ASCII characters, so the size reads "21".
		assertEquals(1, atts[0].size());
		OaAttachmentVo att = (OaAttachmentVo) atts[0].get(0);
		assertEquals("quote.txt", att.getFileName());
		assertEquals(String.valueOf(quote.length()), att.getFileSize());

		// The same approval is reopened from the Sent folder, and tapping its row starts the
		// detail page.
		tap(openFolder(main, R.id.wbGrpItemSent, "New monitor"), "New monitor");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		// The && chain checks the root fragment, then its view, then its parts, in that order, so
		// no later call runs on a null before the attachment's text is searched.
		waitUntil("the attachment on the page", () -> detail.getCurRootFrag() != null
				&& detail.getCurRootFrag().getView() != null && detail.getCurRootFrag().getConcurrentInitHelper().isAllReady()
				&& withText(detail.getCurRootFrag().getView(), "quote.txt") != null);
		((View) withText(detail.getCurRootFrag().getView(), "quote.txt").getParent()).performClick();
		// The download page's to-disk button saves the file, and inRoot reads it back from the
		// disk root, where its bytes must equal the text written at the start.
		launch(nextStarted(FileDownloadActivity.class)).findViewById(R.id.commonToGcdBtn).performClick();
		assertEquals("monitor 27in, 189 EUR", new String(DiskTestSupport.inRoot("quote.txt"), "UTF-8"));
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
		// Cancelling a filled form shows a dialog, and choosing save-draft keeps the vote in
		// Drafts instead of sending it.
		edit.findViewById(R.id.wbEditOaCancelBtn).performClick();
		choose(edit, R.string.wb_btns_editSaveDraft);

		// The draft opens in the same editor type, and its recipient loads asynchronously, so the
		// test waits for it before reading the title.
		tap(openFolder(main, R.id.wbGrpItemDarft, "Picnic day"), "Picnic day");
		OaVoteEditActivity draft = launch(nextStarted(OaVoteEditActivity.class));
		waitUntil("the draft's recipient", () -> withText(draft.findViewById(R.id.wbEditOaToUsers), "Bob Li") != null);
		assertEquals("Picnic day", ((EditText) draft.findViewById(R.id.wbEditOaVoteName)).getText().toString());
		// Submitting from the draft must move it: it has to appear in Sent and be gone from
		// Drafts.
		draft.findViewById(R.id.wbEditOaSubmitBtn).performClick();
		waitUntil("the vote in Sent", () -> serverTitles("sent").contains("Picnic day"));
		assertFalse(serverTitles("drafts").contains("Picnic day"));
	}

	@Test
	public void aTaskWrittenFromTheTabIsSentAndOpensFromSent() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openWorkbench(main);
		compose(main, R.string.wb_btns_sendTask);
		OaTaskEditActivity edit = launch(nextStarted(OaTaskEditActivity.class));
		waitUntil("the form", () -> edit.gapiGetConcurrentInitHelper().isAllReady());
		((EditText) edit.findViewById(R.id.wbEditOaTaskName)).setText("Print the flyers");
		addRecipient(edit, R.id.wbEditOaToUsers, "bob@zentevio.zz", "Bob Li");
		edit.findViewById(R.id.wbEditOaSubmitBtn).performClick();
		// The task goes straight to Sent without a draft step.
		waitUntil("the task in Sent", () -> serverTitles("sent").contains("Print the flyers"));

		tap(openFolder(main, R.id.wbGrpItemSent, "Print the flyers"), "Print the flyers");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		waitUntil("the task's page", () -> detail.getCurRootFrag() != null
				&& detail.getCurRootFrag().getConcurrentInitHelper().isAllReady());
		// The detail page's title view must show the task's name once all its parts are ready.
		assertEquals("Print the flyers", ((TextView) detail.findViewById(R.id.wbDetailOaTitle)).getText().toString());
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
		// The activity editor uses the same cancel and save-draft dialog as the vote editor.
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
