/*
 * Holds a map from a Long record id to its CaseBox.
 */
package com.zentevio.mobile.crm.contact;

import com.zentevio.mobile.crm.domain.CaseBox;

import java.util.Map;

public class ListCaseBoxByRecord {
	Map<Long, CaseBox> recordIdCaseBoxMap;

}
