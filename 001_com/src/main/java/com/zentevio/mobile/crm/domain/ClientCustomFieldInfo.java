/*
 * Holds the value one client has for one custom field and exposes it through CustomFieldInfo, so
 * shared code reads client and deal values alike. The static valueOf turns a field definition and
 * its option list into a blank value shaped by the field type: option fields get their option
 * names joined, date fields get empty times, and text fields get empty text.
 */
package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.crm.FieldType;

import java.util.Date;
import java.util.List;

/**
 * Custom field value attached to a client, readable through the CustomFieldInfo view.
 */
public class ClientCustomFieldInfo extends BaseObject implements CustomFieldInfo {
	private static final long serialVersionUID = 1L;
	
	private Long id ;
	private Long clientId; 
	private Long companyId ;
	private Long customFieldId ;
	private Date startTime ;
	private Date endTime ;
	/**
	 * Only option fields use these two strings; valueOf fills the names as a comma-joined list and
	 * sets the values to "".
	 */
	private String fieldOptionValues; 
	private String fieldOptionNames; 
	private String txtValue ;
	private Date createDate ;
	private Date updateDate ;
	private Long updateUid ;
	private Long createUid ;
	
	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	@Override
	public Long getCustomFieldId() {
		return customFieldId;
	}

	public void setCustomFieldId(Long customFieldId) {
		this.customFieldId = customFieldId;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}
	@Override
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	@Override
	public Date getEndTime() {
		return endTime;
	}
	@Override
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	@Override
	public String getFieldOptionValues() {
		return fieldOptionValues;
	}
	@Override
	public void setFieldOptionValues(String fieldOptionValues) {
		this.fieldOptionValues = fieldOptionValues;
	}

	@Override
	public String getFieldOptionNames() {
		return fieldOptionNames;
	}
	public void setFieldOptionNames(String fieldOptionNames) {
		this.fieldOptionNames = fieldOptionNames;
	}
	@Override
	public String getTxtValue() {
		return txtValue;
	}
	@Override
	public void setTxtValue(String txtValue) {
		this.txtValue = txtValue;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	public Long getUpdateUid() {
		return updateUid;
	}
	public void setUpdateUid(Long updateUid) {
		this.updateUid = updateUid;
	}
	public Long getCreateUid() {
		return createUid;
	}
	public void setCreateUid(Long createUid) {
		this.createUid = createUid;
	}

	
	/**
	 * Client values have no status, so this always returns an empty string.
	 */
	@Override
	public String getStatusName() {
		return "";
	}

	/**
	 * Builds a new, unsaved value for customField; only customFieldId comes from the field, and
	 * the rest depends on its type. The list may hold options of several fields, and only those
	 * whose customFieldId matches are used.
	 */
	public static ClientCustomFieldInfo valueOf(CustomField customField, List<CustomFieldValue> list){
		ClientCustomFieldInfo oci = new ClientCustomFieldInfo();
		oci.setCustomFieldId(customField.getId());
		// Type codes outside FieldType give EMPTY, which matches none of the branches below, so
		// the result then carries only the field id.
		FieldType ft = FieldType.valueOf(customField.getCustomFieldTypeId().intValue());
		if(ft == FieldType.CHECKBOX || ft == FieldType.RADIO || ft == FieldType.MENU){//选项类字段
			StringBuilder names = new StringBuilder();
			for(CustomFieldValue cfv : list){
				// Example: field id 7 with list entries (7,"High"), (9,"Low"), (7,"Mid") gives the
				// names "High,Mid"; when nothing matches, the names are "".
				if(cfv.getCustomFieldId().equals(oci.getCustomFieldId())){
					if(names.length() > 0) names.append(",");
					names.append(cfv.getName());
				}
			}
			oci.setFieldOptionNames(names.toString());
			oci.setFieldOptionValues("");
		}
		if(ft == FieldType.DATE){
			oci.setStartTime(null);
			// Only an isTimeSeg of exactly 1 touches the end time; a null isTimeSeg throws
			// NullPointerException here.
			if(customField.getIsTimeSeg().equals(new Byte((byte)0x01))){ //分段
				oci.setEndTime(null);
			}
		}
		if(ft == FieldType.TEXTAREA || ft == FieldType.TEXTFIELD){//单行文本、多行文本
			oci.setTxtValue("");
		}
		return oci;
	}
}
