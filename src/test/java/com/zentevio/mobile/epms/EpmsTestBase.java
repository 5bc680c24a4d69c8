package com.zentevio.mobile.epms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.epms.running.EpmsActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Config;

/** Opens the project-management plug-in from the app's start and follows its screens. */
@Config(sdk = 35)
public abstract class EpmsTestBase extends AppTestSupport {
	static List<TextView> textViews(View v, List<TextView> out) {
		if (v instanceof TextView && v.isShown()) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				textViews(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The texts on show under the view, joined by "|". */
	static String shown(View root) {
		StringBuilder sb = new StringBuilder();
		for (TextView t : textViews(root, new ArrayList<TextView>())) {
			sb.append(t.getText()).append('|');
		}
		return sb.toString();
	}

	/** Taps the first text holding the words: the nearest view from it upward that reacts to a tap. */
	static void tap(View root, String text) {
		for (TextView t : textViews(root, new ArrayList<TextView>())) {
			if (t.getText().toString().contains(text)) {
				View v = t;
				while (!v.hasOnClickListeners()) {
					v = (View) v.getParent();
				}
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" in " + shown(root));
	}

	/** The message centre's "project task" shortcut opens the plug-in's main screen. */
	static EpmsActivity openEpms() {
		return openEpms(loginToMain(ALICE, ALICE_PSD));
	}

	static EpmsActivity openEpms(OsMainActivity main) {
		main.gapiSendMsgToProcNotAnim(new IGcontext.ProcParam(EpmsActivity.class.getName(), null, new JSONObject(), null, null));
		EpmsActivity epms = launch(nextStarted(EpmsActivity.class));
		View day = epms.findViewById(R.id.dayFrag);
		waitUntil("today's tasks", () -> shown(day).contains("Design login screen"));
		return epms;
	}
}
