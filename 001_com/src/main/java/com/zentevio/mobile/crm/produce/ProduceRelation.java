/*
 * Carries one product line while the product screens edit it: the product's id, name, unit and
 * unit price, the quantity and line total, and the owning record's id. Unlike the domain relation,
 * it holds the product's display fields, so a screen can show the line without looking the product
 * up.
 */
package com.zentevio.mobile.crm.produce;

import java.io.Serializable;

/**
 * 产品与机会/合同的关联, as the product screens edit it (passed as the "produceRelation" extra).
 * linkerId is the opportunity or deal id; linkerType tells which.
 */
public class ProduceRelation implements Serializable {
	/**
	 * A fixed serialVersionUID lets instances written by one build be read by another while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long produceId;
	private String produceName;
	private String unit;
	private Double price;
	private Long quantity;
	/**
	 * Set independently of price and quantity; no method here multiplies them, so callers must
	 * keep the total in step.
	 */
	private Double totalPrice;
	private Long linkerId;
	/**
	 * A primitive int, so an unset value reads 0, while the boxed fields read null.
	 */
	private int linkerType;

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

	public String getProduceName() {
		return produceName;
	}

	public void setProduceName(String produceName) {
		this.produceName = produceName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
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

	public Long getLinkerId() {
		return linkerId;
	}

	public void setLinkerId(Long linkerId) {
		this.linkerId = linkerId;
	}

	public int getLinkerType() {
		return linkerType;
	}

	public void setLinkerType(int linkerType) {
		this.linkerType = linkerType;
	}
}
