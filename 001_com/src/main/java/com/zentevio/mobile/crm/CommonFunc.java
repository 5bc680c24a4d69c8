/*
 * Static helpers. They show or hide a fragment, each in its own committed transaction. They open
 * the contact picker limited to the user's belonging users. They also convert between Long
 * collections and delimited strings.
 */
package com.zentevio.mobile.crm;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.zentevio.mobile.crm.interfaces.ICallBack;
import com.zentevio.mobile.crm.model.UserModel;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunc {
	public static void showFragment(FragmentManager fragmentManger, Fragment frag) {
		FragmentTransaction t = fragmentManger.beginTransaction();
		t.show(frag);
		t.commit();
	}

	public static void hideFragment(FragmentManager fragmentManger, Fragment frag) {
		FragmentTransaction t = fragmentManger.beginTransaction();
		t.hide(frag);
		t.commit();
	}

	/**
	 * The picker's scope is UserModel's belonging users, and at least one pick is required.
	 * Preselected ids are sent only when the set is non-empty. The picker's select result goes
	 * unchanged to callBack. If a JSONException occurs, it is logged and the picker still opens
	 * with the partial body.
	 */
	public static void openBelongUsers(final BaseActivity baseActivity, Set<Long> selectedUsers, boolean singleSelected, final ICallBack callBack) {
		JSONObject messageBody = new JSONObject();
		try {
			String mode;

			// singleSelected true gives "singleselect"; otherwise the mode is "select".
			if (singleSelected) {
				mode = "singleselect";
			} else {
				mode = "select";
			}
			messageBody.put("title", "选择归属人");
			messageBody.put("mode", mode);
			messageBody.put("type", "ScopeFilter");
			Set<Long> belongUsers = UserModel.getInstance().getBelongUsers();
			Iterator<Long> itr = belongUsers.iterator();
			JSONArray scope = new JSONArray();
			while (itr.hasNext()) {
				scope.put(itr.next());
			}
			messageBody.put("scope", scope);
			messageBody.put("isRequiredOne", true);
			if (selectedUsers != null && selectedUsers.size() > 0) {
				JSONArray selected = new JSONArray();
				Iterator<Long> it = selectedUsers.iterator();
				while (it.hasNext()) {
					selected.put(it.next());
				}
				messageBody.put("select", selected);
			}

			baseActivity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {

				@Override
				public void exe(JSONObject o) {
					callBack.exe(o);
				}

			});

		} catch (JSONException e) {
			Log.e("load contactlist", e.getMessage());
		}

		IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.contact.activity.local.ContactListActivity", "", messageBody, null, null);
		baseActivity.gapiSendMsgToProcFall(p);
	}

	/**
	 * Example: {3, 7} with "," builds "3,7," and then drops the last separator, giving "3,7". A
	 * null or empty set gives "". Item order follows the set's iteration order.
	 */
	public static String setToString(Set<Long> set, String separator) {
		String s = "";
		if (set != null && set.size() > 0) {
			Iterator<Long> it = set.iterator();
			while (it.hasNext()) {
				s = s + String.valueOf(it.next()) + separator;
			}
			s = s.substring(0, s.length() - separator.length());// delete last separator
		}
		return s;
	}

	/**
	 * list must not be null. Example: [1, 2, 3] with "-" gives "1-2-3". Each element is appended
	 * through String.valueOf, so a null element becomes "null".
	 */
	public static <T> String implode(List<T> list, String glue) {

		String s;
		if (list.isEmpty()) {
			s = "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; (i < list.size() - 1); i++) {
				sb.append(list.get(i));
				sb.append(glue);
			}
			sb.append(list.get(list.size() - 1));
			s = sb.toString();

		}
		return s;

	}

	/**
	 * glue is a regular expression for String.split, so "|" or "." must be escaped. Example: "4,5"
	 * with "," gives [4, 5]. An empty piece, as in "4,,5", makes parseLong throw
	 * NumberFormatException.
	 */
	public static List<Long> explode(final String str, final String glue) {
		List<Long> list = new ArrayList<Long>();
		if (str != null && !str.equals("")) {
			String[] s = str.split(glue);
			for (int i = 0; i < s.length; i++)
				list.add(Long.parseLong(s[i]));
		}
		return list;
	}

	/**
	 * Works like explode, with the same regex separator and parse rules, but duplicate ids
	 * collapse. For example, "2,2,9" gives a set of two.
	 */
	public static Set<Long> stringToSet(String str, String separator) {
		Set<Long> set = new HashSet<Long>();
		if (str != null && !str.equals("")) {
			String[] items = str.split(separator);
			for (String s : items) {
				set.add(Long.parseLong(s));
			}
		}
		return set;
	}

}
