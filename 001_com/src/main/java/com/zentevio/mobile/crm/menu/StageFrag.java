/*
 * Renders one row for each entry of the host's IMenu list and turns taps on rows into selections.
 * onCreateView captures the inflater, the row container and the host activity as IMenu, and seeds
 * selectedMenus from getselected when that is non-null. construct must then be called to fill the
 * rows. Each row's id encodes its list index, which onClick decodes to find the entry.
 */
package com.zentevio.mobile.crm.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StageFrag extends MenuFrag {
	private ViewGroup layout;
	private LinearLayout list;
	private LayoutInflater inflater;
	private IMenu<StringIntegerBean> imenu;
	public Set<StringIntegerBean> selectedMenus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_menu_wrap, null);
		list = (LinearLayout) layout.findViewById(R.id.list);
		// The host activity must implement IMenu<StringIntegerBean>, or this cast fails.
		imenu = (IMenu<StringIntegerBean>) getBaseActivity();
		selectedMenus = new HashSet<StringIntegerBean>();
		if (imenu.getselected() != null) {
			selectedMenus.addAll(imenu.getselected());
		}
		return layout;
	}

	@Override
	public void construct() {
		for (int i = 0; i < imenu.list().size(); i++) {
			ViewGroup wrap = construct(i, imenu.list().get(i));
			list.addView(wrap);
		}
	}

	/**
	 * A row is only inflated in NORMAL and SELECT mode; in SELECT mode its checkbox shows whether
	 * the entry is selected.
	 */
	public ViewGroup construct(int index, StringIntegerBean content) {
		ViewGroup wrap = null;
		if (ModeType.NORMAL == imenu.getModeType() || ModeType.SELECT == imenu.getModeType()) {
			wrap = (ViewGroup) inflater.inflate(R.layout.l_crmm_stage_item, list, false);
			// The tag marks the view as a menu row, so onClick ignores other clicks.
			wrap.setTag(R.integer.TYPE, getString(R.string.menu));
			TextView text = (TextView) wrap.findViewById(R.id.text);
			text.setText(content.key);
			TextView desc = (TextView) wrap.findViewById(R.id.desc);
			// Shows the value as a percentage: 40 becomes "40%".
			desc.setText(content.value + "%");
			// Encodes the index: with index 2 the id is MenuType.prefix + 2, which onClick turns
			// back into 2.
			wrap.setId(MenuType.prefix + index);
			wrap.setOnClickListener(this);
			if (ModeType.SELECT == imenu.getModeType()) {
				((CheckBox) wrap.findViewById(R.id.checkbox)).setChecked(selectedMenus.contains(content));
			}
		}
		return wrap;
	}

	@Override
	public void onClick(View v) {
		// The tag and the range of the decoded index are both checked before the list is indexed,
		// so other views and out-of-range ids are ignored.
		if (getString(R.string.menu).equals(v.getTag(R.integer.TYPE))
				&& (v.getId() - MenuType.prefix) >= 0
				&& (v.getId() - MenuType.prefix) < imenu.list().size()) {
			StringIntegerBean menu = imenu.list().get(v.getId() - MenuType.prefix);
			if (ModeType.NORMAL == imenu.getModeType()) {
				ArrayList<StringIntegerBean> menus = new ArrayList<StringIntegerBean>();
				menus.add(menu);
				imenu.select(menus);
			} else if (ModeType.SELECT == imenu.getModeType()) {
				// Membership follows StringIntegerBean.equals, so entries with the same key count
				// as one; the checkbox is kept in step with the set.
				if (selectedMenus.contains(menu)) {
					selectedMenus.remove(menu);
					CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
					cb.setChecked(false);
				} else {
					selectedMenus.add(menu);
					CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
					cb.setChecked(true);
				}
			}
		}
	}
}
