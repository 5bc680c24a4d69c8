/*
 * Hosts one button that toggles a menu: a click is forwarded to the registered
 * MenuDisplayListener, and the host reports the menu's state back through setOpenState or
 * setCloseState, which swap the button's left icon. Both setters use the button assigned in
 * onCreateView, so they must be called only after the view exists.
 */
package com.zentevio.mobile.report.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentevio.mobile.report.R;

public class MenuBtnFrag extends Fragment {

	public interface MenuDisplayListener {
		void toggle();
	}

	private Drawable mCloseDrawable;
	private Drawable mOpenDrawable;
	private Button mToggleBtn;
	private MenuDisplayListener menuDisplayListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {
		final View root=inflater.inflate(R.layout.l_rep_home_menu_btn, container, false);
    	mOpenDrawable=getResources().getDrawable(R.drawable.ui_sider_expender);
    	mCloseDrawable=getResources().getDrawable(R.drawable.ui_sider_expender_close);
    	// Bounds are set once here because setCompoundDrawables draws with the drawables' existing
    	// bounds rather than their intrinsic size.
    	mOpenDrawable.setBounds(0, 0, mOpenDrawable.getMinimumWidth(), mOpenDrawable.getMinimumHeight());
    	mCloseDrawable.setBounds(0, 0, mCloseDrawable.getMinimumWidth(), mCloseDrawable.getMinimumHeight());
		mToggleBtn = (Button)root.findViewById(R.id.repMenuBtn);
		mToggleBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clicks made before setMenuDisplayListener is called do nothing.
				if(menuDisplayListener!=null){
					menuDisplayListener.toggle();
				}
			}
		});
		return root;
	}

	/**
	 * An open menu shows the close icon, and a closed menu shows the expand icon.
	 */
	public void setOpenState(){
		mToggleBtn.setCompoundDrawables(mCloseDrawable, null, null, null);
	}

	public void setCloseState(){
		mToggleBtn.setCompoundDrawables(mOpenDrawable, null, null, null);
	}
	
	public void setMenuDisplayListener(MenuDisplayListener menuDisplayListener){
		this.menuDisplayListener = menuDisplayListener;
	}
}
