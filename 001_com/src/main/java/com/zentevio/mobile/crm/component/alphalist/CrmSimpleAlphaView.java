/*
 * Rebuilds the side index as 28 entries: a blank, the letters A to Z, and #. It overrides the base
 * class's initAlphaView, filling the inherited ALPHAS, ALPHAMAP and VISIBLEMAP. Each entry is
 * inflated from a template row, starts hidden, and routes its clicks and touches to this view.
 */
package com.zentevio.mobile.crm.component.alphalist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.library.component.alphalist.Alpha;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.library.component.alphalist.SimpleAlphaView;

import java.util.TreeMap;

/**
 * 快速定位侧边条
 */
public class CrmSimpleAlphaView extends SimpleAlphaView {

	public CrmSimpleAlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrmSimpleAlphaView(Context context) {
		super(context);
	}

	@Override
	protected void initAlphaView() {
		// Clears any earlier rows so a repeated call does not add a second set.
		removeAllViews();
		ALPHAS = new String[28]; // ( ABC...XYZ#)
		ALPHAMAP = new TreeMap<>(AlphaUtil.comparator());
		VISIBLEMAP = new TreeMap<>();

		ALPHAS[0] = " ";
		ALPHAS[27] = "#";

		for (int i = 0; i < 26; i++) {
			// 65 is ASCII 'A', so i = 0 puts "A" at index 1 and i = 25 puts "Z" at index 26.
			ALPHAS[i + 1] = String.valueOf((char) (i + 65));
		}

		LinearLayout ll;
		TextView tv;
		for (int i = 0; i < ALPHAS.length; i++) {
			ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(
					R.layout.l_crmm_sav_alpha_tvtmpl, null);
			tv = (TextView) ll.findViewById(R.id.tvtmpl);
			tv.setText(ALPHAS[i]);
			// Each row starts GONE and takes no space.
			tv.setVisibility(View.GONE);
			tv.setOnClickListener(this);
			tv.setOnTouchListener(this);
			tv.setTextAppearance(getContext(), R.style.ui_get_pos_item);
			addView(ll);
			// Keys pair the letter with its view and are ordered by AlphaUtil.comparator();
			// VISIBLEMAP is left empty here.
			ALPHAMAP.put(new Alpha(ALPHAS[i], tv), tv);
		}

	}
}
