/*
 * Opens the search page from the workbench list's search pane, types a keyword and sends the
 * keyboard's search action. It then waits for results and expects exactly one record, titled
 * "Offer for the fair".
 */
package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.list.WbDataListFrag;
import com.zentevio.mobile.wb2.search.WbSearchActivity;

import org.junit.Test;

/** Workbench search: a keyword typed on the search page finds the records whose text has it. */
public class WbSearchTest extends WbTestSupport {

	@Test
	public void aKeywordFindsTheMatchingRecords() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		openWorkbench(main);
		main.getFrag(WbDataListFrag.class).getView().findViewById(R.id.wbDataListSearchPane).performClick();
		WbSearchActivity search = launch(nextStarted(WbSearchActivity.class));
		waitUntil("the search page", () -> search.gapiGetConcurrentInitHelper().isAllReady());
		EditText box = (EditText) search.findViewById(R.id.wbSearchEdit);
		box.setText("offer");
		// The search action is sent as the keyboard's search key would send it, after the text has
		// been set.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) search.findViewById(R.id.wbSearchList);
		waitUntil("results", () -> titles(found).size() > 0);
		// The titles' toString form means exactly one match is expected.
		assertEquals("[Offer for the fair]", titles(found).toString());
	}
}
