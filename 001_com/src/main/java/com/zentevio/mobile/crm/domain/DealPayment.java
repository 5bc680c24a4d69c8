/*
 * Holds one payment entry of a deal as plain fields with getters and setters, with no logic or
 * checks of its own.
 */
package com.zentevio.mobile.crm.domain;

import java.util.Date;

/**
 * 合同的回款或回款计划。
 */
public class DealPayment extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Links the entry to its deal by id only; nothing here holds the Deal object itself.
	 */
	private Long dealId;
	/**
	 * term, payWay, billStatus and type are stored codes with no range checks in this class, and
	 * all of them are null until set.
	 */
	private Integer term;
	/**
	 * A Double that stays null until set; unboxing a null price throws.
	 */
	private Double price;
	private Date payDate;
	private Integer payWay;
	private Byte billStatus;
	/**
	 * responseUid and responseUname are set separately, so nothing keeps the name in step with the
	 * uid.
	 */
	private Long responseUid;
	private String responseUname;
	private Long createUid;
	private String summary;
	private Integer type;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDealId() {
		return dealId;
	}

	public void setDealId(Long dealId) {
		this.dealId = dealId;
	}

	public Integer getTerm() {
		return term;
	}

	public void setTerm(Integer term) {
		this.term = term;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Date getPayDate() {
		return payDate;
	}

	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}

	public Integer getPayWay() {
		return payWay;
	}

	public void setPayWay(Integer payWay) {
		this.payWay = payWay;
	}

	public Byte getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(Byte billStatus) {
		this.billStatus = billStatus;
	}

	public Long getResponseUid() {
		return responseUid;
	}

	public void setResponseUid(Long responseUid) {
		this.responseUid = responseUid;
	}

	public String getResponseUname() {
		return responseUname;
	}

	public void setResponseUname(String responseUname) {
		this.responseUname = responseUname;
	}

	public Long getCreateUid() {
		return createUid;
	}

	public void setCreateUid(Long createUid) {
		this.createUid = createUid;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}
