package com.zentevio.mobile.msgcenter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentevio.mobile.msgcenter.domain.ICenterMsg;
import com.zentevio.mobile.msgcenter.model.MsgCenterModel;
import com.zentevio.mobile.util.HcSyncTaskPostExe;
import com.zentevio.mobileapp.framework.BaseApplication;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pins in the message centre: reads each entry's pin order from the server's settings (kept in
 * SharedPreferences "msgTop" so that the last known pins hold when the server cannot be reached),
 * then orders the list: pinned entries first, higher order first, then newest first.
 */
public class MsgTopHelper {
	private static final String SP = "msgTop";

	public static void resfreshOrderAndSp(List<ICenterMsg> msgs) {
		final Map<String, String> tops = new HashMap<String, String>();
		final boolean[] answered = { false };
		MsgCenterModel.getInstance().messageTopInfoLoadSyn(msgs, new HcSyncTaskPostExe<Map<String, String>>() {
			@Override
			protected void ok(Map<String, String> data) {
				answered[0] = true;
				if (data != null) {
					tops.putAll(data);
				}
			}
		});
		SharedPreferences sp = BaseApplication.getApp().getSharedPreferences(SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		boolean loaded = answered[0];
		for (ICenterMsg msg : msgs) {
			String key = MsgCenterModel.getInstance().genMsgTopInfoKey(msg);
			String value = loaded ? tops.get(key) : sp.getString(key, null);
			int order = parse(value);
			msg.setTopOrder(order);
			if (loaded) {
				put(editor, key, order);
			}
		}
		editor.commit();
		sort(msgs);
	}

	/** The pin last known for the entry's type and id: the server's, as the last load kept it, or one set since. */
	public static int order(ICenterMsg msg) {
		return parse(BaseApplication.getApp().getSharedPreferences(SP, Context.MODE_PRIVATE)
				.getString(MsgCenterModel.getInstance().genMsgTopInfoKey(msg), null));
	}

	/** Keeps a pin set or cleared in the list, for the entries that later replace this one. */
	public static void keep(ICenterMsg msg) {
		SharedPreferences.Editor editor = BaseApplication.getApp().getSharedPreferences(SP, Context.MODE_PRIVATE).edit();
		put(editor, MsgCenterModel.getInstance().genMsgTopInfoKey(msg), msg.getTopOrder());
		editor.commit();
	}

	private static int parse(String value) {
		try {
			return value == null ? -1 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void put(SharedPreferences.Editor editor, String key, int order) {
		if (order > -1) {
			editor.putString(key, String.valueOf(order));
		} else {
			editor.remove(key);
		}
	}

	public static void sort(List<ICenterMsg> msgs) {
		Collections.sort(msgs, new Comparator<ICenterMsg>() {
			@Override
			public int compare(ICenterMsg a, ICenterMsg b) {
				if (a.getTopOrder() != b.getTopOrder()) {
					return b.getTopOrder() - a.getTopOrder();
				}
				Date da = a.getCenterMsgCreateDate(), db = b.getCenterMsgCreateDate();
				long ta = da == null ? 0 : da.getTime(), tb = db == null ? 0 : db.getTime();
				return ta == tb ? 0 : (ta < tb ? 1 : -1);
			}
		});
	}
}
