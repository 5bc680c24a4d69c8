/*
 * Supplies a WheelView with the integers from minValue to maxValue, where index 0 is minValue.
 * getItem reuses the convertView if it is a TextView, styles it as one centred bold line, and sets
 * the zero-padded number plus the unit suffix. getEmptyItem gives the same styling with empty
 * text. Observers are only stored in a list, and the setters call none of them, so style changes
 * show when the wheel next redraws.
 */
package com.zentevio.mobile.library.base.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter for the whole numbers minValue..maxValue. Each item is a TextView showing the
 * number (two digits at least) followed by the text type (a unit such as "年"), if one is set.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	private int minValue;
	private int maxValue;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	private String textType = "";
	private List<DataSetObserver> datasetObservers;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextType(String textType) {
		// A null suffix is stored as "", so getItem never appends the word null.
		this.textType = textType == null ? "" : textType;
	}

	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// %02d pads to at least two digits: 5 gives "05", 2024 stays "2024", and -3 gives
			// "-3".
			return String.format("%02d", minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// For example, 1..12 gives 12 items. When maxValue is below minValue, the count is zero or
		// negative and every index is out of range, so getItem and getItemText return null.
		return maxValue - minValue + 1;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		// TextView.setTextSize(float) takes scaled pixels, so the default of 24 means 24 sp.
		view.setTextSize(textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A convertView that is not a TextView is dropped and a new view is built.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		configureTextView(view);
		view.setText(getItemText(index) + textType);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		configureTextView(view);
		view.setText("");
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
