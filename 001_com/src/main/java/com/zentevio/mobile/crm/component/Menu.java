/*
 * Shows one single-choice custom field as a label, a value text and an arrow, and acts as the
 * IMenu data source for the popup that MenuUtil opens. setTag must run first, because it stores
 * the CustomField that title and isValid read and marks required fields with a star. add collects
 * option names and preselects the one saved in the CustomFieldInfo. select replaces the choice and
 * notifies an ISave host, and gather writes the first choice back.
 */
package com.zentevio.mobile.crm.component;

import android.app.Activity;
import android.content.Context;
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
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.menu.MenuUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Menu extends TableLayout implements Component, IMenu<String>
{
	/**
	 * Random id created for each instance in init and returned by uuid.
	 */
	protected String				uuid;

	protected ImageView				arrow;
	protected TextView				name;
	protected TextView				value;
	protected List<String>			selected;
	protected List<String>			menus;
	protected boolean editable;

	protected boolean				first = true;
	protected Context				mContext;
	protected ModeType mode;
	protected boolean				constructed = false;
	protected Menu 					_this = this;

	private CustomField field;


	public Menu(Context context)
	{
		super(context);
		mContext = context;
		init();
	}



	public Menu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		/*
		 * 获取自定义的属性 mode
		 */
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
		// Index 1 of the Crm styleable gives the mode name. ModeType.valueOf throws if the
		// attribute is missing or is not a constant name.
		mode = ModeType.valueOf(mTypedArray.getString(1));
		mTypedArray.recycle();
		
		init();
	}

	@Override
	public void setTag(Object tag) {
		construct();

		super.setTag(tag);
		// The tag must be a CustomField; any other object fails the cast here.
		field = ((CustomField) this.getTag());
		name.setText(field.getName());
		Drawable d;
		// A required flag equal to 1 shows the star icon; any other value shows the star
		// placeholder drawable.
		if(((CustomField) this.getTag()).getIsRequseted().equals((byte) 1))
		{
			d  =((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star);
			d.setBounds(d.getBounds());   
		}
		else {
			d  = ((Activity)mContext).getResources().getDrawable(R.drawable.crm_ico_star_holder);
			d.setBounds(d.getBounds());   
		}
		name.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
	}

	@Override
	public void setEditable(boolean editable) {
		construct();
		this.editable = editable;
		// The arrow only shows that tapping opens the picker; onClick checks editable on its own.
		if(editable) {
			arrow.setVisibility(View.VISIBLE);
		}
		else {
			arrow.setVisibility(View.INVISIBLE);
		}
	}
	
	//做些准备工作
	public void construct(){
		// Views are looked up once. setTag, setEditable and add each call this, so it works
		// whichever of them runs first.
		if (!constructed) {
			value = (TextView) findViewById(R.id.value);
			value.setOnClickListener(this);
			name = (TextView) findViewById(R.id.name);
			arrow = (ImageView) findViewById(R.id.style_arrow);
	
			constructed = true;
		}
	}
	
	//增加弹出的菜单
	public void add(CustomFieldValue field, CustomFieldInfo fieldInfo)
	{
		construct();
		// Each call appends one option. A name equal to the stored option value is also selected,
		// so a duplicate matching name is selected again.
		menus.add(field.getName());
		if (field.getName().equals(fieldInfo.getFieldOptionValues())) {
			selected.add(field.getName());
		}
		// The display joins all selected names with commas; for example, A and B give A,B, and no
		// selection gives empty text.
		StringBuilder sb = new StringBuilder();
		for (String s : selected) {
			if (sb.length()>0) {
				sb.append(",");
			}
			sb.append(s);
		}
		this.value.setText(sb.toString());
	}


	public void init() {
		selected = new ArrayList<String>();
		menus = new ArrayList<String>();
	
		uuid = UUID.randomUUID().toString();  //菜单的唯一标识
	}
	
	@Override
	public void gather(Object obj, CustomFieldInfo customFieldInfo) {
		//只考虑，单选的
		if (selected.size()>0 && customFieldInfo!=null) {
			customFieldInfo.setFieldOptionValues(selected.get(0));
		}
	}

	@Override
	public boolean isValid() {
		// Fails only for a required field with nothing selected. field must already be set by
		// setTag.
		return !field.getIsRequseted().equals((byte) 1) || selected.size()>0;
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
		// Returns the live list, not a copy, so callers see later changes.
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
	public void select(List<String> selected) {
		// The given names are copied into this component's own list, and the display text is
		// rebuilt the same way as in add.
		this.selected.clear();
		this.selected.addAll(selected);
		StringBuilder sb = new StringBuilder();
		for (String s : this.selected) {
			if (sb.length()>0) {
				sb.append(",");
			}
			sb.append(s);
		}
		this.value.setText(sb.toString());
		
		// Only a choice made while editable asks the host to prepare saving.
		if(editable) {
			if( mContext instanceof ISave) {
				((ISave)mContext).beforeSave();
			}
		}
	}



	@Override
	public String title() {
		return field.getName();
	}



	@Override
	public ModeType getModeType() {
		// Always returns NORMAL, whatever mode was read from the XML attributes.
		return ModeType.NORMAL;
	}

	//直接弹出菜单
	@Override
	public void onClick(View view) {
		// Opens the picker only in edit mode and only from a BaseActivity host, passing this
		// component as the menu source.
		if (mContext instanceof BaseActivity && editable) {
			BaseActivity activity = (BaseActivity) mContext;
			MenuUtil.open(MenuType.COMPONENT.ordinal(), activity, this);
		}
	}
}
