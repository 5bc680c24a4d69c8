package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaAble;

/**
 * 产品。
 */
public class Produce extends BaseObject implements AlphaAble<Produce> {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String number;
	private Double price;
	private String unit;
	private Integer status;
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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Sort letter for the A-Z lists: the one set by setAlpha, else the first letter of the name's
	 * pinyin ("#" when it is not A-Z).
	 */
	@Override
	public String alpha() {
		return alpha != null ? alpha : alphaOf(name);
	}

	@Override
	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

}
