/*
 * Shared view of a custom-field value, so CusInfo.valueOf can flatten any implementation, such as
 * OpportunityCustomFieldInfo, the same way.
 */
package com.zentevio.mobile.crm.domain;

import java.util.Date;

public interface CustomFieldInfo {

	Long getId();

	Long getCustomFieldId();

	Date getStartTime();
	void setStartTime(Date startTime);

	Date getEndTime();
	void setEndTime(Date endTime);

	String getFieldOptionValues();
	void setFieldOptionValues(String fieldOptionValues);

	String getFieldOptionNames();

	String getTxtValue();
	void setTxtValue(String txtValue);

	String getStatusName();

}
