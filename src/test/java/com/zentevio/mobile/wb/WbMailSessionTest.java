/*
 * Moves a two-mail conversation to the trash and then deletes it for good, using the same helper
 * on both folders. A delete from the inbox needs no confirmation, while a delete from the trash
 * needs one. The server's folder titles decide each step.
 */
package com.zentevio.mobile.wb;

import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.session.WbMailSessionActivity;

import org.junit.Test;

/** Mail conversations: the mails of a conversation go to the trash, and from there are deleted for good. */
public class WbMailSessionTest extends WbTestSupport {

	/** Opens the conversation, ticks both its mails and presses Delete. */
	static WbMailSessionActivity deleteBothMails(ListView list, String title) {
		tap(list, title);
		WbMailSessionActivity session = launch(nextStarted(WbMailSessionActivity.class));
		ListView mails = (ListView) session.findViewById(R.id.wbMailSessionList);
		waitUntil("the conversation's mails", () -> session.gapiGetConcurrentInitHelper().isAllReady()
				&& mails.getAdapter().getCount() == 2);
		// A long press starts selection with the first mail checked, and a plain click then adds
		// the second.
		mails.getAdapter().getView(0, null, mails).performLongClick();
		mails.getAdapter().getView(1, null, mails).performClick();
		// The Delete button is found in the footer by its text, not by an id.
		withText(session.findViewById(R.id.wbMailSessionFooterPan), session.getString(R.string.wb_btns_delete))
				.performClick();
		return session;
	}

	@Test
	public void aConversationGoesToTheTrashAndIsDeletedFromThere() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deleteBothMails(openWorkbench(main), "Re: Budget plan");
		waitUntil("the conversation in the trash", () -> serverTitles("trash").contains("Re: Budget plan"));
		assertFalse(serverTitles("inbox").contains("Re: Budget plan"));

		WbMailSessionActivity trashed = deleteBothMails(openFolder(main, R.id.wbGrpItemTrash, "Re: Budget plan"),
				"Re: Budget plan");
		// Only the delete from the trash asks for confirmation, which makes the removal permanent.
		choose(trashed, R.string.common_btns_confirm);
		waitUntil("the conversation gone", () -> !serverTitles("trash").contains("Re: Budget plan"));
	}
}
