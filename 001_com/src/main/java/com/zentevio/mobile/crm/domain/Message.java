/*
 * Carries one message as plain fields with getters and setters. Each related record appears as an
 * id and a name set by separate setters, so nothing here keeps a pair in step. AlphaAble is met
 * only in form: alpha() always returns an empty string and setAlpha drops its argument.
 */
package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaAble;
import java.util.Date;

/**
 * CRM 消息。
 */
public class Message extends BaseObject implements AlphaAble<Message> {
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * type and status are Integer codes stored as given. They have no range checks here and are
	 * null until set.
	 */
	private Integer type;
	private Integer status;
	/**
	 * fromUid and toUid are independent Long fields, each null until set.
	 */
	private Long fromUid;
	private Long toUid;
	private String subject;
	private Date createDate;
	private Long recordId;
	/**
	 * The field is spelled recoredName, as are its getter and setter, unlike recordId. Code that
	 * looks it up by name must use this spelling.
	 */
	private String recoredName;
	/**
	 * recordAttId, recordAttName and attName are set separately, and this class does not relate
	 * attName to the record attachment.
	 */
	private Long recordAttId;
	private String recordAttName;
	private String attName;
	/**
	 * Each id and name pair below is null until set, and any subset of the pairs may be set.
	 */
	private Long clientId;
	private String clientName;
	private Long caseId;
	private String caseName;
	private Long dealId;
	private String dealName;
	private Long opportunityId;
	private String opportunityName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getFromUid() {
		return fromUid;
	}

	public void setFromUid(Long fromUid) {
		this.fromUid = fromUid;
	}

	public Long getToUid() {
		return toUid;
	}

	public void setToUid(Long toUid) {
		this.toUid = toUid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getCreateDate() {
		// Returns the stored Date itself, so changing it changes this message.
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public String getRecoredName() {
		return recoredName;
	}

	public void setRecoredName(String recoredName) {
		this.recoredName = recoredName;
	}

	public Long getRecordAttId() {
		return recordAttId;
	}

	public void setRecordAttId(Long recordAttId) {
		this.recordAttId = recordAttId;
	}

	public String getRecordAttName() {
		return recordAttName;
	}

	public void setRecordAttName(String recordAttName) {
		this.recordAttName = recordAttName;
	}

	public String getAttName() {
		return attName;
	}

	public void setAttName(String attName) {
		this.attName = attName;
	}

	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public Long getDealId() {
		return dealId;
	}

	public void setDealId(Long dealId) {
		this.dealId = dealId;
	}

	public String getDealName() {
		return dealName;
	}

	public void setDealName(String dealName) {
		this.dealName = dealName;
	}

	public Long getOpportunityId() {
		return opportunityId;
	}

	public void setOpportunityId(Long opportunityId) {
		this.opportunityId = opportunityId;
	}

	public String getOpportunityName() {
		return opportunityName;
	}

	public void setOpportunityName(String opportunityName) {
		this.opportunityName = opportunityName;
	}

	/**
	 * Messages have no sort letter; AlphaAble always gets an empty string.
	 */
	@Override
	public String alpha() {
		// The result is constant, so in an A-Z list every message gets the same empty letter.
		return "";
	}

	/**
	 * The body is empty: whatever is passed, alpha() keeps returning an empty string.
	 */
	@Override
	public void setAlpha(String alpha) {
	}

}
