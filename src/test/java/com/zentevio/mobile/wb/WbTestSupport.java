package com.zentevio.mobile.wb;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.domain.WbRecordEx;
import com.zentevio.mobile.wb2.list.WbDataListFrag;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the workbench tests: the workbench tab and the records its list shows. */
public abstract class WbTestSupport extends AppTestSupport {

	static ListView openWorkbench(OsMainActivity main) {
		main.findViewById(R.id.osFooterWb).performClick();
		waitUntil("workbench records", () -> titles(list(main)).size() > 0);
		return list(main);
	}

	static ListView list(OsMainActivity main) {
		WbDataListFrag wb = main.getFrag(WbDataListFrag.class);
		return wb == null || wb.getView() == null ? null
				: (ListView) wb.getView().findViewById(R.id.wbDataListList);
	}

	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list == null ? null : list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof WbRecordEx) {
				out.add(((WbRecordEx) a.getItem(i)).getWbRecord().getMaintitle());
			}
		}
		return out;
	}

	/** The row the list lays out for the record with that title, null while it shows none. */
	static View row(ListView list, String title) {
		int i = titles(list).indexOf(title);
		return i < 0 ? null : list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Taps the row of the record with that title. */
	static void tap(ListView list, String title) {
		int i = titles(list).indexOf(title);
		list.getAdapter().getView(i, null, list).performClick();
	}

	/** What the mail page's script does once it has laid out: it tells the app through its "Android" bridge. */
	static void pageReady(android.webkit.WebView page) {
		Object bridge = org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("Android");
		try {
			bridge.getClass().getMethod("ready").invoke(bridge);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		waitUntil("the page", () -> true);
	}

	/** The view under v showing that text. */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the button with that text on the dialog the app showed last. */
	static void choose(Activity a, int text) {
		Dialog d = ShadowDialog.getLatestDialog();
		withText(d.getWindow().getDecorView(), a.getString(text)).performClick();
	}

	/** The workbench tab's compose button, then that choice of its menu. */
	static void compose(OsMainActivity main, int choice) {
		main.getFrag(WbDataListFrag.class).getView().findViewById(R.id.compomentHeaderLeftBtnText).performClick();
		choose(main, choice);
	}

	/** The mail form, from the workbench tab's compose menu, once it shows the sender. */
	static WriteMailActivity writeMail(OsMainActivity main) {
		openWorkbench(main);
		compose(main, R.string.wb_btns_sendMail);
		WriteMailActivity write = launch(nextStarted(WriteMailActivity.class));
		waitUntil("the form with its sender", () -> write.findViewById(R.id.wbWriteMailSenderBlock) != null
				&& ((TextView) write.findViewById(R.id.wbWriteMailSenderBlock)).getText().toString().contains("@"));
		return write;
	}

	/**
	 * Types an address into the recipient row (a card selector), ends it as the keyboard would, with a comma, and
	 * waits for the row to show the member the server found for it.
	 */
	static void addRecipient(Activity a, int row, String address, String name) {
		ViewGroup r = (ViewGroup) a.findViewById(row);
		waitUntil("the recipient field", () -> firstEdit(r) != null);
		firstEdit(r).setText(address + ",");
		waitUntil(name + " in the recipients", () -> withText(r, name) != null);
	}

	static EditText firstEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText found = firstEdit(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The titles of the logged-in user's records in a folder, as the server lists them now. */
	static List<String> serverTitles(String tagSelect) {
		final List<String> out = new ArrayList<String>();
		final boolean[] done = new boolean[1];
		WbDataModel.getInstance().dataFilter(tagSelect, null, null, 0, 20,
				new WbMailHcAsyncTaskPostExe<WbDataModel.DataFilterRet>() {
					@Override
					protected void ok2(WbDataModel.DataFilterRet ret) {
						for (com.zentevio.mobile.wb2.domain.WbRecord r : ret.getWbRecords()) {
							out.add(r.getMaintitle());
						}
						done[0] = true;
					}
				});
		waitUntil("the " + tagSelect + " folder", () -> done[0]);
		return out;
	}

	/** Picks a folder (not the one shown) in the tab's folder selector (opened from the header title) and waits for its list to show. */
	static ListView openFolder(OsMainActivity main, int item, String title) {
		View header = main.getFrag(WbDataListFrag.class).getView();
		header.findViewById(R.id.compomentHeaderTitle).performClick();
		waitUntil("the folder selector", () -> header.findViewById(item) != null && header.findViewById(item).isShown());
		// the list shown before may still hold the title (a row whose removal is on its way): wait for the folder's own list
		final ListView before = list(main);
		header.findViewById(item).performClick();
		waitUntil(title + " in the folder", () -> list(main) != before && titles(list(main)).contains(title));
		return list(main);
	}
}
