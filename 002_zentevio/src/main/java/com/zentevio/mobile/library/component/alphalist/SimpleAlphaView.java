/*
 * Shows a vertical index bar of 28 letter labels: blank, A to Z, and "#". Every label starts
 * hidden, and setAlphas shows only the letters present in the data. VISIBLEMAP then numbers the
 * shown labels top to bottom, and dispatchTouchEvent turns a touch's y into one of those row
 * numbers. When a press or drag lands on a different row, the row's letter goes to the registered
 * listener.
 */
package com.zentevio.mobile.library.component.alphalist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.library.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SimpleAlphaView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {
	protected boolean showBkg;
	/**
	 * Row of the letter last reported in the current gesture. ACTION_UP resets it to -1, so the
	 * next press reports whatever row it hits.
	 */
	protected int choose;
	/**
	 * The comparator keeps keys in AlphaUtil order, so keySet iterates blank, A to Z, then "#".
	 */
	protected TreeMap<Alpha, TextView> ALPHAMAP;
	protected String[] ALPHAS;
	protected Drawable alphaDrawable;
	/**
	 * Maps each visible row position (0 to n-1, in letter order) to its label. setAlphas rebuilds
	 * it.
	 */
	protected TreeMap<Integer, TextView> VISIBLEMAP;

	public SimpleAlphaView(Context context) {
		super(context);
		initAlphaView();
	}

	public SimpleAlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAlphaView();
	}

	protected void initAlphaView() {
		removeAllViews();

		// Slot 0 is blank, slots 1 to 26 are A to Z, and slot 27 is "#".
		ALPHAS = new String[28];
		ALPHAMAP = new TreeMap<Alpha, TextView>(AlphaUtil.comparator());
		VISIBLEMAP = new TreeMap<Integer, TextView>();

		ALPHAS[0] = " ";
		ALPHAS[27] = "#";
		for (int i = 0; i < 26; i++) {
			// i = 0 gives "A" and i = 25 gives "Z".
			ALPHAS[i + 1] = String.valueOf((char) (i + 'A'));
		}
		for (int i = 0; i < 28; i++) {
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			LinearLayout ll = (LinearLayout) inflater.inflate(
					R.layout.sav_alpha_tvtmpl, null);
			TextView tv = (TextView) ll.findViewById(R.id.tvtmpl);
			tv.setText(ALPHAS[i]);
			tv.setVisibility(View.GONE);
			tv.setOnClickListener(this);
			tv.setOnTouchListener(this);
			tv.setTextAppearance(this.getContext(), R.style.ui_get_pos_item);
			this.addView(ll);
			// The key and the value hold the same TextView, so setAlphas can reach a label through
			// its key.
			ALPHAMAP.put(new Alpha(ALPHAS[i], tv), tv);
		}
	}

	public void setAlphas(List<String> alphas) {
		// Clearing the map and hiding every label first makes each call replace the previous set
		// rather than add to it.
		VISIBLEMAP.clear();
		for (TextView tv : ALPHAMAP.values()) {
			tv.setVisibility(View.GONE);
		}
		for (String alpha : alphas) {
			// The lookup compares letters only, so the probe's null view does not matter. Strings
			// outside the 28, such as lowercase "a", match nothing and are ignored.
			TextView tv = ALPHAMAP.get(new Alpha(alpha, null));
			if (tv != null) {
				tv.setVisibility(View.VISIBLE);
			}
		}
		for (Alpha a : ALPHAMAP.keySet()) {
			if (a.tv.getVisibility() == View.VISIBLE) {
				// Using the current size as the key numbers the visible rows in sorted order. For
				// example, visible A, C and "#" get keys 0, 1 and 2.
				VISIBLEMAP.put(VISIBLEMAP.size(), a.tv);
			}
		}
	}

	public void setAlphaso(List<Alpha> alphas) {
		List<String> alphaStrs = new ArrayList<String>();
		for (Alpha alpha : alphas) {
			alphaStrs.add(alpha.alpha());
		}
		this.setAlphas(alphaStrs);
	}

	public interface OnSimpleAlphaChangedListener {
		public void OnSimpleAlphaChanged(String alpha);
	}

	protected OnSimpleAlphaChangedListener listener;

	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			listener.OnSimpleAlphaChanged(tv.getText().toString());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			listener.OnSimpleAlphaChanged(tv.getText().toString());
		}
		return true;
	}

	protected int getCount() {
		return VISIBLEMAP.size();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		long ts = System.currentTimeMillis();
		float y = event.getY();
		Log.i("vendor:touch:y", String.valueOf(y));

		int oldChoose = choose, c = 0;
		// With no visible letters, the gesture is not consumed.
		if (VISIBLEMAP.size() < 1)
			return false;
		// The row height comes from the first visible label, and every row is treated as that
		// height.
		float h = VISIBLEMAP.get(VISIBLEMAP.firstKey()).getHeight();
		// The cast truncates toward zero. For example, with h = 40, y = 130 gives row 3, and a y
		// just above the top, such as -10, still gives row 0.
		c = (int) (y / h);

		Log.i("vendor:touch:length", String.valueOf(getCount() * h));
		Log.i("vendor:touch:y", String.valueOf(y));
		Log.i("vendor:touch:c", String.valueOf(c));
		Log.i("vendor:touch:delay",
				String.valueOf(System.currentTimeMillis() - ts));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// The listener is called only when the row changes and lies within the visible rows.
			// Otherwise choose keeps its old value.
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < VISIBLEMAP.size()) {
					listener.OnSimpleAlphaChanged(VISIBLEMAP.get(c).getText()
							.toString());
					choose = c;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < VISIBLEMAP.size()) {
					listener.OnSimpleAlphaChanged(VISIBLEMAP.get(c).getText()
							.toString());
					choose = c;
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			showBkg = false;
			choose = -1;
			break;
		}

		return true;
	}

	public void setOnSimpleAlphaChangedListener(
			OnSimpleAlphaChangedListener listener) {
		this.listener = listener;
	}

}
