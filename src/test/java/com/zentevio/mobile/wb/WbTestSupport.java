package com.zentevio.mobile.wb;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.wb2.domain.WbRecordEx;
import com.zentevio.mobile.wb2.list.WbDataListFrag;

import java.util.ArrayList;
import java.util.List;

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
}
