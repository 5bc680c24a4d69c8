package com.zentevio.mobile.wb;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zentevio.mobile.home.activity.local.OsMainActivity;

import org.junit.Test;

public class WbListTest extends WbTestSupport {

	@Test
	public void workbenchTabListsTheInbox() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ListView list = openWorkbench(main);
		System.out.println("titles " + titles(list));
		assertTrue(titles(list).contains("Weekly report"));
		assertTrue(titles(list).contains("Travel request"));
	}
}
