/*
 * Robolectric tests that drive the contact screens as Alice and judge the outcome by the stub
 * server's JSON data rather than by what is on screen. Each box test logs in, walks the contact
 * tree to a card page, opens the box chooser, changes the ticks and confirms. The server handles
 * requests while the test runs, so each step is followed by a waitUntil poll instead of a direct
 * check. The static helpers boxNamed, inBox and aliceCardOf search the server's contact arrays.
 * One test instead sends the department picker a message and reads the result intent it sets.
 */
package com.zentevio.mobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.activity.local.BoxSelActivity;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.contact.activity.local.DeptListActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.stubs.server.StubServer;

import java.io.Serializable;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** From a friend's card page, a new box is made and the card is put in it. */
public class ContactBoxTest extends AppTestSupport {

	/**
	 * Sets the navShowed3_0 flag in osSetting before each test. commit rather than apply writes it
	 * synchronously, so the flag is stored before the test logs in.
	 */
	@Before
	public void guideSeen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("osSetting", Context.MODE_PRIVATE).edit()
				.putBoolean("navShowed3_0", true).commit();
	}

	/** Read under the server's lock: its handlers add to these arrays while the test polls them. */
	static Long boxNamed(String name) {
		// Returns the id of the first box with this name, or null when there is none, which the
		// wait conditions poll on.
		synchronized (StubServer.get().data()) {
			for (JsonElement e : StubServer.get().data().getAsJsonObject("contact").getAsJsonArray("boxes")) {
				if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
					return e.getAsJsonObject().get("id").getAsLong();
				}
			}
			return null;
		}
	}

	/**
	 * True only when one boxCards entry pairs this box with this card. A card in several boxes has
	 * several entries, so one card can be found in two boxes at once.
	 */
	static boolean inBox(long boxId, long cardId) {
		synchronized (StubServer.get().data()) {
			for (JsonElement e : StubServer.get().data().getAsJsonObject("contact").getAsJsonArray("boxCards")) {
				JsonObject bc = e.getAsJsonObject();
				if (bc.get("boxId").getAsLong() == boxId && bc.get("cardId").getAsLong() == cardId) {
					return true;
				}
			}
			return false;
		}
	}

	/** Alice opens Carol Zhao's card from her Friends box and its box choice. */
	BoxSelActivity carolsBoxChoice() {
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		main.findViewById(R.id.osFooterContact).performClick();
		// The contact tab loads its tree asynchronously, so this waits for the list and the
		// Friends row before anything is clicked.
		waitUntil("boxes", () -> ContactTabTest.treeList(main) != null
				&& ContactTabTest.rows(ContactTabTest.treeList(main)).contains("Friends"));
		ListView lv = ContactTabTest.treeList(main);
		// Builds the row afresh from the adapter and clicks it, which runs the row's own click
		// handling.
		lv.getAdapter().getView(ContactTabTest.indexOf(lv, "Friends"), null, lv).performClick();
		waitUntil("friends", () -> ContactTabTest.rows(ContactTabTest.treeList(main)).contains("Carol Zhao"));
		lv = ContactTabTest.treeList(main);
		lv.getAdapter().getView(ContactTabTest.indexOf(lv, "Carol Zhao"), null, lv).performClick();
		final CardInfoActivity card = launch(nextStarted(CardInfoActivity.class));
		// The box label is waited on because clicking it before it is shown would not open the
		// chooser.
		waitUntil("box label", () -> card.findViewById(R.id.contact_add_box).getVisibility() == View.VISIBLE);
		card.findViewById(R.id.contact_add_box).performClick();

		return launch(nextStarted(BoxSelActivity.class));
	}

	/** Makes a box "Golf" in the box choice, confirms it and waits until the card is in it. */
	static void newGolfBoxAndConfirm(BoxSelActivity sel) {
		sel.findViewById(R.id.l_contact_box_btnnew).performClick();
		// The latest dialog is the name prompt the new-box button has just opened.
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.ItemTitle)).setText("Golf");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the server to store Golf, then for the list to reload. Confirming against the
		// old rows would miss the new box.
		waitUntil("box saved", () -> boxNamed("Golf") != null);
		waitUntil("list reloaded", () -> ((ListView) sel.findViewById(R.id.ListView)).getAdapter().getCount() >= 4);
		sel.findViewById(R.id.btncfm).performClick();
		// 502 is Carol's card and 601 her Friends box, as the asserts that follow show. Golf's id
		// is looked up again here because it is only known once saved.
		waitUntil("card in the new box", () -> inBox(boxNamed("Golf"), 502));
	}

	@Test
	public void newBoxHoldsTheCard() {
		final BoxSelActivity sel = carolsBoxChoice();
		waitUntil("box rows", () -> sel.findViewById(R.id.l_contact_box_btnnew) != null);
		newGolfBoxAndConfirm(sel);
		// A new box adds the card without moving it, so Friends still holds card 502.
		assertTrue("its old box keeps it", inBox(601, 502));
	}

	/** Alice's card of the user, if she holds one. */
	static Long aliceCardOf(long userId) {
		synchronized (StubServer.get().data()) {
			for (JsonElement e : StubServer.get().data().getAsJsonObject("contact").getAsJsonArray("cards")) {
				JsonObject card = e.getAsJsonObject();
				// 1001 is Alice as the card's owner. The has("userId") check comes first because
				// cards without a userId are skipped rather than read.
				if (card.get("ownerId").getAsLong() == 1001 && card.has("userId") && card.get("userId").getAsLong() == userId) {
					return card.get("id").getAsLong();
				}
			}
			return null;
		}
	}

	/** A staff member Alice holds no card of: the tree opens the page by user id, and the box picker sends that id. */
	@Test
	public void staffMemberWithoutACardGoesIntoABox() {
		synchronized (StubServer.get().data()) {
			JsonArray cards = StubServer.get().data().getAsJsonObject("contact").getAsJsonArray("cards");
			// Drops the seed's first card under the lock so that Alice holds no card of Bob and
			// his page must open by user id.
			cards.remove(cards.get(0));
		}
		assertNull("the seed's first card is Alice's of Bob", aliceCardOf(1002));
		final OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		main.findViewById(R.id.osFooterContact).performClick();
		waitUntil("company", () -> ContactTabTest.treeList(main) != null
				&& ContactTabTest.rows(ContactTabTest.treeList(main)).contains("Zentevio Test Co"));
		ContactTabTest.open(main, "Zentevio Test Co", "Engineering");
		ContactTabTest.open(main, "Engineering", "Bob Li");
		ListView lv = ContactTabTest.treeList(main);
		lv.getAdapter().getView(ContactTabTest.indexOf(lv, "Bob Li"), null, lv).performClick();
		final CardInfoActivity card = launch(nextStarted(CardInfoActivity.class));
		waitUntil("box icon", () -> card.findViewById(R.id.contact_page_ico_exchange_box) != null
				&& card.findViewById(R.id.contact_page_ico_exchange_box).hasOnClickListeners());
		card.findViewById(R.id.contact_page_ico_exchange_box).performClick();

		final BoxSelActivity sel = launch(nextStarted(BoxSelActivity.class));
		final ListView boxes = (ListView) sel.findViewById(R.id.ListView);
		waitUntil("box rows", () -> boxes.getAdapter() != null && boxes.getAdapter().getCount() >= 3);
		// The last adapter row is not scanned. Only the rows before it are read as box rows with
		// an ItemTitle.
		for (int i = 0; i < boxes.getAdapter().getCount() - 1; i++) {
			View row = boxes.getAdapter().getView(i, null, boxes);
			if ("Partners".equals(((TextView) row.findViewById(R.id.ItemTitle)).getText().toString())) {
				row.performClick();
			}
		}
		sel.findViewById(R.id.btncfm).performClick();
		// Confirming creates the card. The wait first needs the card to exist, then needs it in
		// box 602, the Partners box ticked above.
		waitUntil("Bob's card in the box", () -> aliceCardOf(1002) != null && inBox(602, aliceCardOf(1002)));
	}

	/** The department picker as the workflow form opens it (by name, with "selected" and "mode"), handing back the ticked ids. */
	@Test
	public void departmentPickerHandsBackTheTickedDepartment() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		Intent in = new Intent();
		// An empty "selected" list means the picker starts with nothing ticked.
		in.putExtra("selected", (Serializable) Collections.emptyList());
		in.putExtra("mode", "select");
		IGcontext.ProcParam p = new IGcontext.ProcParam(DeptListActivity.class.getName(), in, null, null);
		p.requestCode = 911;
		main.gapiSendMsgToProc(p);
		final DeptListActivity depts = launch(nextStarted(DeptListActivity.class));
		final ListView lv = (ListView) depts.findViewById(R.id.code_list);
		waitUntil("departments", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if ("Engineering".equals(((TextView) row.findViewById(R.id.tvText)).getText().toString())) {
				((CheckBox) row.findViewById(R.id.chbSelect)).performClick();
			}
		}
		depts.findViewById(R.id.contact_select_confirm).performClick();
		// Collections.singleton equals any Set holding just 12L, so this checks that the result is
		// a set of only Engineering's id, 12.
		assertEquals(Collections.singleton(12L), shadowOf(depts).getResultIntent().getSerializableExtra("selected"));
	}

	/** A box unticked before a new box is made stays unticked when the list reloads, so confirming takes the card out. */
	@Test
	public void boxUntickedBeforeANewBoxIsMadeLetsTheCardGo() {
		final BoxSelActivity sel = carolsBoxChoice();
		final ListView boxes = (ListView) sel.findViewById(R.id.ListView);
		waitUntil("box rows", () -> sel.findViewById(R.id.l_contact_box_btnnew) != null);
		for (int i = 0; i < boxes.getAdapter().getCount() - 1; i++) {
			View row = boxes.getAdapter().getView(i, null, boxes);
			// Friends starts ticked as Carol's current box, so clicking it unticks it before Golf
			// is made.
			if ("Friends".equals(((TextView) row.findViewById(R.id.ItemTitle)).getText().toString())) {
				row.performClick();
			}
		}
		newGolfBoxAndConfirm(sel);
		// The reload kept Friends unticked, so confirming removed card 502 from box 601.
		assertFalse("the unticked box lets it go", inBox(601, 502));
	}
}
