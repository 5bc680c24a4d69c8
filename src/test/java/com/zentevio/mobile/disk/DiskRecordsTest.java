/*
 * Opens a file's record page from its folder row and checks the listed messages, including when
 * the file was deleted elsewhere first. row builds a row view from the adapter at the name's
 * position in the names list, and messages collects each record row's message text. The second
 * test deletes plan.txt through a separate session with the same login after the folder is listed,
 * so the row is still there to tap.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.activity.GcdFileRecordActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A file's records: opened from its row in a folder, they list its versions and the comments on it. */
public class DiskRecordsTest extends DiskTestSupport {

	static View row(GcdFileListFrag list, String name) {
		ListView rows = (ListView) list.getView().findViewById(R.id.gcd2FileListFragListView);
		// The name must be listed: indexOf gives -1 otherwise and the adapter is asked for that
		// position.
		int i = names(list).indexOf(name);
		return list.getAdapter().getView(i, null, rows);
	}

	static List<String> messages(GcdFileRecordActivity records) {
		List<String> out = new ArrayList<String>();
		ListView list = (ListView) records.findViewById(R.id.gcd2FileRecordListFragListView);
		// An empty list comes back until the records list and its adapter exist, so callers can
		// poll the size.
		ListAdapter a = list == null ? null : list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			TextView m = (TextView) a.getView(i, null, list).findViewById(R.id.fileRecordListItemMessage);
			out.add(m.getText().toString());
		}
		return out;
	}

	@Test
	public void aFilesRecordsListItsVersionAndComments() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag mine = openDisk(main);
		row(mine, "Documents").performClick();
		waitUntil("the folder's files", () -> fileList(main) != null && names(fileList(main)).contains("plan.txt"));
		row(fileList(main), "plan.txt").findViewById(R.id.gcd2ListItemFileRecord).performClick();
		GcdFileRecordActivity records = launch(nextStarted(GcdFileRecordActivity.class));
		// Two records are expected for plan.txt, one of them the comment checked next.
		waitUntil("the records", () -> messages(records).size() == 2);
		assertTrue(messages(records).contains("Looks good."));
	}

	/** plan.txt is deleted from another of Alice's devices after its folder listed it: its records page stops
	 * loading, and a comment typed there stays unsent. */
	@Test
	public void recordsOfAFileDeletedMeanwhileStopLoading() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag mine = openDisk(main);
		row(mine, "Documents").performClick();
		waitUntil("the folder's files", () -> fileList(main) != null && names(fileList(main)).contains("plan.txt"));
		// The folder was listed before this call, so the row below still exists although the file
		// is being deleted.
		new OtherUser(ALICE, ALICE_PSD).post("/gcd/fileshare/deleteFilesAction.json", "fids", "5003");
		row(fileList(main), "plan.txt").findViewById(R.id.gcd2ListItemFileRecord).performClick();
		GcdFileRecordActivity records = launch(nextStarted(GcdFileRecordActivity.class));
		// Waits for the latest dialog, the loading alert, to close before typing.
		waitUntil("the loading alert closes", () -> !ShadowDialog.getLatestDialog().isShowing());
		TextView edit = (TextView) records.findViewById(R.id.company_net_disk_message_edit);
		edit.setText("Still there?");
		records.findViewById(R.id.company_net_disk_message_publish).performClick();
		// The typed text staying in the box is what shows the comment was not sent.
		assertEquals("Still there?", edit.getText().toString());
	}
}
