/*
 * Drives the disk's list screens as the logged-in test user and checks what each list holds after
 * making, recycling, restoring and sharing files. The helper pick switches lists through the menu
 * opened from the header title and returns the fragment that replaces the current one. named finds
 * a listed File by exact name, and tick turns on edit mode and selects one row. Each test logs in,
 * opens the disk and chains these helpers, waiting after each tap because lists reload after it.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.activity.GcdMenuActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The disk's lists: folders, a new folder, the recycle bin (move there, restore), what others share to me, the company disk. */
public class DiskListsTest extends DiskTestSupport {

	/** Opens the disk menu from the header title and picks its row. */
	static GcdFileListFrag pick(OsMainActivity main, int row) {
		// Kept so the wait below can tell the replacement fragment from the one already shown;
		// without it the old list would pass the check at once.
		GcdFileListFrag before = fileList(main);
		before.getParentFragment().getView().findViewById(R.id.gcd2ComponentHeaderTitle).performClick();
		GcdMenuActivity menu = launch(nextStarted(GcdMenuActivity.class));
		ListView rows = (ListView) menu.findViewById(R.id.gcd2MenuListView);
		// The row view is built from the adapter at the given position and clicked, so the caller
		// picks a list purely by its position in the menu.
		rows.getAdapter().getView(row, null, rows).performClick();
		waitUntil("the picked list", () -> fileList(main) != null && fileList(main) != before);
		return fileList(main);
	}

	static File named(GcdFileListFrag list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Only File items count, and the match is exact; the first hit wins and null means the
			// name is not listed.
			if (o instanceof File && name.equals(((File) o).getName())) {
				return (File) o;
			}
		}
		return null;
	}

	/** Turns on edit mode from the header and ticks the named row. */
	static void tick(OsMainActivity main, GcdFileListFrag list, String name) {
		list.getParentFragment().getView().findViewById(R.id.gcd2ComponentHeaderBtnEdit).performClick();
		waitUntil("edit mode", () -> list.isInEditMode());
		ListView rows = (ListView) list.getView().findViewById(R.id.gcd2FileListFragListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares by identity with the File that named returns, so only that one object's row
			// is clicked even if other items share its name.
			if (list.getAdapter().getItem(i) == named(list, name)) {
				list.getAdapter().getView(i, null, rows).performClick();
			}
		}
		// Done only once the fragment reports the file among its selected files.
		waitUntil("the ticked row", () -> list.getSelectedFiles().contains(named(list, name)));
	}

	@Test
	public void aNewFolderGoesToTheRecycleBinAndComesBack() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag mine = openDisk(main);
		mine.doNewFolder();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.gcd2NewFolderName)).setText("Old drafts");
		dialog.findViewById(R.id.gcd2Confirm).performClick();
		waitUntil("the new folder", () -> names(mine).contains("Old drafts"));

		tick(main, mine, "Old drafts");
		// The recycle button sits on the parent screen, not in the list fragment, so it is found
		// through getParentFragment.
		mine.getParentFragment().getView().findViewById(R.id.gcd2BtnRecycle).performClick();
		waitUntil("the folder to leave my files", () -> !names(mine).contains("Old drafts"));

		// Menu row 3 is the list this test waits on as the recycle bin; the folder must show up
		// there after leaving my files.
		GcdFileListFrag recycle = pick(main, 3);
		waitUntil("the recycle bin", () -> names(recycle).contains("Old drafts"));
		tick(main, recycle, "Old drafts");
		recycle.getParentFragment().getView().findViewById(R.id.gcd2RecycleBtnRestore).performClick();
		waitUntil("the folder to leave the bin", () -> !names(recycle).contains("Old drafts"));

		// Menu row 0 leads back to my files, and the list is reloaded before waiting for the
		// restored folder there.
		GcdFileListFrag back = pick(main, 0);
		back.reloadData();
		waitUntil("the folder back in my files", () -> names(back).contains("Old drafts"));
	}

	@Test
	public void sharedToMeListsTheFilesOthersShared() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openDisk(main);
		GcdFileListFrag shared = pick(main, 2);
		waitUntil("shared files", () -> names(shared).contains("design.txt"));
		// Waiting on one shared file first lets the listing load before the second is asserted.
		assertTrue(names(shared).contains("budget.csv"));
	}

	@Test
	public void companyDiskListsTheCabinetsAndMakesFoldersInOneNotAtItsRoot() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openDisk(main);
		GcdFileListFrag company = pick(main, 4);
		waitUntil("the cabinets", () -> names(company).contains("Company Docs"));
		View screen = company.getParentFragment().getView();
		// At the company disk's root the search bar is hidden; it and the edit button must show
		// only once a cabinet is opened.
		assertFalse(screen.findViewById(R.id.gcd2ComponentSearchBar).isShown());
		View cabinet = DiskRecordsTest.row(company, "Company Docs");
		TextView leaders = (TextView) cabinet.findViewById(R.id.gcd2ListItemText);
		// The cabinet row's leader text is polled rather than read once, since it must appear
		// before the row is opened.
		waitUntil("the cabinet's leader", () -> leaders.getText().toString().contains("Alice Wang"));
		cabinet.performClick();
		// The opened cabinet replaces the company fragment, so the wait needs both a new fragment
		// and its handbook.txt entry.
		waitUntil("the cabinet's files", () -> fileList(main) != company && names(fileList(main)).contains("handbook.txt"));
		assertTrue(screen.findViewById(R.id.gcd2ComponentSearchBar).isShown());
		assertTrue(screen.findViewById(R.id.gcd2ComponentHeaderBtnEdit).isShown());

		// The wait checks the dialog has the name field, so an older dialog without the form is
		// not taken for it.
		screen.findViewById(R.id.gcd2ComponentSearchBarFolder).performClick();
		waitUntil("the new folder form", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.gcd2NewFolderName) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.gcd2NewFolderName)).setText("Policies");
		dialog.findViewById(R.id.gcd2Confirm).performClick();
		// fileList is read afresh here, so the folder must appear in the cabinet's list, not at
		// the company root.
		waitUntil("the new folder in the cabinet", () -> names(fileList(main)).contains("Policies"));
	}
}
