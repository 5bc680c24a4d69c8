/*
 * Drives the contacts tab of the main activity: treeList finds the tree fragment's list by tag,
 * rows reads each row's label, and tests click rows by label and wait for the next level. One test
 * walks from the company through a department and a staff member to the card page, then uses its
 * chat and mail actions. The other switches the tab, through the pattern page, to a flat list of
 * all cards.
 */
package com.zentevio.mobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.contact.activity.local.ContactListFrag;
import com.zentevio.mobile.contact.componenets.ContactMainFrag;
import com.zentevio.mobile.contact.componenets.ContactTreeFrag;
import com.zentevio.mobile.contact.componenets.ShowPatternActivity;
import com.zentevio.mobile.contact.componenets.ShowPatternListFrag;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The contacts tab: the company and the user's boxes, walking down to a staff member's card page, its chat and its mail. */
public class ContactTabTest extends AppTestSupport {

	static List<String> rows(ListView lv) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView title = (TextView) row.findViewById(R.id.contact_list_item_title);
			TextView name = (TextView) row.findViewById(R.id.contact_list_name);
			// A row shows either its title or, when the title is hidden, its name; rows reports
			// whichever one is visible.
			ret.add(title.getVisibility() == View.VISIBLE ? title.getText().toString() : name.getText().toString());
		}
		return ret;
	}

	static ListView treeList(OsMainActivity main) {
		ContactTreeFrag tree = (ContactTreeFrag) main.getSupportFragmentManager().findFragmentByTag(ContactTreeFrag.TAG);
		// Returns null until the tree fragment and its view exist, so callers can poll it inside
		// waitUntil.
		return tree == null || tree.getView() == null ? null : (ListView) tree.getView().findViewById(R.id.ListView);
	}

	static int indexOf(ListView lv, String text) {
		// Gives -1 when no row has that label, and getView with -1 then fails.
		return rows(lv).indexOf(text);
	}

	/** Clicks the tree row and waits for the level it opens to list the next row. */
	static void open(OsMainActivity main, String row, String next) {
		ListView lv = treeList(main);
		lv.getAdapter().getView(indexOf(lv, row), null, lv).performClick();
		// Re-reads the tree list on every poll, since the next level may replace the list view.
		waitUntil(next, () -> rows(treeList(main)).contains(next));
	}

	/** A returning user: the first-run guide was seen. */
	@Before
	public void guideSeen() {
		// Stores the guide flag with a synchronous commit, before login reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("osSetting", Context.MODE_PRIVATE).edit()
				.putBoolean("navShowed3_0", true).commit();
	}

	@Test
	public void treeWalksFromCompanyToAStaffCard() {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		main.findViewById(R.id.osFooterContact).performClick();
		// Waits until the list exists and the company row is loaded, since the boxes are checked
		// right after.
		waitUntil("company and boxes", () -> treeList(main) != null && rows(treeList(main)).contains("Zentevio Test Co"));
		List<String> roots = rows(treeList(main));
		assertTrue(roots.toString(), roots.contains("Friends") && roots.contains("Partners"));
		// Boxes of type 3 must not appear among the top-level rows.
		assertTrue("type-3 boxes stay hidden: " + roots, !roots.contains("Unsorted"));

		ListView lv = treeList(main);
		lv.getAdapter().getView(indexOf(lv, "Zentevio Test Co"), null, lv).performClick();
		waitUntil("departments", () -> rows(treeList(main)).contains("Engineering"));
		// Takes the list again after each level loads rather than reusing the old reference.
		lv = treeList(main);
		lv.getAdapter().getView(indexOf(lv, "Engineering"), null, lv).performClick();
		waitUntil("staff", () -> rows(treeList(main)).contains("Bob Li"));
		lv = treeList(main);
		lv.getAdapter().getView(indexOf(lv, "Bob Li"), null, lv).performClick();

		// Clicking a staff row starts the card page, which is taken from the started intents and
		// launched here.
		Intent card = nextStarted(CardInfoActivity.class);
		final CardInfoActivity page = launch(card);
		waitUntil("card page", () -> page.findViewById(R.id.contact_msg_page_top_name) != null
				&& "Bob Li".equals(((TextView) page.findViewById(R.id.contact_msg_page_top_name)).getText().toString()));
		assertEquals("Engineer Zentevio Test Co",
				((TextView) page.findViewById(R.id.contact_msg_page_top_pos)).getText().toString().trim());
		page.findViewById(R.id.ctSendMsgBtn).performClick();
		// Only checks that the chat screen was started; the card page stays the one under test.
		nextStarted(ImSessionActivity.class);

		// The mail rows fill in after the card details load, so the test waits for at least one
		// child.
		waitUntil("email row", () -> ((ViewGroup) page.findViewById(R.id.contact_extInfo_list_mail)) != null
				&& ((ViewGroup) page.findViewById(R.id.contact_extInfo_list_mail)).getChildCount() > 0);
		((ViewGroup) page.findViewById(R.id.contact_extInfo_list_mail)).getChildAt(0).performClick();
		// Tapping the mail row opens a dialog, whose send-mail button starts the mail writer;
		// getLatestDialog returns that just-shown dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.contact_sendMail).performClick();
		Intent mail = nextStarted(WriteMailActivity.class);
		// The address reaches the writer inside the "ipc.messageBody" extra.
		assertTrue(mail.getStringExtra("ipc.messageBody"), mail.getStringExtra("ipc.messageBody").contains("bob@zentevio.zz"));
	}

	/** The header's pattern page switches the tab from the tree to the list of all cards. */
	@Test
	public void patternPageSwitchesToAllCards() {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		main.findViewById(R.id.osFooterContact).performClick();
		waitUntil("tree", () -> treeList(main) != null);
		// The main fragment is tagged with its class's toString(), and its header title opens the
		// pattern page.
		main.getSupportFragmentManager().findFragmentByTag(ContactMainFrag.class.toString()).getView()
				.findViewById(R.id.compomentHeaderTitle).performClick();
		ShowPatternActivity pattern = launch(nextStarted(ShowPatternActivity.class));
		// The pattern fragment's root view is itself the ListView.
		ListView patterns = (ListView) pattern.getSupportFragmentManager().findFragmentByTag(ShowPatternListFrag.TAG).getView();
		// Picks the entry at position 1, which the assertion below expects to switch the tab to
		// all cards.
		patterns.performItemClick(null, 1, 1);
		final List<String> names = new ArrayList<String>();
		// Names are gathered in the poll that first finds rows, which then returns true, so no
		// later pass appends them again.
		waitUntil("all cards", () -> {
			ContactListFrag list = (ContactListFrag) main.getSupportFragmentManager().findFragmentByTag(ContactListFrag.TAG);
			ListView lv = list == null || list.getView() == null ? null : (ListView) list.getView().findViewById(R.id.ListView);
			for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ItemTitle)).getText().toString());
			}
			return !names.isEmpty();
		});
		// Expects the exact order of staff and friends; a person not connected to the user must be
		// absent.
		assertEquals("staff and friends (David Xu is not connected)", Arrays.asList("Alice Wang", "Bob Li", "Carol Zhao", "Wang Wu"), names);
	}
}
