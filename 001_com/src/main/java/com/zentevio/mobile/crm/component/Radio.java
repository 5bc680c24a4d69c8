/*
 * Shows a single-choice custom field as a label, a value text and an arrow, and collects the
 * chosen option for saving. The caller passes a CustomField through setTag, the options through
 * repeated add calls, and the editable flag through setEditable. Tapping the value then opens a
 * menu through MenuUtil, which reads the options from list and changes the choice through select.
 * The selected and menus lists are shared by these paths, and gather and isValid read only the
 * first selected entry.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ISave;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.menu.MenuUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Radio extends TableLayout implements Component,IMenu<String>{

	protected boolean first = true;
	protected ModeType mode;
	protected boolean editable;
	protected Context mContext;
	private TextView name;
	private ImageView arrow;
	private RadioGroup radios;
	private CustomField field;
	private int count = 0;
	private boolean constructed=false;
	protected Radio _this = this;
	/**
	 * init replaces this and menus with ArrayLists in both constructors; the immutable empty lists
	 * would throw on add or clear.
	 */
	private List<String> selected = Collections.emptyList();
	private List<String> menus = Collections.emptyList();
	private String uuid;
	private TextView value;
	
	public Radio(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Radio(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Reads the attribute at index 1 of the Crm styleable as a ModeType name; Enum.valueOf
		// throws if the string is null or names no constant.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
		mode = ModeType.valueOf(mTypedArray.getString(1));
		mTypedArray.recycle();
		init();
		
	}
	
	@Override
	public void setTag(Object tag){
		// construct runs first so that name is already looked up when the label text and icon are
		// set below.
		construct();
		super.setTag(tag);
		field = (CustomField)getTag();
		name.setText(field.getName());
		Drawable compulsory;
		// A required flag of 1 gets the star icon, any other value gets the holder drawable;
		// mContext must be an Activity for the cast to work.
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
		construct();
		this.editable=editable;
		if(editable){
			arrow.setVisibility(View.VISIBLE);
		}else{
			arrow.setVisibility(View.INVISIBLE);
		}
	}
	
	public void add(CustomFieldValue fieldValue ,CustomFieldInfo customFieldInfo){
		construct();
		// Every option is listed, but it is marked selected only when its name exactly matches the
		// stored option value.
		menus.add(fieldValue.getName());
		if(fieldValue.getName().equals(customFieldInfo.getFieldOptionValues())){
			selected.add(fieldValue.getName());
		}
		// Joins the selection with commas, so options "A" and "B" would show as "A,B"; an empty
		// selection clears the text.
		StringBuilder sb = new StringBuilder();
		for (String select:selected){
			if (sb.length() > 0) sb.append(",");
			sb.append(select);
		}
		value.setText(sb.toString());
	}
	
	public void construct() {
		// The flag makes lookup and listener registration happen once, however many public methods
		// call construct.
		if(!constructed){
			value = (TextView)findViewById(R.id.value);
			value.setOnClickListener(this);
			name=(TextView)findViewById(R.id.name);
			arrow = (ImageView)this.findViewById(R.id.style_arrow);
			value.setText("");
			constructed=true;
		}
	}

	public void init() {
		selected=new ArrayList<String>();
		menus=new ArrayList<String>();
		uuid=UUID.randomUUID().toString();
	}
	@Override
	public void gather(Object obj,CustomFieldInfo fieldInfo){
		String val = gatherRadio();
		fieldInfo.setFieldOptionValues(val);
	}

	public String gatherRadio(){
		construct();
		// Returns null when nothing is selected, which isValid treats as missing input.
		return selected.size()>0?selected.get(0):null;
	}

	@Override
	public boolean isValid() {
		// Only required fields are checked, so an optional field with no selection is valid.
		if(field.getIsRequseted().equals((byte) 1)){
			String val = gatherRadio();
			if(val==null){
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
	public List<String> list() {
		return menus;
	}
	@Override
	public List<String> getselected() {
		return selected;
	}
	@Override
	public void select(List<String> menu) {
		// Replaces the whole selection rather than merging it, then refreshes the shown text the
		// same way add does.
		selected.clear();
		selected.addAll(menu);
		
		StringBuilder sb = new StringBuilder();
		for (String select:selected){
			if (sb.length() > 0) sb.append(",");
			sb.append(select);
		}
		value.setText(sb.toString());
		// beforeSave is called only for editable fields whose context implements ISave.
		if (editable && mContext instanceof ISave){
			ISave isave = (ISave)mContext;
			isave.beforeSave();
		}
	}
	@Override
	public String uuid() {
		return uuid;
	}
	@Override
	public String title() {
		return field.getName();
	}
	@Override
	public ModeType getModeType() {
		return ModeType.NORMAL;
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing unless the field is editable and the context is a BaseActivity.
		if (mContext instanceof BaseActivity && editable){
			BaseActivity activity = (BaseActivity)mContext;
			MenuUtil.open(MenuType.COMPONENT.ordinal(),activity, this);
		}
	}
	

}
