/*
 * Shows a status custom field as a label and a status text, with a plain string for each option.
 * setTag, add and setEditable fill in the field, the options and the editable flag. The initial
 * selection is the option whose name matches the stored status name. When editable, tapping the
 * status text sends the options and the selection to MenuActivity through gapiSendMsgToProc, and
 * select redraws the text through reset. gather writes the first selected name back as the option
 * value, and the getters expose ids and the option list for saving.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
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
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class Status extends TableLayout implements Component,IMenu<String>{

	protected boolean first = true;
	protected ModeType mode;
	protected boolean editable;
	protected Context mContext;
	protected TextView name;
	protected ImageView arrow;
	private CustomField field;
	protected boolean constructed=false;
	protected List<String> selected;
	protected List<String> menus;
	protected String uuid;
	protected TextView status;
	protected Status _this = this;
	protected int status_value;
	/**
	 * Stay 0 until setTag or add sets them.
	 */
	protected Long status_id = 0l;
	protected String status_name = "";
	protected Long custom_field_id = 0l;
	protected String option_names = "";
	
	public Status(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Status(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
		mode = ModeType.valueOf(mTypedArray.getString(1));
		mTypedArray.recycle();
		init();
		
	}
	public Long getStatusId(){
		return status_id;
	}	
	public String getStatusName(){
		return status_name;
	}	
	public int getStatusValue(){
		return status_value;
	}	
	public Long getCustomFieldId(){
		return custom_field_id;
	}	
	public String getOptionNames(){
		// Rebuilt from menus on each call, so the names copied from CustomFieldInfo in add are
		// replaced; options Open and Closed give "Open,Closed".
		option_names = "";
		for(String name : menus){
			if(StringUtils.isNotEmpty(option_names)){
				option_names += ",";
			}
			option_names += name;
		}
		return option_names;
	}	
	
	@Override
	public void setTag(Object tag){
		construct();
		super.setTag(tag);
		field = (CustomField)getTag();
		name.setText(field.getName());
		// Set from the field here, then replaced with the info's custom field id when add receives
		// a non-null CustomFieldInfo.
		custom_field_id = field.getId();
		// the status field is always shown as required
		Drawable compulsory = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star);
		compulsory.setBounds(compulsory.getBounds());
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
	
	public void construct() {
		// Finds the child views once and routes clicks on the status text to onClick.
		if(!constructed){
			status = (TextView)this.findViewById(R.id.status);
			status.setOnClickListener(this);
			name=(TextView)this.findViewById(R.id.name);
			arrow = (ImageView)this.findViewById(R.id.style_arrow);
			constructed=true;
		}
	}
	
	public void add(CustomFieldValue fieldValue ,CustomFieldInfo customFieldInfo){
		construct();
		menus.add(fieldValue.getName());
		if(customFieldInfo!=null){
			// The match uses the status name, not the option value field, while gather writes the
			// selection as the option value.
			if(fieldValue.getName().equals(customFieldInfo.getStatusName())){
				selected.add(fieldValue.getName());
				reset();
			}
			custom_field_id=customFieldInfo.getCustomFieldId();
			option_names=customFieldInfo.getFieldOptionNames();
			status_id = customFieldInfo.getId();
		}
	}
	
	private void reset(){
		// With an empty selection the text and status_name keep their previous values.
		if(selected.size()>0){
			String select = selected.get(0);
			status.setText(select);
			status_name = select;
		}
	}
	
	
	protected void init() {
		selected=new ArrayList<String>();
		menus=new ArrayList<String>();
		uuid=UUID.randomUUID().toString();
	}

	@Override
	public void gather(Object obj,CustomFieldInfo fieldInfo) {
		if(fieldInfo!=null){
			if(selected.size()>0){
				// Leaves fieldInfo untouched when nothing is selected.
				fieldInfo.setFieldOptionValues(selected.get(0));
			}
		}
	}

	@Override
	public boolean isValid() {
		// Validation follows the field's required flag, even though setTag always draws the star.
		if(field.getIsRequseted().equals((byte) 1)){
			return selected.size()>0;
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
	public List<String> getselected() {
		return selected;
	}
	@Override
	public List<String> list() {
		return menus;
	}
	@Override
	public String uuid() {
		return uuid;
	}
	@Override
	public void select(List<String> menu) {
		// Replaces the selection rather than merging it, so the display shows the first entry of
		// the new list.
		selected.clear();
		selected.addAll(menu);
		reset();
		// Notifies an ISave context only when the field is editable.
		if (editable && mContext instanceof ISave){
			ISave isave = (ISave)mContext;
			isave.beforeSave();
		}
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
		if (mContext instanceof BaseActivity){
			BaseActivity activity = (BaseActivity)mContext;
			if(editable){
				Intent data = new Intent();
				// The casts to Serializable rely on init creating the lists as ArrayLists.
				data.putExtra("selected", (Serializable)getselected());
				data.putExtra("menus", (Serializable)list());
				data.putExtra("modetype", ModeType.RADIO);
				data.putExtra("uuid", uuid());
				data.putExtra("title", title());
				data.putExtra("mode", String.valueOf(getModeType()));
				IGcontext.ProcParam p = new IGcontext.ProcParam(MenuActivity.class.getName(),data,null,null);
				p.requestCode = MenuType.COMPONENT.ordinal();
				activity.gapiSendMsgToProc(p);
			}
		}
	}

}
