/*
 * Drives the mail composer through the UI against the stub server. The tests cover replying from a
 * mail's detail page, attaching a disk file that a second user then opens, picking a colleague
 * from the recipient suggestions, recovering when the email list failed at login, and sending to
 * an outside address. Results are checked on the server by polling the sent folder, or on screen
 * with waitUntil. The failed-list test swaps a route on the shared StubServer before logging in,
 * so that setup has to come first.
 */
package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.gcd2.activity.GcdSelectorActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;
import com.zentevio.stubs.server.StubServer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing mail: a colleague is picked from the suggestions typing offers; a reply written on the detail page of a partner's mail is sent with a "Re:" subject in its conversation; a disk file attached reaches the recipient. */
public class WbWriteMailTest extends WbTestSupport {

	@Test
	public void aReplyIsSentInTheConversationWithItsSubject() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		tap(openWorkbench(main), "Offer for the fair");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		waitUntil("the reply button", () -> detail.findViewById(R.id.wbDetailFooterReply) != null);
		// The mail body is a web page; pageReady signals it has laid out, and only then is the
		// reply button tapped.
		pageReady((android.webkit.WebView) detail.findViewById(R.id.wbMailDetailContent));
		detail.findViewById(R.id.wbDetailFooterReply).performClick();
		Dialog choices = ShadowDialog.getLatestDialog();
		// The reply button offers its choices in a dialog, and the re choice opens the composer.
		withText(choices.getWindow().getDecorView(), detail.getString(R.string.wb_btns_re)).performClick();
		WriteMailActivity write = launch(nextStarted(WriteMailActivity.class));
		waitUntil("the reply form with its sender", () -> write.findViewById(R.id.wbWriteMailSenderBlock) != null
				&& ((TextView) write.findViewById(R.id.wbWriteMailSenderBlock)).getText().toString().contains("@"));
		((EditText) write.findViewById(R.id.wbWriteMailEdit)).setText("Thanks, read it.");
		write.findViewById(R.id.wbWriteMailSendBtn).performClick();

