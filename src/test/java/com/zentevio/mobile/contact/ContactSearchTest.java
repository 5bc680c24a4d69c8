/*
 * Opens the search screen twice from the contacts tab's search bar. Its edit field starts a local
 * search that filters the loaded contacts as text changes. Its button starts a server search that
 * runs on the keyboard's search action. shown reads the result titles, giving an empty list while
 * the list is missing, hidden or has no adapter.
 */
package com.zentevio.mobile.contact;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.activity.local.ContactSearchActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Searching contacts from the contacts tab: locally by pinyin initials or name, on the server by account. */
public class ContactSearchTest extends AppTestSupport {

	@Before
	public void guideSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("osSetting", Context.MODE_PRIVATE).edit()
				.putBoolean("navShowed3_0", true).commit();
	}

	static List<String> shown(ContactSearchActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.ListView);
		List<String> ret = new ArrayList<String>();
		// A hidden list counts as no results, so waits and assertions never read rows that are not
		// on screen.
		if (lv == null || lv.getVisibility() != View.VISIBLE || lv.getAdapter() == null) {
			return ret;
		}
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ret.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ItemTitle)).getText().toString());
		}
		return ret;
	}

	@Test
	public void findsLocalContactsByPinyinOrNameAndAnAccountOnTheServer() {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		main.findViewById(R.id.osFooterContact).performClick();
		waitUntil("tree", () -> ContactTabTest.treeList(main) != null);
		// The search bar is found as the parent of the tree's list view.
		View searchBar = (View) ContactTabTest.treeList(main).getParent();

		searchBar.findViewById(R.id.contact_search_fix_edit).performClick();
		final ContactSearchActivity local = launch(nextStarted(ContactSearchActivity.class));
		// Waits for contacts to load first, since filtering before then would match against
		// nothing.
		waitUntil("contacts loaded", () -> shown(local).contains("David Xu"));
		EditText et = (EditText) local.findViewById(R.id.contact_search_local_edit);
		// "dx" matches a two-word name by its initials; the assertion right after setText relies
		// on the filter running at once.
		et.setText("dx");
		assertEquals("pinyin initials", Arrays.asList("David Xu"), shown(local));
		// A mixed-case fragment spanning both words of a name still matches, so matching ignores
		// case.
		et.setText("ICE W");
		assertEquals("name, any case", Arrays.asList("Alice Wang"), shown(local));

		searchBar.findViewById(R.id.contact_search_fix_btn).performClick();
		final ContactSearchActivity server = launch(nextStarted(ContactSearchActivity.class));
		EditText account = (EditText) server.findViewById(R.id.contact_search_server_edit);
		account.setText("carol@zentevio.test");
		// The server query runs on the search editor action, not on text changes, so this call is
		// what sends it.
		account.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("found on the server", () -> shown(server).contains("Carol Zhao"));
	}
}
