/*
 * Builds photo picker rows through SimpleAdapter and wires each row's check box to pass the tap,
 * with the row position, to one optional listener.
 */
package com.zentevio.mobile.commons.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import com.zentevio.mobile.R;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for the photo picker rows that also reports taps on a row's check box, with the
 * row position.
 */
public class PhotoListAdapter extends SimpleAdapter {

	public interface OnCheckboxClickListener {
		public void onCheckBoxClick(CheckBox v, int position);
	}

	/**
	 * May be null, or set after rows exist; it is read when a tap happens, so the current listener
	 * always gets the tap.
	 */
	private OnCheckboxClickListener onCheckboxClickListener;

	public PhotoListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setOnCheckboxClickListener(OnCheckboxClickListener l) {
		onCheckboxClickListener = l;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Rows whose layout has no check box get no click handler.
		final CheckBox chk = (CheckBox) view.findViewById(R.id.commonCheckBox);
		if (chk != null) {
			// The handler is replaced on every getView, so a recycled row reports its new position
			// and not the old one.
			chk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onCheckboxClickListener != null) {
						onCheckboxClickListener.onCheckBoxClick(chk, position);
					}
				}
			});
		}
		return view;
	}
}
