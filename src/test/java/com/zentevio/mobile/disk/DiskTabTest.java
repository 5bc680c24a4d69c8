/*
 * Checks the disk tab after login. The file list must hold the Documents folder. The header's
 * cancel button stays hidden until the edit button puts the list in edit mode, and it hides again
 * once pressing it ends edit mode.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import org.junit.Test;

public class DiskTabTest extends DiskTestSupport {

	@Test
	public void diskTabListsMyFiles() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag list = openDisk(main);
		// The names are printed so that a failing assertion can be read against what the list
		// held.
		System.out.println("names " + names(list));
		assertTrue(names(list).contains("Documents"));
	}

	@Test
	public void headerCancelShowsOnlyInEditModeAndEndsIt() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag list = openDisk(main);
		View header = list.getParentFragment().getView();
		View cancel = header.findViewById(R.id.gcd2ComponentHeaderBtnCancel);
		assertEquals(View.GONE, cancel.getVisibility());
		header.findViewById(R.id.gcd2ComponentHeaderBtnEdit).performClick();
		waitUntil("edit mode", () -> list.isInEditMode());
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		waitUntil("edit mode to end", () -> !list.isInEditMode());
		assertEquals(View.GONE, cancel.getVisibility());
	}
}
