/*
 * Carries one deal record as plain fields with getters and setters, and gives the A-Z lists a sort
 * letter through AlphaAble. alpha() returns the letter set by setAlpha when there is one.
 * Otherwise it derives a letter from the current name on every call, so renaming a deal moves it
 * unless a letter was pinned.
 */
package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaAble;
import java.util.Date;

/**
 * 合同数据模型。
 */
public class Deal extends BaseObject implements AlphaAble<Deal> {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	/**
	 * A Double that stays null until set; unboxing a null price throws.
	 */
	private Double price;
	/**
	 * The three dates are independent. Nothing here checks that startDate comes before endDate or
	 * relates either of them to signDate.
	 */
	private Date signDate;
	private Date startDate;
	private Date endDate;
	private Long belongUid;
	private Long clientId;
	/**
	 * It is stored next to clientId with no link here, so updating one leaves the other as it was.
	 */
	private String clientName;
	private Long opportunityId;
	private String shareUid;
	private Long companyId;
	private Long createUid;
	private Date createDate;
	private Date updateDate;
	/**
	 * Plain stored text; this class does not derive it from any other field.
	 */
	private String statusName;
	/**
	 * A Byte flag object that stays null until set.
	 */
	private Byte hasAttachment;
	private String src;
	/**
	 * This is an explicit sort letter; null means alpha() derives one from name.
	 */
	private String alpha;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Date getSignDate() {
		// The Date getters hand back the stored object, not a copy, so changes to it show in this
		// deal.
		return signDate;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Long getBelongUid() {
		return belongUid;
	}

	public void setBelongUid(Long belongUid) {
		this.belongUid = belongUid;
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

	public Long getOpportunityId() {
		return opportunityId;
	}

	public void setOpportunityId(Long opportunityId) {
		this.opportunityId = opportunityId;
	}

	public String getShareUid() {
		return shareUid;
	}

	public void setShareUid(String shareUid) {
		this.shareUid = shareUid;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public Long getCreateUid() {
		return createUid;
	}

	public void setCreateUid(Long createUid) {
		this.createUid = createUid;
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

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public Byte getHasAttachment() {
		return hasAttachment;
	}

	public void setHasAttachment(Byte hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	/**
	 * Sort letter for the A-Z lists: the one set by setAlpha, else the first letter of the name's
	 * pinyin ("#" when it is not A-Z).
	 */
	@Override
	public String alpha() {
		// Nothing is cached: the derived letter is recomputed on each call.
		return alpha != null ? alpha : alphaOf(name);
	}

	@Override
	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

}
