/*
 * Covers the two disk screens that choose a destination folder. The selector is reached from the
 * move button over ticked files or from the local picker's destination button. enter opens a
 * folder in it and waits for a new list fragment showing that folder, and the selector's move
 * button sends the choice back. localRow reads the local picker's list of java.io.File items so a
 * file on the memory card can be ticked before uploading.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.ListView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.activity.GcdSelectorActivity;
import com.zentevio.mobile.gcd2.activity.LocalSelectorActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The disk's pickers: the folder selector moves ticked files, and the local picker uploads to the folder chosen in it. */
public class DiskPickersTest extends DiskTestSupport {

	/** Opens the named folder row of the selector's list and waits for its listing. */
	static void enter(GcdSelectorActivity sel, String name) {
		// Held so the wait can require a different fragment; the folder tap replaces the list
		// rather than refilling it.
		GcdFileListFrag list = find(sel.getSupportFragmentManager());
		DiskRecordsTest.row(list, name).performClick();
		waitUntil("the folder " + name, () -> {
			GcdFileListFrag in = find(sel.getSupportFragmentManager());
			// Matches the folder by name alone, so any folder of that name would end the wait.
			return in != list && in.getCurrentFolder() != null && name.equals(in.getCurrentFolder().getName());
		});
	}

	/** The row of the named file in the local picker's list, or null while it is not listed. */
	static android.view.View localRow(LocalSelectorActivity local, String name) {
		ListView rows = (ListView) local.findViewById(R.id.gcd2LocalSelectorListFragListView);
		// Null checks on the list and adapter let the wait poll before the picker has built its
		// listing.
		for (int i = 0; rows != null && rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			// Items are cast to java.io.File, so each entry of this adapter must be a local file.
			if (((java.io.File) rows.getAdapter().getItem(i)).getName().equals(name)) {
				return rows.getAdapter().getView(i, null, rows);
			}
		}
		return null;
	}

	@Test
	public void moveModeMovesTheTickedFileIntoTheChosenFolder() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag mine = openDisk(main);
		// The file must be ticked in edit mode before the move button is pressed.
		DiskListsTest.tick(main, mine, "notes.txt");
		mine.getParentFragment().getView().findViewById(R.id.gcd2BtnMove).performClick();
		GcdSelectorActivity sel = launch(nextStarted(GcdSelectorActivity.class));
		waitUntil("the selector's folders", () -> find(sel.getSupportFragmentManager()) != null
				&& names(find(sel.getSupportFragmentManager())).contains("Documents"));
		enter(sel, "Documents");
		// In the selector the move button confirms the folder just entered, Documents.
		sel.findViewById(R.id.gcd2SelectorFooterBtnMove).performClick();
		waitUntil("the file to leave my root", () -> !names(mine).contains("notes.txt"));

		DiskRecordsTest.row(mine, "Documents").performClick();
		waitUntil("the file in Documents", () -> names(fileList(main)).contains("notes.txt"));
	}

	@Test
	public void localPickerUploadsToTheFolderChosenInTheSelector() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		deliverStartedServices();
		network(true);
		// The storage must read as mounted and minutes.txt must exist at the external storage root
		// before the picker lists that card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		java.nio.file.Files.write(new java.io.File(Environment.getExternalStorageDirectory(), "minutes.txt").toPath(),
				"minutes of the meeting".getBytes("UTF-8"));
		GcdFileListFrag mine = openDisk(main);
		mine.getParentFragment().getView().findViewById(R.id.gcd2ComponentSearchBarUpload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gcd2BtnUploadAll).performClick();
		LocalSelectorActivity local = launch(nextStarted(LocalSelectorActivity.class));
		// Switches the picker to the memory card tab, where the file written above is listed.
		local.findViewById(R.id.gcd2LocalSelectorHeaderRBSdCardExt).performClick();
		waitUntil("the memory card's files", () -> localRow(local, "minutes.txt") != null);
		localRow(local, "minutes.txt").performClick();

		local.findViewById(R.id.gcd2LocalSelectorFooterBtnDestination).performClick();
		GcdSelectorActivity sel = launch(nextStarted(GcdSelectorActivity.class));
		waitUntil("the selector's folders", () -> find(sel.getSupportFragmentManager()) != null
				&& names(find(sel.getSupportFragmentManager())).contains("Documents"));
		enter(sel, "Documents");
		sel.findViewById(R.id.gcd2SelectorFooterBtnMove).performClick();
		android.widget.TextView to = (android.widget.TextView) local.findViewById(R.id.gcd2LocalSelectorFooterBtnDestination);
		// The destination text has a leading space before the folder name, and the exact match
		// includes it.
		waitUntil("the chosen folder back in the picker", () -> to.getText().toString().equals(" Documents"));
		// Taken before confirming; the test then reads its first entry as this upload.
		List<JSONObject> done = UploadQueueTest.uploads(main);
		local.findViewById(R.id.gcd2LocalSelectorFooterBtnConfirm).performClick();
		waitUntil("the upload", () -> UploadQueueTest.has(done, "minutes.txt"));
		// The upload must carry pid 5002, and the file must then show inside Documents.
		assertEquals(5002L, done.get(0).getLong("pid"));

		DiskRecordsTest.row(mine, "Documents").performClick();
		waitUntil("the uploaded file in Documents", () -> names(fileList(main)).contains("minutes.txt"));
	}
}
