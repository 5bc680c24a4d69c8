package com.zentevio.mobile.disk;

import static org.junit.Assert.assertTrue;

import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import org.junit.Test;

public class DiskTabTest extends DiskTestSupport {

	@Test
	public void diskTabListsMyFiles() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag list = openDisk(main);
		System.out.println("names " + names(list));
		assertTrue(names(list).contains("Documents"));
	}
}
