/*
 * Holds a record list, a count and long-keyed maps to names, attachments, case boxes and comment
 * counts; RecordActivity looks attachments up by getRandom and case boxes by id.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.RecordAttachment;

import java.util.List;
import java.util.Map;

public class ListRecord {

	public List<Record> list;
	public int count;
	public Map<Long, String> clientNameMap;
	public Map<Long, String> opportunityNameMap;
	public Map<Long, String> dealNameMap;
	public Map<Long, List<RecordAttachment>> attachmentResultMap;
	public Map<Long, List<CaseBox>> recordIdCaseBoxMap;
	public Map<Long, Integer> commentCountMap;
	public Map<Long, String> personNameMap;
}
