/*
 * Checks the workbench detail screen for mail records. A mail is tapped in the list and its detail
 * is launched, and its WebView's script callback is driven by hand. The test then checks which
 * head fields are visible and that the unfold toggle shows and hides the recipients. A second test
 * checks how an outside sender's name reads in the row and on the page.
 */
package com.zentevio.mobile.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;

import org.junit.Test;

/** A record opened from the workbench list shows on the detail page: subject, sender and date; its Detail toggle shows and hides the recipients. */
public class WbDetailTest extends WbTestSupport {

	@Test
	public void aMailOpensWithItsHeadAndTheToggleShowsItsRecipients() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ListView list = openWorkbench(main);
		tap(list, "Weekly report");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		waitUntil("the mail", () -> detail.findViewById(R.id.wbMailDetailSubject) != null
				&& "Weekly report".equals(((TextView) detail.findViewById(R.id.wbMailDetailSubject)).getText().toString()));
		android.webkit.WebView page = (android.webkit.WebView) detail.findViewById(R.id.wbMailDetailContent);
		pageReady(page);
		// the page's script, once it has padded the mail around its head, tells the view, which then shows
		Object bridge = org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("WbWebView");
		try {
			java.lang.reflect.Method told = bridge.getClass().getMethod("afterSetHtmlPaddingTop");
			told.setAccessible(true);
			told.invoke(bridge);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		waitUntil("the mail shown", () -> {
			// Each poll advances the main looper by 100 ms, so that posted or delayed work which
			// reveals the page gets to run.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return page.isShown();
		});
		assertTrue(detail.findViewById(R.id.wbMailDetailSubject).isShown());
		assertTrue(detail.findViewById(R.id.wbMailDetailSender).isShown());
		assertFalse(((TextView) detail.findViewById(R.id.wbMailDetailSender)).getText().toString().isEmpty());
		assertTrue(detail.findViewById(R.id.wbMailDetailDate).isShown());
		assertFalse(((TextView) detail.findViewById(R.id.wbMailDetailDate)).getText().toString().isEmpty());
		// The recipients are hidden until the toggle is used.
		assertFalse(detail.findViewById(R.id.wbMailDetailTo).isShown());

		// The toggle is clicked only after every part of the page reports ready.
		waitUntil("the page's parts", () -> detail.gapiGetConcurrentInitHelper().isAllReady());
		TextView toggle = (TextView) detail.findViewById(R.id.wbMailDetailUnfold);
		toggle.performClick();
		assertTrue(detail.findViewById(R.id.wbMailDetailTo).isShown());
		// While the recipients are shown, the toggle's text switches to the collapse label.
		assertEquals(detail.getString(R.string.wb_collapse), toggle.getText().toString());
		toggle.performClick();
		assertFalse(detail.findViewById(R.id.wbMailDetailTo).isShown());
		assertTrue(detail.findViewById(R.id.wbMailDetailSubject).isShown());
	}

	/** A mail from outside the company shows its sender by the name the mail gives, in its row and on its page. */
	@Test
	public void anOutsideSenderShowsByTheNameOfTheMail() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		ListView list = openWorkbench(main);
		// setSelection scrolls the list to the row, so that it is laid out and bound before its
		// sender text is read.
		list.setSelection(titles(list).indexOf("Offer for the fair"));
		waitUntil("the row's sender", () -> row(list, "Offer for the fair") != null && ((TextView) row(list, "Offer for the fair")
				.findViewById(R.id.wbDataListItemSenders)).getText().length() > 0);
		assertEquals("Lin Partner", ((TextView) row(list, "Offer for the fair").findViewById(R.id.wbDataListItemSenders)).getText().toString());
		tap(list, "Offer for the fair");
		WbDetailActivity detail = launch(nextStarted(WbDetailActivity.class));
		waitUntil("the mail", () -> detail.findViewById(R.id.wbMailDetailSender) != null
				&& ((TextView) detail.findViewById(R.id.wbMailDetailSender)).getText().length() > 0);
		// The page shows the mail's display name followed by the address in full-width
		// parentheses.
		assertEquals("Lin Partner（lin@partner.com）", ((TextView) detail.findViewById(R.id.wbMailDetailSender)).getText().toString());
	}
}
