/*
 * Flat snake_case form of one custom-field value, built by the static valueOf from any
 * CustomFieldInfo plus the matching CustomField definition. The two times are kept as formatted
 * strings rather than Date objects.
 */
package com.zentevio.mobile.crm.domain;

import android.text.format.DateFormat;

public class CusInfo extends BaseObject {
	private Long id;
	/**
	 * Copied from the CustomField definition rather than from the value, since CustomFieldInfo has
	 * no type getter.
	 */
	private Long custom_field_type_id;
	private Long custom_field_id;
	private String field_option_values;
	private String field_option_names;
	private String txt_value;
	/**
	 * Text in "yyyy-MM-dd kk:mm" form, or null when the source time was null; the same holds for
	 * end_time.
	 */
	private String start_time;
	private String end_time;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCustom_field_id() {
		return custom_field_id;
	}

	public void setCustom_field_id(Long custom_field_id) {
		this.custom_field_id = custom_field_id;
	}

	public String getField_option_values() {
		return field_option_values;
	}

	public void setField_option_values(String field_option_values) {
		this.field_option_values = field_option_values;
	}

	public String getField_option_names() {
		return field_option_names;
	}

	public void setField_option_names(String field_option_names) {
		this.field_option_names = field_option_names;
	}

	public Long getCustom_field_type_id() {
		return custom_field_type_id;
	}

	public void setCustom_field_type_id(Long custom_field_type_id) {
		this.custom_field_type_id = custom_field_type_id;
	}
	


	public String getTxt_value() {
		return txt_value;
	}

	public void setTxt_value(String txt_value) {
		this.txt_value = txt_value;
	}

	
	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * cf and field must be non-null, and so must field's type id. Ids, option names, option values
	 * and text are copied as they are, nulls included.
	 */
	public static CusInfo valueOf(CustomFieldInfo cf, CustomField field){
		CusInfo cus = new CusInfo();
		cus.setId(cf.getId());
		cus.setCustom_field_id(cf.getCustomFieldId());
		cus.setField_option_names(cf.getFieldOptionNames());
		cus.setField_option_values(cf.getFieldOptionValues());
		cus.setTxt_value(cf.getTxtValue());
		// Each time is formatted only when present, so a missing date leaves null rather than an
		// empty string.
		if(null != cf.getStartTime()) cus.setStart_time(  DateFormat.format("yyyy-MM-dd kk:mm", cf.getStartTime()).toString());
    	if(null != cf.getEndTime()) cus.setEnd_time(DateFormat.format("yyyy-MM-dd kk:mm", cf.getEndTime()).toString());
		cus.setCustom_field_type_id( Long.valueOf (field.getCustomFieldTypeId().intValue()));
		return cus;
	}

}
