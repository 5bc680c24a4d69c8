/*
 * Holds one extra item of a card, linked to it by cardId, with a name and content to show and its
 * dates.
 */
package com.zentevio.mobile.contact.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;

/**
 * One extra item (phone, address, web page...) of a card; type is its CodeConfig code (C0100...).
 */
public class CardExtraInfo extends JSONObjectAble implements Serializable {
	/**
	 * Fixes the serialized form's version, so saved items still read back after fields change.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * The id of the Card this item belongs to; the item has no reference to the Card object.
	 */
	private Long cardId;
	/**
	 * A String code, unlike the Byte codes on Card, so it is compared as text.
	 */
	private String type;
	private String name;
	/**
	 * The value shown for the item, as free text, with no parsing done here.
	 */
	private String content;
	private Date readTime;
	private Date createTime;
	private Date updateTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCardId() {
		return cardId;
	}

	public void setCardId(Long cardId) {
		this.cardId = cardId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
