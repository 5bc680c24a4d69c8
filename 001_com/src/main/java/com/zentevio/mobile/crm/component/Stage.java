/*
 * Shows a custom field whose options each pair a name with an integer percentage, and derives an
 * expected amount from that percentage and a price. setTag, add and setEditable fill in the field,
 * the options and the editable flag. setPrice and select redraw the stage, percentage and expected
 * texts through reset, which reads only the first selected bean. When editable, tapping the stage
 * text sends the options and the selection to StageActivity through gapiSendMsgToProc. The getters
 * expose the current stage, its ids and the option list for saving.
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
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.menu.StageActivity;
import com.zentevio.mobile.crm.menu.StringIntegerBean;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class Stage extends TableLayout implements Component,IMenu<StringIntegerBean>{

	protected boolean first = true;
	protected ModeType mode;
	protected boolean editable;
	protected Context mContext;
	protected TextView name;
	protected ImageView arrow;
	private CustomField field;
	protected boolean constructed=false;
	protected List<StringIntegerBean> selected;
	protected List<StringIntegerBean> menus;
	protected String uuid;
	protected double price;
	protected TextView stage;
	protected TextView possibility;
	protected TextView expect;
	protected Stage _this = this;
	protected int stage_value;
	/**
	 * Stay 0 until setTag or add sets them, so callers can see 0 when no field data has arrived.
	 */
	protected Long stage_id = 0l;
	protected String stage_name = "";
	protected Long custom_field_id = 0l;
	protected String option_names = "";
	
	public Stage(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Stage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Crm);
		mode = ModeType.valueOf(mTypedArray.getString(1));
		mTypedArray.recycle();
		init();
		
	}
	public Long getStageId(){
		return stage_id;
	}	
	public String getStageName(){
		return stage_name;
	}	
	public int getStageValue(){
		return stage_value;
	}	
	public Long getCustomFieldId(){
		return custom_field_id;
	}	
	public String getOptionNames(){
		// Rebuilt from menus on each call, so the names that add copied from CustomFieldInfo are
		// replaced here.
		option_names = "";
		for(StringIntegerBean bean : menus){
			if(StringUtils.isNotEmpty(option_names)){
				option_names += ",";
			}
			// Each option becomes "key:value", so options Lead/10 and Won/100 give
			// "Lead:10,Won:100".
			option_names += bean.key+":"+bean.value;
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
		Drawable compulsory;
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
	
	public void construct() {
		// Finds the child views once and routes clicks on the stage text to onClick; the later
		// methods use these views.
		if(!constructed){
			stage = (TextView)this.findViewById(R.id.stage);
			stage.setOnClickListener(this);
			name=(TextView)this.findViewById(R.id.name);
			arrow = (ImageView)this.findViewById(R.id.style_arrow);
			possibility = (TextView)this.findViewById(R.id.possibility);
			expect= (TextView)this.findViewById(R.id.expect);
			constructed=true;
		}
	}
	
	public void setPrice(double price){
		this.price=price;
		// Redraws with the new price, but only when a stage is already selected.
		reset();
	}
	
	private void reset(){
		if(selected.size()>0){
			StringIntegerBean bean = selected.get(0);
			stage.setText(bean.key);
			possibility.setText(bean.value+"%");
			// The expected amount is percentage times price over 100, for example value 30 and
			// price 2000 give 600.0, shown as "600.0".
			expect.setText((bean.value*price/100.0)+"");
			stage_name = bean.key;
			stage_value = bean.value;
		}
	}
	public void add(CustomFieldValue fieldValue ,CustomFieldInfo customFieldInfo){
		construct();
		StringIntegerBean bean = new StringIntegerBean();
		bean.key = fieldValue.getName();
		bean.value = fieldValue.getValue();
		menus.add(bean);
		// With null info the option is only listed; no selection or id is set.
		if(customFieldInfo!=null){
			// Selects the option whose name equals the stored option value and redraws at once
			// with the current price.
			if(fieldValue.getName().equals(customFieldInfo.getFieldOptionValues())){
				selected.add(bean);
				reset();
			}
			custom_field_id=customFieldInfo.getCustomFieldId();
			option_names=customFieldInfo.getFieldOptionNames();
			stage_id = customFieldInfo.getId();
		}
	}
	
	
	protected void init() {
		selected=new ArrayList<StringIntegerBean>();
		menus=new ArrayList<StringIntegerBean>();
		uuid=UUID.randomUUID().toString();
	}

	@Override
	public void gather(Object obj,CustomFieldInfo fieldInfo) {
		if(fieldInfo!=null){
			// Leaves fieldInfo untouched when nothing is selected, so an earlier stored value is
			// kept.
			if(selected.size()>0){
				fieldInfo.setFieldOptionValues(selected.get(0).key);
			}
		}
	}

	@Override
	public boolean isValid() {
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
	public List<StringIntegerBean> getselected() {
		return selected;
	}
	@Override
	public List<StringIntegerBean> list() {
		return menus;
	}
	@Override
	public String uuid() {
		return uuid;
	}
	@Override
	public void select(List<StringIntegerBean> menu) {
		selected.clear();
		selected.addAll(menu);
		// reset reads only index 0, so the display follows the first bean in the new selection.
		for(StringIntegerBean bean : selected){
			reset();
		}
		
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
				IGcontext.ProcParam p = new IGcontext.ProcParam(StageActivity.class.getName(),data,null,null);
				// The request code COMPONENT.ordinal() is attached to the request sent to
				// StageActivity.
				p.requestCode = MenuType.COMPONENT.ordinal();
				activity.gapiSendMsgToProc(p);
			}
		}
	}

}
