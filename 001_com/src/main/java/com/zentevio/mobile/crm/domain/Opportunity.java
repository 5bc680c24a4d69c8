/*
 * Carries one sales opportunity as plain fields with getters and setters, and gives the A-Z lists
 * a sort letter through AlphaAble. alpha() returns a letter pinned by setAlpha, or else derives
 * one from the current name on each call.
 */
package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaAble;
import java.util.Date;

/**
 * 销售机会数据模型。
 */
public class Opportunity extends BaseObject implements AlphaAble<Opportunity> {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	/**
	 * A Double that stays null until set; unboxing a null price throws.
	 */
	private Double price;
	private Date dealDate;
	private Long belongUid;
	private Long clientId;
	/**
	 * It is stored next to clientId with no link here, so setting one leaves the other unchanged.
	 */
	private String clientName;
	/**
	 * It is kept as one String, unlike the Long uid fields, and this class does not parse it.
	 */
	private String shareUid;
	private Long companyId;
	private Long createUid;
	private Date createDate;
	private Date updateDate;
	/**
	 * stageName and stageValue are separate fields with their own setters, so nothing here keeps
	 * the name matching the value.
	 */
	private String stageName;
	private Integer stageValue;
	private String src;
	/**
	 * This is an explicit sort letter; null means alpha() uses name.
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

	public Date getDealDate() {
		// Returns the stored Date itself, not a copy.
		return dealDate;
	}

	public void setDealDate(Date dealDate) {
		this.dealDate = dealDate;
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

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public Integer getStageValue() {
		return stageValue;
	}

	public void setStageValue(Integer stageValue) {
		this.stageValue = stageValue;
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
		// Nothing is cached: while alpha is null, a later setName changes the letter returned.
		return alpha != null ? alpha : alphaOf(name);
	}

	@Override
	public void setAlpha(String alpha) {
		// Setting null restores the letter derived from the name.
		this.alpha = alpha;
	}

}
