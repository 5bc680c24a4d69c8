/*
 * Builds a footer bar of buttons for an activity's screen. The static factory inflates the bar
 * layout and appends it to the given root, and each add call inflates one button into that bar, so
 * buttons appear in call order. Both add methods return the same pane, so calls chain from create.
 */
package com.zentevio.mobile.wb2.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;

public class FooterBtnsPane {
	
	private BaseLocalActivity baseLocalActivity = null;
	private ViewGroup pane;
	
	/**
	 * Private, so instances come only from create, which appends the inflated bar to root at once.
	 */
	private FooterBtnsPane(BaseLocalActivity baseLocalActivity, ViewGroup root) {
		this.baseLocalActivity = baseLocalActivity;
		
		LayoutInflater inflater = LayoutInflater.from(baseLocalActivity);
        // Inflating with attachToRoot false keeps root's layout params on the bar without adding
        // it, and the next line adds it explicitly.
        pane = (ViewGroup) inflater.inflate(R.layout.l_wb_footer_btns_pane, root, false);
        root.addView(pane);
	}
	
    public ViewGroup genBottomBtnsPane(LayoutInflater inflater, ViewGroup root) {
		return null;
    }
    
    public static FooterBtnsPane create(BaseLocalActivity baseLocalActivity, ViewGroup root) {
        return new FooterBtnsPane(baseLocalActivity, root);
    }
    
    /**
     * Appends a plain-style button after any earlier ones. The pane comes from the constructor.
     */
    public FooterBtnsPane addBtn(String text, View.OnClickListener onClickListener) {
		LayoutInflater inflater = LayoutInflater.from(baseLocalActivity);
		Button btn = (Button) inflater.inflate(R.layout.l_wb_footer_btn, pane, false);
		btn.setText(text);
		btn.setOnClickListener(onClickListener);
		pane.addView(btn);
    	return this;
    }
    
    /**
     * Same as addBtn except for the red button layout.
     */
    public FooterBtnsPane addBtnRed(String text, View.OnClickListener onClickListener) {
		LayoutInflater inflater = LayoutInflater.from(baseLocalActivity);
		Button btn = (Button) inflater.inflate(R.layout.l_wb_footer_btn_red, pane, false);
		btn.setText(text);
		btn.setOnClickListener(onClickListener);
		pane.addView(btn);
		
    	return this;
    }

}
