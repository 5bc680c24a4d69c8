/*
 * Shows a free-text custom field as a label and an EditText, loads its stored text, and writes it
 * back on gather. setTag must come first, because it runs the private construct that finds the
 * views and registers this object as the text watcher. setEditable, construct(CustomFieldInfo) and
 * gather all use those views. On an editable field, every text change calls beforeSave on a
 * context that implements ISave.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TextArea extends TableLayout implements Component,TextWatcher{

	protected boolean first = true;
	protected ModeType mode;
	protected boolean editable;
	protected Context mContext;
	protected TextArea _this = this;
	protected TextView name;
	protected EditText value;
	protected ImageView arrow;
	private CustomField field;
	
	public TextArea(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TextArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
		mode = ModeType.valueOf(mTypedArray.getString(1));
		mTypedArray.recycle();
		init();
		
	}
	
	@Override
	public void setTag(Object tag){
		// Unlike the other fields, construct has no guard flag, so each setTag call looks the
		// views up again and adds this watcher again.
		construct();
		super.setTag(tag);
		field = (CustomField)getTag();
		name.setText(field.getName());
		Drawable compulsory;
		// A required flag of 1 gets the star icon, any other value gets the holder drawable;
		// mContext must be an Activity.
		if(field.getIsRequseted().equals((byte) 1)){
			compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star);
			compulsory.setBounds(compulsory.getBounds());
		}else{
			compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star_holder);
			compulsory.setBounds(compulsory.getBounds());
		}
		name.setCompoundDrawablesWithIntrinsicBounds(compulsory, null, null, null);
	}
	
	@Override
	public void setEditable(boolean editable) {
		this.editable=editable;
		// Editing is turned on or off through focusability, and the arrow stays hidden in both
		// cases.
		value.setFocusable(editable);
		arrow.setVisibility(View.INVISIBLE);
	}
	
	private void construct(){
		name = (TextView)this.findViewById(R.id.name);
		value=(EditText)this.findViewById(R.id.value);
		value.addTextChangedListener(this);
		arrow = (ImageView)this.findViewById(R.id.style_arrow);
	}
	
	public void construct(CustomFieldInfo customFieldInfo){
		// Needs value, so setTag must already have run; a null text value is passed straight to
		// setText.
		value.setText(customFieldInfo.getTxtValue());
	}

	protected void init() {
	}
	@Override
	public void gather(Object obj,CustomFieldInfo fieldInfo){
		String val = value.getText().toString();
		// Always overwrites the stored text, including with an empty string.
		fieldInfo.setTxtValue(val);
	}

	@Override
	public boolean isValid() {
		if(field.getIsRequseted().equals((byte) 1)){
			String val = value.getText().toString();
			// StringUtils.isEmpty treats "" as missing, but a string of spaces counts as filled.
			if(StringUtils.isEmpty(val)){
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isExtra() {
		return false;
	}

	@Override
	public List<ClientExtraInfo> contents() {
		return Collections.emptyList();
	}

	@Override
	public List<Long> deleteExIds() {
		return Collections.emptyList();
	}

	@Override
	public void onClick(View v) {
	}
	@Override
	public void afterTextChanged(Editable edit) {
		// Typing in a read-only field does not notify; the check keeps programmatic text loads
		// from triggering a save while not editable.
		if (editable && mContext instanceof ISave){
			ISave isave = (ISave)mContext;
			isave.beforeSave();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
