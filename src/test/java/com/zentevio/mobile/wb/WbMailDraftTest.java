/*
 * Writes a mail to a colleague and closes the editor, choosing to save it as a draft. The draft is
 * reopened from the Drafts folder and sent. Success is checked on the server, where the title
 * appears in the sent folder and no longer in drafts.
 */
package com.zentevio.mobile.wb;

import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;

import org.junit.Test;

/** Mail drafts: a mail to a colleague saved as draft opens again from Drafts and is sent. */
public class WbMailDraftTest extends WbTestSupport {

	@Test
	public void aDraftToAColleagueIsSentFromDrafts() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		WriteMailActivity write = writeMail(main);
		// The recipient's address is both the search text and the entry picked, so the To field
		// holds one chip with that text.
		addRecipient(write, R.id.wbWriteMailTo, "bob@zentevio.zz", "bob@zentevio.zz");
		((EditText) write.findViewById(R.id.wbWriteMailSubject)).setText("Meeting notes");
		((EditText) write.findViewById(R.id.wbWriteMailEdit)).setText("Notes of today's meeting.");
		write.findViewById(R.id.wbWriteMailClose).performClick();
		// Closing a filled editor asks what to do, and choosing the save-draft option stores the
		// mail on the server.
		choose(write, R.string.wb_btns_editSaveDraft);

		tap(openFolder(main, R.id.wbGrpItemDarft, "Meeting notes"), "Meeting notes");
		WriteMailActivity draft = launch(nextStarted(WriteMailActivity.class));
		// The wait needs both the recipient chip and the subject, so the draft is fully reloaded
		// before it is sent.
		waitUntil("the draft with its recipient", () -> draft.findViewById(R.id.wbWriteMailTo) != null
				&& withText(draft.findViewById(R.id.wbWriteMailTo), "bob@zentevio.zz") != null
				&& "Meeting notes".equals(((EditText) draft.findViewById(R.id.wbWriteMailSubject)).getText().toString()));
		draft.findViewById(R.id.wbWriteMailSendBtn).performClick();
		waitUntil("the mail in Sent", () -> serverTitles("sent").contains("Meeting notes"));
		assertFalse(serverTitles("drafts").contains("Meeting notes"));
	}
}
