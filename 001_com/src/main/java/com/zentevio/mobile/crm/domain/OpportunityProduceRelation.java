/*
 * Holds one product line of an opportunity or a deal: which product, how many of it and the line's
 * total price, with opportunityId and dealId naming the record it belongs to. All fields are boxed
 * and nullable, with plain accessors and no checks.
 */
package com.zentevio.mobile.crm.domain;

/**
 * 机会或合同上的产品(数量与总价)。
 */
public class OpportunityProduceRelation extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long produceId;
	private Long quantity;
	/**
	 * Stored as given; nothing here derives it from quantity and a unit price.
	 */
	private Double totalPrice;
	private Long opportunityId;
	private Long dealId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getProduceId() {
		return produceId;
	}

	public void setProduceId(Long produceId) {
		this.produceId = produceId;
	}

	public Long getQuantity() {
		return quantity;
	}

	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public Long getOpportunityId() {
		return opportunityId;
	}

	public void setOpportunityId(Long opportunityId) {
		this.opportunityId = opportunityId;
	}

	public Long getDealId() {
		return dealId;
	}

	public void setDealId(Long dealId) {
		this.dealId = dealId;
	}

}
