/*
 * Pairs a list of record-case relations with a map from long ids to case boxes.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.RecordCaseRelation;

import java.util.List;
import java.util.Map;

public class ListRecordCaseBox {

	public List<RecordCaseRelation> list;
	public Map<Long, CaseBox> caseBoxMap;
}
