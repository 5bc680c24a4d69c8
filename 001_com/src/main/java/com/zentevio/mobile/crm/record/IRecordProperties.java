/*
 * Getters for a record's attachments, case boxes, client, opportunity, deal and getCanAtUser's
 * user-id list; RecordActivity answers them from its intent extras or latest reload.
 */
package com.zentevio.mobile.crm.record;

import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.Deal;
import com.zentevio.mobile.crm.domain.Opportunity;
import com.zentevio.mobile.crm.domain.RecordAttachment;

import java.util.List;

public interface IRecordProperties {
	public List<RecordAttachment> getAttachments();
	public List<CaseBox> getCaseBoxes();
	public Client getClient();
	public Opportunity getOpportunity();
	public Deal getDeal();
	public List<Long> getCanAtUser();
}
