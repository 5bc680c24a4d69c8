/*
 * Holds a box of cards as the contact screens receive it, with alpha choosing its list section;
 * boxes order by section, then by name.
 */
package com.zentevio.mobile.contact.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.util.JSONObjectAble;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A box (a group of cards) owned by a user; cardLst holds the ids of the cards put in it.
 */
public class Box extends JSONObjectAble implements Serializable, Comparable<Box> {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long ownerId;
	private String name;
	private Byte type;
	private Date createTime;
	private Date updateTime;
	/**
	 * Holds card ids, not Card objects; BoxAndCards pairs a box with the full cards.
	 */
	private List<Long> cardLst;
	private String alpha;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Byte getType() {
		return type;
	}

	public void setType(Byte type) {
		this.type = type;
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

	public List<Long> getCardLst() {
		return cardLst;
	}

	public void setCardLst(List<Long> cardLst) {
		this.cardLst = cardLst;
	}

	public String getAlpha() {
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	/**
	 * Boxes sort by alpha section (" " first, "#" last), then by name.
	 */
	@Override
	public int compareTo(Box another) {
		// A box with no section is compared as "#", the same as the last section.
		String a1 = alpha == null ? "#" : alpha;
		String a2 = another.getAlpha() == null ? "#" : another.getAlpha();
		int c = AlphaUtil.stringCompareTo(a1, a2);
		if (c == 0) {
			String n1 = name == null ? "" : name;
			String n2 = another.getName() == null ? "" : another.getName();
			// Names compare case-sensitively, unlike Card's pinyin. For example "Team" sorts
			// before "alpha", because uppercase letters have lower char values. A null name counts
			// as "" and sorts first.
			c = n1.compareTo(n2);
		}
		return c;
	}

}
