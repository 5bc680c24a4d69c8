/*
 * Drives the disk's share flows through the UI: a file is ticked in the file list, and the Share
 * button opens an options dialog. From there the file is shared to a contact, unshared, or sent as
 * an outer link through a mail draft. shareOptions, titles and waitForToast are reused steps, and
 * shareToBob chains them into one read share that the success toast confirms. The tests then check
 * my shares, the cancel row in the options dialog, the message-centre row that another user's
 * share produces, and that the mailed link downloads the file's exact text.
 */
package com.zentevio.mobile.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.components.share.GcdShareMainFrag;
import com.zentevio.mobile.gcd2.util.BreakPointUploadAndDownloadUtil;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.msgcenter.MsgCenterTest;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.msgcenter.adapter.MsgCenterListAdapter;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a file: to a user (listed in my shares until unshared; a share to the user comes as a message that opens
 * the files shared with her) and by an outer link that downloads it.
 */
public class DiskSharingTest extends DiskTestSupport {

	/** Ticks the named file and presses Share, waiting for the share options. */
	static Dialog shareOptions(OsMainActivity main, GcdFileListFrag list, String name) {
		// The dialog that was latest before the click is kept so the wait below can tell the new
		// options dialog from an older one.
		Dialog before = ShadowDialog.getLatestDialog();
		DiskListsTest.tick(main, list, name);
		list.getParentFragment().getView().findViewById(R.id.gcd2BtnShare).performClick();
		// Both checks are needed: a different dialog may appear first, so the options are
		// recognised by the share-by-disk button inside them.
		waitUntil("the share options", () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.gcd2BtnShareByGcd) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Gives the title of every row the contact picker's adapter builds, in adapter order.
	 */
	static java.util.List<String> titles(ContactListActivity picker) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		ListView lv = (ListView) picker.findViewById(R.id.ListView);
		// The adapter null check sits in the loop condition, so a list that is not filled yet
		// gives an empty result instead of throwing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh through getView with no recycled view, so the title read is
			// what the adapter makes for that position.
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ItemTitle)).getText().toString());
		}
		return out;
	}

	/**
	 * Only the latest toast is compared, and it must match the text exactly.
	 */
	static void waitForToast(String text) {
		waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Shares the named file to Bob for reading, through the share options and the contact picker. */
	static void shareToBob(OsMainActivity main, GcdFileListFrag list, String name) {
		// The first dialog picks sharing on the disk; the permission choice is then read from the
		// dialog that is latest after that click.
		shareOptions(main, list, name).findViewById(R.id.gcd2BtnShareByGcd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gcd2BtnShareByGcdWithRead).performClick();
		// Choosing read permission starts the contact picker, which is launched here so its views
		// exist.
		ContactListActivity picker = launch(nextStarted(ContactListActivity.class));
		// The null check comes first because titles casts the list view, and the && stops it being
		// called before the picker's layout holds the list.
		waitUntil("the contacts", () -> picker.findViewById(R.id.ListView) != null
				&& titles(picker).contains("Bob Li"));
		ListView lv = (ListView) picker.findViewById(R.id.ListView);
		// The recipient's row is clicked at the index its title has in the adapter; the wait above
		// ensures indexOf is not -1 here.
		lv.getAdapter().getView(titles(picker).indexOf("Bob Li"), null, lv).performClick();
		picker.findViewById(R.id.contact_select_confirm).performClick();
		((ViewGroup) picker.findViewById(android.R.id.content)).removeAllViews();
		// The share counts as done only when the success toast shows, so callers can go on to read
		// my shares.
		waitForToast(main.getString(R.string.gcd2_fileList_share_succeed));
	}

	@Test
	public void aFileSharedToAUserIsInMySharesUntilUnshared() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag mine = openDisk(main);
		shareToBob(main, mine, "notes.txt");

		// The list picked with index 1 is used as my shares, and the wait covers it loading after
		// the share.
		GcdFileListFrag shares = DiskListsTest.pick(main, 1);
		waitUntil("my shares", () -> names(shares).contains("notes.txt"));
		DiskListsTest.tick(main, shares, "notes.txt");
		// Unsharing acts on the ticked row through the my-shares header button; the toast marks
		// the call as finished before the list is checked.
		shares.getParentFragment().getView().findViewById(R.id.gcd2MyShareBtnUnShare).performClick();
		waitForToast(main.getString(R.string.gcd2_fileList_cancelled_share));
		// Only notes.txt was shared in this test, so the list is expected to be empty once it is
		// unshared.
		assertTrue(names(shares).isEmpty());
	}

	/** A row of my shares names whom the file is shared with. */
	@Test
	public void mySharesRowNamesTheRecipient() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		shareToBob(main, openDisk(main), "notes.txt");
		GcdFileListFrag shares = DiskListsTest.pick(main, 1);
		waitUntil("my shares", () -> names(shares).contains("notes.txt"));
		// The text view is read again on each check because the recipient's name can fill in after
		// the row first appears.
		TextView text = (TextView) DiskRecordsTest.row(shares, "notes.txt").findViewById(R.id.gcd2ListItemText);
		waitUntil("the recipient", () -> text.getText().toString().contains("Bob Li"));
	}

	/** Cancelling the disk share from a shared file's options ends it: the next options offer no cancelling. */
	@Test
	public void cancellingTheDiskShareEndsIt() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag mine = openDisk(main);
		shareToBob(main, mine, "notes.txt");
		View cancel = shareOptions(main, mine, "notes.txt").findViewById(R.id.gcd2BtnCancelShareByGcd);
		// The assertion reads the visibility of the cancel button's parent container, not of the
		// button itself.
		assertEquals(View.VISIBLE, ((View) cancel.getParent()).getVisibility());
		cancel.performClick();
		waitForToast(main.getString(R.string.gcd2_fileList_cancelled_disk_share));
		// Fresh options are opened after cancelling so they reflect the ended share, and the same
		// container must now be GONE.
		cancel = shareOptions(main, mine, "notes.txt").findViewById(R.id.gcd2BtnCancelShareByGcd);
		assertEquals(View.GONE, ((View) cancel.getParent()).getVisibility());
	}

	/** Bob shares a file with Alice: her message-centre row for it opens the disk tab on the files shared with her. */
	@Test
	public void aShareFromBobsMessageOpensTheSharedFiles() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// The message centre's view must exist before push is connected and the share arrives.
		waitUntil("list loaded", () -> main.getFrag(MsgCenterMainFrag.class).getView() != null);
		// 1001 is also the userIds value of the share posted next.
		connectPush(main, 1001);
		// Another user's session posts the share straight to the server, for fid 5102 with
		// shareType 1, instead of going through the UI.
		new OtherUser("bob@zentevio.test", "secret2").post("/gcd/fileshare/shareFilesToUsersAction.json", "fids",
				"5102", "userIds", "1001", "shareType", "1");
		waitUntil("the share's row", () -> MsgCenterTest.appMsg(main, "gcd") != null);
		MsgCenterListAdapter adapter = MsgCenterTest.adapterOf(main);
		// The row is built at the message's index in the adapter's list, using a throwaway
		// FrameLayout as parent, and is clicked as a user would click it.
		adapter.getView(adapter.getCenterMsgs().indexOf(MsgCenterTest.appMsg(main, "gcd")), null, new FrameLayout(main)).performClick();
		// Success needs the visible file list to sit under the share main fragment and to contain
		// the shared file, not merely to be any file list.
		waitUntil("the files shared with Alice", () -> fileList(main) != null
				&& fileList(main).getParentFragment() instanceof GcdShareMainFrag && names(fileList(main)).contains("budget.csv"));
		// The footer's disk radio button being checked shows that the tab switched as well.
		assertTrue(((RadioButton) main.findViewById(R.id.osFooterGcd)).isChecked());
	}

	@Test
	public void anOuterLinkSentByMailDownloadsTheFile() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		GcdFileListFrag mine = openDisk(main);
		shareOptions(main, mine, "notes.txt").findViewById(R.id.gcd2BtnShareByOuterLink).performClick();
		// The chooser is an AlertDialog whose list lives in its window, so the wait checks both
		// that the dialog exists and that its window holds the list.
		waitUntil("the share apps", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog
				.getLatestAlertDialog().getWindow().findViewById(R.id.gcd2OuterLinkShareChooserList) != null);
		ViewGroup apps = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().getWindow()
				.findViewById(R.id.gcd2OuterLinkShareChooserList);
		// Every chooser child is scanned, and the one whose name equals the literal is clicked; if
		// none matches, nothing is clicked.
		for (int i = 0; i < apps.getChildCount(); i++) {
			View app = apps.getChildAt(i);
			if ("一信".equals(((TextView) app.findViewById(R.id.gcd2OuterLinkShareChooserItemName)).getText().toString())) {
				app.performClick();
			}
		}
		Intent mail = nextStarted(WriteMailActivity.class);
		// The mail draft carries a JSON message body in the intent, and the plain text of its
		// mailSendVo holds the link.
		String text = new org.json.JSONObject(mail.getStringExtra("ipc.messageBody")).getJSONObject("mailSendVo")
				.getString("plainText");
		Matcher m = Pattern.compile("(http\\S*outerLink=\\w+)").matcher(text);
		assertTrue(m.find());
		java.io.File got = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "outer-link");
		// The link is fetched in one pass with the same break-point utility into the cache
		// directory, and it must give the file's exact text.
		BreakPointUploadAndDownloadUtil.breakPointDownloadAllOneTime(m.group(1), got.getPath(), 1);
		assertEquals("Remember the milk.\n", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));
	}
}
