package com.zentevio.mobile.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.crm.deal.DealActivity;
import com.zentevio.mobile.crm.list.CrmActivity;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.opp.OppActivity;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Opens the CRM plug-in from the app's start (More apps → CRM) and follows its screens. */
@Config(sdk = 35)
public abstract class CrmTestBase extends AppTestSupport {
	static void await(String what, BooleanSupplier c) {
		waitUntil(what, c);
	}

	/** The name field looks the name up 2.5 s after the last edit; lets that run while the screen is open. */
	static void awaitNameCheck() {
		long checked = System.currentTimeMillis() + 3000;
		await("name check", () -> System.currentTimeMillis() > checked);
	}

	/** The texts on show under the view, "|"-separated; a list's rows come from its adapter, each in []. */
	static String shown(View v) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ListView) {
			ListAdapter ad = ((ListView) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				b.append('[').append(shown(ad.getView(i, null, (ListView) v))).append(']');
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(shown(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** Logs in as Alice, opens More apps and taps CRM; returns the CRM home. */
	static CrmActivity openCrm() {
		OsMainActivity main = loginToMain(ALICE, ALICE_PSD);
		main.findViewById(com.zentevio.mobile.R.id.osFooterMoreApp).performClick();
		waitUntil("apps", () -> ("|" + shown(main.findViewById(com.zentevio.mobile.R.id.osMoreInstallGrid))).contains("|CRM|"));
		ViewGroup grid = (ViewGroup) main.findViewById(com.zentevio.mobile.R.id.osMoreInstallGrid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (("|" + shown(grid.getChildAt(i))).contains("|CRM|")) {
				grid.getChildAt(i).findViewById(com.zentevio.mobile.R.id.osMoreAppBtn).performClick();
			}
		}
		CrmActivity crm = launch(nextStarted(CrmActivity.class));
		await("CRM home", () -> shown(frag(crm, R.id.clientListFrag)).contains("Cobalt Labs"));
		return crm;
	}

	static View frag(FragmentActivity a, int id) {
		return a.getSupportFragmentManager().findFragmentById(id).getView();
	}

	static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Taps the list row whose texts contain the given text. */
	static void tapRow(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (shown(row).contains(text)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + shown(lv));
	}

	/** Picks the item whose texts contain the given text, for lists that take the pick as an item click. */
	static void pickItem(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (shown(row).contains(text)) {
				lv.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + text + " in " + shown(lv));
	}

	/** Taps the row on show whose texts contain the given text, for lists whose rows ask the list their position. */
	static void tapShownRow(ListView lv, String text) {
		tapShownRow(lv, text, View.NO_ID);
	}

	/** Taps the part (by id; the whole row for View.NO_ID) of the row on show whose texts contain the given text. */
	static void tapShownRow(ListView lv, String text, int part) {
		await("row " + text, () -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (shown(lv.getChildAt(i)).contains(text)) {
					View row = lv.getChildAt(i);
					return (part == View.NO_ID ? row : row.findViewById(part)).performClick();
				}
			}
			return false;
		});
	}

	/** Taps a menu field of the host's form, picks the option on the menu screen it opens and hands it back. */
	static void pickMenu(Activity host, View field, String option) {
		field.findViewById(R.id.value).performClick();
		nextStarted(MenuActivity.class);
		IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		MenuActivity menu = launch(pick.intent);
		ViewGroup items = (ViewGroup) frag(menu, R.id.menuFrag).findViewById(R.id.list);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (("|" + shown(items.getChildAt(i))).contains("|" + option + "|")) {
				items.getChildAt(i).performClick();
			}
		}
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
	}

	/** An opportunity opened from the CRM's opportunity list. */
	static OppActivity openOpp(CrmActivity crm, String name) {
		frag(crm, R.id.options).findViewById(R.id.opp).performClick();
		View opps = frag(crm, R.id.oppListFrag);
		await("opportunities", () -> shown(opps).contains(name));
		tapRow(list(opps), name);
		return follow(OppActivity.class);
	}

	/** The record form opened from the header of 北辰门店系统's page once its records are listed, with the given text typed. */
	static RecordModActivity writeRecord(OppActivity opp, String text) {
		await("records", () -> shown(frag(opp, R.id.recordListFrag)).contains("准备报价单"));
		opp.findViewById(R.id.detailHeaderHolder).findViewById(R.id.headerRightBtn).performClick();
		RecordModActivity write = follow(RecordModActivity.class);
		((EditText) frag(write, R.id.recordWordFrag).findViewById(R.id.value)).setText(text);
		return write;
	}

	/** A deal opened from the CRM's deal list. */
	static DealActivity openDeal(CrmActivity crm, String name) {
		frag(crm, R.id.options).findViewById(R.id.deal).performClick();
		View deals = frag(crm, R.id.dealListFrag);
		await("deals", () -> shown(deals).contains(name));
		tapRow(list(deals), name);
		return follow(DealActivity.class);
	}

	/** The next screen the app opens, started. */
	static <T extends Activity> T follow(Class<T> cls) {
		deliverStartedServices();
		return launch(nextStarted(cls));
	}
}
