/*
 * Renders the host's IMenu entries as rows and turns row taps into selections. onCreateView reads
 * the host, which must implement IMenu<String>, and seeds selectedMenus from getselected; the host
 * calls construct once its entries are ready. In NORMAL mode a tap calls select with that one
 * entry. In SELECT mode a tap toggles the entry and its checkbox, and the host submits later.
 */
package com.zentevio.mobile.crm.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MenuFrag extends BaseFragment implements View.OnClickListener{
	private IMenu<String> imenu;
	private LinearLayout list;
	private LayoutInflater inflater;
	private ViewGroup layout;
   /**
    * Shared with MenuActivity, which adds to it and reads it on submit. It is null until
    * onCreateView runs and holds each name once.
    */
   public Set<String> selectedMenus;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = (ViewGroup)inflater.inflate(R.layout.l_crmm_menu_wrap, null);
		list = (LinearLayout)layout.findViewById(R.id.list);
		
		// Throws ClassCastException if the host activity does not implement IMenu.
		imenu = (IMenu<String>)getBaseActivity();
		selectedMenus = new HashSet<String>();
		if (imenu.getselected() != null) {
			selectedMenus.addAll(imenu.getselected());
		}
		
		return layout;
	}
	
	public void construct() {
		for (int i = 0; i < imenu.list().size(); i++) {
			ViewGroup wrap = construct(i, imenu.list().get(i));
			list.addView(wrap);
		}
	}
	
	public ViewGroup construct(int index, String content) {
		ViewGroup group = null;
		if (ModeType.NORMAL == imenu.getModeType()) {
			group = (ViewGroup)inflater.inflate(R.layout.l_crmm_menu_item, list ,false);
			group.setTag(R.integer.TYPE, getString(R.string.menu));
			TextView text = (TextView)group.findViewById(R.id.text);
			text.setText(content);
			// The id is MenuType.prefix plus the index, so entry 3 gets prefix + 3, which onClick
			// turns back into 3.
			group.setId(MenuType.prefix + index);
			group.setOnClickListener(this);
		} else if (ModeType.SELECT == imenu.getModeType()) {
			group = (ViewGroup)inflater.inflate(R.layout.l_crmm_menu_item_select, list ,false);
			group.setTag(R.integer.TYPE, getString(R.string.menu));
			TextView text = (TextView)group.findViewById(R.id.text);
			text.setText(content);
			group.setId(MenuType.prefix + index);
			CheckBox checkbox = (CheckBox)group.findViewById(R.id.checkbox);
			if (selectedMenus.contains(content)) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}
			group.setOnClickListener(this);
		}
		return group;
	}

	@Override
	public void onClick(View view) {
		// The tag and range checks skip views that are not rows of this list, such as one whose id
		// minus prefix falls outside 0 to size - 1.
		if(getString(R.string.menu).equals(view.getTag(R.integer.TYPE)) && 
				view.getId() - MenuType.prefix >= 0 && 
				view.getId() - MenuType.prefix < imenu.list().size()) {
			String menu = imenu.list().get(view.getId() - MenuType.prefix);
			if (ModeType.NORMAL == imenu.getModeType()) {
				List<String> menus = new ArrayList<String>();
				menus.add(menu);
				imenu.select(menus);
			} else if (ModeType.SELECT == imenu.getModeType()) {
				// Membership is by name, so entries with equal text share one checked state.
				if (selectedMenus.contains(menu)) {
					selectedMenus.remove(menu);
					((CheckBox)view.findViewById(R.id.checkbox)).setChecked(false);
				}else {
					selectedMenus.add(menu);
					((CheckBox)view.findViewById(R.id.checkbox)).setChecked(true);
				}
			}
		}
	}

}
