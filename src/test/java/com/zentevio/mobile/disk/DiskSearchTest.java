/*
 * Drives the disk's search screen and checks its results. The private search helper logs in, opens
 * the disk, taps the search box to start the search screen, types the key and fires the keyboard's
 * search action. Each test then polls that screen's list fragment.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.activity.GcdSearchActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import org.junit.Test;

/** Search from the disk's search box finds files in any folder of mine by name. */
public class DiskSearchTest extends DiskTestSupport {

	@Test
	public void searchFindsAFileInASubfolder() {
		GcdSearchActivity search = search("plan");
		waitUntil("search results", () -> {
			GcdFileListFrag found = find(search.getSupportFragmentManager());
			return found != null && names(found).contains("plan.txt");
		});
		// Beyond containing plan.txt, the result must be exactly that one name.
		assertEquals("[plan.txt]", names(find(search.getSupportFragmentManager())).toString());
	}

	@Test
	public void aSearchWithoutHitsShowsTheNoResultView() {
		GcdSearchActivity search = search("no such file");
		waitUntil("the no-result view", () -> {
			GcdFileListFrag found = find(search.getSupportFragmentManager());
			// found must exist before its view is read; the wait ends only when the no-result view
			// is visible.
			return found != null && found.getView().findViewById(R.id.gcd2FileListFragTVNoResult).getVisibility() == View.VISIBLE;
		});
	}

	/** Searches the disk from its search box for the given key. */
	private GcdSearchActivity search(String key) {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag mine = openDisk(main);
		mine.getParentFragment().getView().findViewById(R.id.gcd2SearchEdit).performClick();
		GcdSearchActivity search = launch(nextStarted(GcdSearchActivity.class));
		EditText box = (EditText) search.findViewById(R.id.gcd2SearchBarEdit);
		box.setText(key);
		// Sends the search action as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return search;
	}
}
