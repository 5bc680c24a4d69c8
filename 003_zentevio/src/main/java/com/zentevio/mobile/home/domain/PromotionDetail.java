/*
 * Serializable bean for one promotion line, linking a promotion id to an app id and an asp id,
 * with month counts, a name and a deduction percent. Every member is a plain getter or setter.
 */
package com.zentevio.mobile.home.domain;

import java.io.Serializable;

public class PromotionDetail  implements Serializable{

	/**
	 * Fixed serialization version id; keep it unchanged while stored or sent forms of this class
	 * must remain readable.
	 */
	private static final long serialVersionUID = -3351768529630200350L;
	private Long id;
	private Long promotionsId;
	private Long appId;
	private Long aspId;
	private Integer buyMonths;
	private Integer presentationMonths;
	private String name;
	/**
	 * Kept as a Double exactly as set; no range or scale is enforced here.
	 */
	private Double deductPercent;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getPromotionsId() {
		return promotionsId;
	}
	public void setPromotionsId(Long promotionsId) {
		this.promotionsId = promotionsId;
	}
	public Long getAppId() {
		return appId;
	}
	public void setAppId(Long appId) {
		this.appId = appId;
	}
	public Long getAspId() {
		return aspId;
	}
	public void setAspId(Long aspId) {
		this.aspId = aspId;
	}
	public Integer getBuyMonths() {
		return buyMonths;
	}
	public void setBuyMonths(Integer buyMonths) {
		this.buyMonths = buyMonths;
	}
	public Integer getPresentationMonths() {
		return presentationMonths;
	}
	public void setPresentationMonths(Integer presentationMonths) {
		this.presentationMonths = presentationMonths;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Double getDeductPercent() {
		return deductPercent;
	}
	public void setDeductPercent(Double deductPercent) {
		this.deductPercent = deductPercent;
	}

}