		final List<WbRecord> sent = new ArrayList<WbRecord>();
		// Sent is fetched again on every poll, and records are matched on their subtitle, which
		// holds the typed body text.
		waitUntil("the reply in Sent", () -> {
			WbDataModel.getInstance().dataFilter("sent", null, null, 0, 20,
					new WbMailHcAsyncTaskPostExe<WbDataModel.DataFilterRet>() {
						@Override
						protected void ok2(WbDataModel.DataFilterRet ret) {
							for (WbRecord r : ret.getWbRecords()) {
								if ("Thanks, read it.".equals(r.getSubtitle())) {
									sent.add(r);
								}
							}
						}
					});
			return !sent.isEmpty();
		});
		// the reply has the answered mail's subject and stays in its conversation
		assertEquals("Re:Offer for the fair", sent.get(0).getMaintitle());
		assertEquals(2, sent.get(0).getNum());
	}

	/** A disk file attached to a mail reaches the recipient with its own bytes: Carol opens it from the mail. */
	@Test
	public void aDiskFileAttachedToAMailOpensForTheRecipientWithItsBytes() throws Exception {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		WriteMailActivity write = writeMail(main);
		// An address with no known member shows as a card with the address itself, so the text
		// awaited is the address.
		addRecipient(write, R.id.wbWriteMailTo, "carol@zentevio.zz", "carol@zentevio.zz");
		((EditText) write.findViewById(R.id.wbWriteMailSubject)).setText("Shopping list");
		write.findViewById(R.id.wbUploadAddBtn).performClick();
		// The add dialog's disk choice starts the disk picker, whose intent carries its message
		// body under "ipc.messageBody".
		ShadowDialog.getLatestDialog().findViewById(R.id.uiUploadGcd).performClick();
		Intent toPicker = nextStarted(GcdSelectorActivity.class);
		JSONObject file = new JSONObject().put("id", 5004).put("name", "notes.txt").put("extension", ".txt").put("size", 19);
		// The composer gets a "select" call with the file as the picker would return it; its size
		// of 19 matches the 19 bytes of the text expected at the end.
		write.gapiExeJsonFunc(new JSONObject(toPicker.getStringExtra("ipc.messageBody")), "select",
				new JSONObject().put("selectedFiles", new JSONArray().put(file)));
		ViewGroup pane = (ViewGroup) write.findViewById(R.id.wbUploadFilePane);
		// The single file row must reach 100% before sending, so the attachment goes out with the
		// mail.
		waitUntil("the file attached", () -> pane.getChildCount() == 1
				&& "100%".equals(((TextView) pane.getChildAt(0).findViewById(R.id.wbUploadProcess)).getText().toString()));
		write.findViewById(R.id.wbWriteMailSendBtn).performClick();
		waitUntil("the mail in Sent", () -> serverTitles("sent").contains("Shopping list"));

		// Logging out and closing the app lets a second user log in fresh and find the mail in
		// their own workbench list.
		LoginManager.getInstance().logout(main, true, false);
		closeApp();
		OsMainActivity carols = loginToMain("carol@zentevio.test", "secret3");
		tap(openWorkbench(carols), "Shopping list");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		waitUntil("the mail", () -> detail.findViewById(R.id.wbDetailFooterReply) != null);
		pageReady((android.webkit.WebView) detail.findViewById(R.id.wbMailDetailContent));
		ViewGroup files = (ViewGroup) detail.findViewById(R.id.wbMailDetailFiles);
		// The attachment row is read only once the page's parts are ready and the files group
		// holds exactly one child.
		waitUntil("the attachment", () -> detail.gapiGetConcurrentInitHelper().isAllReady() && files.getChildCount() == 1);
		files.getChildAt(0).performClick();
		launch(nextStarted(FileDownloadActivity.class)).findViewById(R.id.commonOpenBtn).performClick();
		// The open button shows the file, and viewedText must return the picked file's bytes
		// unchanged.
		assertEquals("Remember the milk.\n", viewedText());
	}

	@Test
	public void typingARecipientOffersTheMatchingColleague() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		WriteMailActivity write = writeMail(main);
		ViewGroup to = (ViewGroup) write.findViewById(R.id.wbWriteMailTo);
		// The suggestion is looked up right after setText, with no wait, and the list must already
		// be visible.
		firstEdit(to).setText("car");
		View offered = withText(write.findViewById(R.id.wbCardSelectorAutoListVgItemsCt), "carol@zentevio.zz");
		assertEquals(View.VISIBLE, write.findViewById(R.id.wbCardSelectorAutoListVg).getVisibility());
		// a tap on the suggestion, as the finger gives it
		long t = SystemClock.uptimeMillis();
		View item = (View) offered.getParent();
		// A down event followed 50 ms later by an up event, both at (1,1), makes the tap on the
		// suggestion's parent row.
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		waitUntil("Carol in the recipients", () -> withText(to, "Carol Zhao") != null);
		// After the pick, the suggestion list is hidden with GONE.
		assertEquals(View.GONE, write.findViewById(R.id.wbCardSelectorAutoListVg).getVisibility());
	}

	/** The email list failed to come at login (a gateway page in its place): writing mail asks again, and typing offers the colleague. */
	@Test
	@SuppressWarnings("unchecked")
	public void typingOffersTheColleagueAfterTheEmailListFailedAtLogin() throws Exception {
		String path = "/person/cardSelector/getEmailsAction.json";
		// The routes map is read by reflection to keep the real handler for the emails path before
		// it is replaced.
		java.lang.reflect.Field routes = StubServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		StubServer.Route real = ((java.util.Map<String, StubServer.Route>) routes.get(StubServer.get())).get(path);
		AtomicInteger asked = new AtomicInteger();
		// The first request gets a gateway page, and every later one is passed to the real route.
		StubServer.get().on(path, req -> asked.incrementAndGet() > 1 ? real.handle(req)
				: gatewayPage());
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		// The test waits for that single failed request and for all requests to finish, so the
		// second request can only come from the composer.
		waitUntil("the failed list handled", () -> asked.get() == 1 && requestsIdle());
		WriteMailActivity write = writeMail(main);
		// Opening the composer asks for the list a second time, and the real route answers it.
		waitUntil("the list asked again", () -> asked.get() == 2 && requestsIdle());
		firstEdit(write.findViewById(R.id.wbWriteMailTo)).setText("car");
		waitUntil("Carol offered", () -> withText(write.findViewById(R.id.wbCardSelectorAutoListVgItemsCt), "carol@zentevio.zz") != null);
	}

	/** A mail to an outside address whose ending has four letters is sent. */
	@Test
	public void aMailToAnAddressWithAFourLetterEndingIsSent() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		WriteMailActivity write = writeMail(main);
		addRecipient(write, R.id.wbWriteMailTo, "lin@partner.info", "lin@partner.info");
		((EditText) write.findViewById(R.id.wbWriteMailSubject)).setText("Fair dates");
		write.findViewById(R.id.wbWriteMailSendBtn).performClick();
		// Waiting for either the mail in Sent or the wrong-address toast ends the wait at once on
		// a refusal, so the assertion below fails instead of timing out.
		waitUntil("the mail sent or refused", () -> serverTitles("sent").contains("Fair dates")
				|| ShadowToast.showedToast(write.getString(R.string.wb_oa_editSomeAddrNotRight)));
		assertTrue(serverTitles("sent").contains("Fair dates"));
	}
}
