/*
 * Shows a single address row inside a layout supplied by the superclass. add loads the text of a
 * ClientExtraInfo into the row with id title and keeps that info as the row's tag.
 * afterTextChanged reports user edits to the hosting screen by calling beforeSave, but only when
 * the component is editable and its context implements ISave. setEditable switches focus on the
 * value field of each TableRow child, and gather has no effect here.
 */
package com.zentevio.mobile.crm.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;

import java.util.List;

/**
 * 地址区域
 * 
 */
public class Address extends ExtraInfoLayout implements TextWatcher {

	public Address(Context context) {
		super(context);
		_this = this;
		mContext = context;
		init();
	}

	public Address(Context context, AttributeSet attrs) {
		super(context, attrs);
		_this = this;
		mContext = context;
		init();
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		// Only direct TableRow children are visited, and each must contain value and style_arrow
		// views. The arrow is hidden whether or not the row is editable.
		for (int i = 0, n = this.getChildCount(); i < n; i++) {
			View child = this.getChildAt(i);
			if (child instanceof TableRow) {
				TableRow row = (TableRow) child;

				EditText value = (EditText) row.findViewById(R.id.value);
				value.setFocusable(editable);

				ImageView arrow = (ImageView) row.findViewById(R.id.style_arrow);
				arrow.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void add(int type, ClientExtraInfo extInfo) {
		TableRow row = (TableRow) this.findViewById(R.id.title);
		row.setTag(extInfo);

		TextView name = (TextView) row.findViewById(R.id.name);
		name.setText(mContext.getString(R.string.ADDRESS));

		EditText value = (EditText) row.findViewById(R.id.value);
		// The listener is detached while the stored content is written, so loading data does not
		// fire afterTextChanged and trigger beforeSave. It is attached again afterwards so that
		// user edits are still reported.
		value.removeTextChangedListener(this);
		value.setText(extInfo.getContent());
		value.addTextChangedListener(this);
	}

	@Override
	public void gather(Object obj, CustomFieldInfo fieldInfo) {
	}

	@Override
	public List<Long> deleteExIds() {
		return exIds;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void afterTextChanged(Editable edit) {
		if (editable) {
			if (mContext instanceof ISave) {
				ISave isave = (ISave) mContext;
				isave.beforeSave();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
	}
}
