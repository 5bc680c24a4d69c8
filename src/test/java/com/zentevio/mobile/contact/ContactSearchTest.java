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

/** Searching contacts: locally by name, pinyin initials or whole pinyin; on the server by account. */
public class ContactSearchTest extends AppTestSupport {

	@Before
	public void guideSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("osSetting", Context.MODE_PRIVATE).edit()
				.putBoolean("navShowed3_0", true).commit();
	}

	static ContactSearchActivity openSearch(int button) {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		main.findViewById(R.id.osFooterContact).performClick();
		waitUntil("tree", () -> ContactTabTest.treeList(main) != null);
		((View) ContactTabTest.treeList(main).getParent()).findViewById(button).performClick();
		return launch(nextStarted(ContactSearchActivity.class));
	}

	static List<String> shown(ContactSearchActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.ListView);
		List<String> ret = new ArrayList<String>();
		if (lv.getVisibility() != View.VISIBLE || lv.getAdapter() == null) {
			return ret;
		}
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ret.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ItemTitle)).getText().toString());
		}
		return ret;
	}

	@Test
	public void localSearchMatchesNameInitialsAndWholePinyin() {
		final ContactSearchActivity search = openSearch(R.id.contact_search_fix_edit);
		waitUntil("contacts loaded", () -> shown(search).contains("David Xu"));
		EditText et = (EditText) search.findViewById(R.id.contact_search_local_edit);
		et.setText("dx");
		assertEquals(Arrays.asList("David Xu"), shown(search));
		et.setText("olzh");
		assertEquals("whole pinyin across syllables", Arrays.asList("Carol Zhao"), shown(search));
		et.setText("ICE W");
		assertEquals("name, any case", Arrays.asList("Alice Wang"), shown(search));
		et.setText("qq");
		assertEquals(View.VISIBLE, search.findViewById(R.id.emptyList).getVisibility());
	}

	@Test
	public void serverSearchFindsAnAccountOrNothing() {
		final ContactSearchActivity search = openSearch(R.id.contact_search_fix_btn);
		EditText et = (EditText) search.findViewById(R.id.contact_search_server_edit);
		et.setText("carol@zentevio.test");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("found", () -> shown(search).contains("Carol Zhao"));
		et.setText("nobody@zentevio.test");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("nothing", () -> search.findViewById(R.id.emptyList).getVisibility() == View.VISIBLE);
	}
}
