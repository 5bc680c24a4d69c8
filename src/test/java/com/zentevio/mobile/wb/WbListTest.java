package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;

import org.junit.Test;
import org.robolectric.Shadows;

public class WbListTest extends WbTestSupport {

	@Test
	public void workbenchTabListsTheInbox() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ListView list = openWorkbench(main);
		System.out.println("titles " + titles(list));
		assertTrue(titles(list).contains("Weekly report"));
		assertTrue(titles(list).contains("Travel request"));
	}

	/** A mail the user sent shows its text under its title on Sent. */
	@Test
	public void aSentRowShowsTheMailsText() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openWorkbench(main);
		ListView list = openFolder(main, R.id.wbGrpItemSent, "Lunch");
		waitUntil("the row", () -> row(list, "Lunch") != null);
		assertEquals("Lunch at noon?", ((TextView) row(list, "Lunch").findViewById(R.id.wbDataListSubTitle)).getText().toString());
	}

	/** A Sent row bound again (as a refresh of the list binds it) before the names it asked for come shows each name once. */
	@Test
	public void aSentRowBoundTwiceShowsEachNameOnce() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openWorkbench(main);
		openFolder(main, R.id.wbGrpItemSent, "Lunch");
		WriteMailActivity write = writeMail(main);
		addRecipient(write, R.id.wbWriteMailTo, "eli@harbour.zz", "eli@harbour.zz");
		addRecipient(write, R.id.wbWriteMailTo, "dana@orchard.zz", "dana@orchard.zz");
		((EditText) write.findViewById(R.id.wbWriteMailSubject)).setText("Fair stand");
		write.findViewById(R.id.wbWriteMailSendBtn).performClick();
		// the Sent list shows again once the mail is sent: a task at a time until its row is laid out, so that none of
		// the names the row asked for has come yet
		for (long end = System.currentTimeMillis() + 60000; row(list(main), "Fair stand") == null;) {
			assertTrue("timed out waiting for the row", System.currentTimeMillis() < end);
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		ListView list = list(main);
		View row = row(list, "Fair stand");
		// bound again before they come, as the list binds its rows again on a refresh
		list.getAdapter().getView(titles(list).indexOf("Fair stand"), row, list);
		TextView senders = (TextView) row.findViewById(R.id.wbDataListItemSenders);
		long settled = System.currentTimeMillis() + 1000;
		waitUntil("both names", () -> senders.getText().toString().contains(",") && System.currentTimeMillis() > settled);
		assertEquals("dana@orchard.zz,eli@harbour.zz", senders.getText().toString());
	}
}
