/*
 * Helpers that open MenuActivity from a BaseActivity for a given IMenu, copying its entries,
 * preselection, uuid, title and mode into the intent under the caller's request code.
 */
package com.zentevio.mobile.crm.menu;

import android.content.Intent;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.List;

public class MenuUtil {
	
	public static void open(int requestCode, BaseActivity activity, IMenu<? extends Object> imenu) {
		// Defaults to NORMAL mode.
		open(requestCode, ModeType.NORMAL, activity, imenu);
	}
	
	public static void open(int requestCode, ModeType mode, BaseActivity activity, IMenu<? extends Object> imenu) {
		Intent data = new Intent();
		data.putExtra("selected", (Serializable)imenu.getselected());
		// MenuActivity reads this back with getStringArrayListExtra, so list() should be an
		// ArrayList of strings.
		data.putExtra("menus", (Serializable)imenu.list());
		data.putExtra("modetype", ModeType.RADIO);
		data.putExtra("uuid", imenu.uuid());
		data.putExtra("title", imenu.title());
		// Written as the constant name, which MenuActivity turns back into a ModeType with
		// valueOf.
		data.putExtra("mode", String.valueOf(mode));
		IGcontext.ProcParam p = new IGcontext.ProcParam(MenuActivity.class.getName(), data, null, null);
		p.requestCode = requestCode;
		activity.gapiSendMsgToProc(p);
	}
	
	public static void select(int requestCode, String uuid, IMenu<Serializable> imenu, List<Serializable> menu) {
		imenu.select(menu);
	}
}
