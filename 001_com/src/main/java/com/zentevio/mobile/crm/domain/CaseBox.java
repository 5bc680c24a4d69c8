/*
 * Holds one case box as plain fields with getters and setters, and gives the A-Z lists a sort
 * letter through AlphaAble. The only logic is alpha(), which prefers a letter set by setAlpha and
 * otherwise derives one from the name each time it is called.
 */
package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaAble;
import java.util.Date;

/**
 * 案例夹(日程)。
 */
public class CaseBox extends BaseObject implements AlphaAble<CaseBox> {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String summary;
	private String pinyin;
	/**
	 * The flags are Byte objects that stay null until set, so callers must check for null before
	 * unboxing.
	 */
	private Byte isAllRead;
	private Byte isAllUse;
	private Long createUid;
	private Date createDate;
	/**
	 * This overrides the letter alpha() returns. It stays null unless setAlpha is called, and
	 * setting it back to null makes alpha() derive the letter from the name again.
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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public Byte getIsAllRead() {
		return isAllRead;
	}

	public void setIsAllRead(Byte isAllRead) {
		this.isAllRead = isAllRead;
	}

	public Byte getIsAllUse() {
		return isAllUse;
	}

	public void setIsAllUse(Byte isAllUse) {
		this.isAllUse = isAllUse;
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

	/**
	 * Sort letter for the A-Z lists: the one set by setAlpha, else the first letter of the name's
	 * pinyin ("#" when it is not A-Z).
	 */
	@Override
	public String alpha() {
		// The derived letter is not stored, so a later setName changes it. The pinyin field is
		// never read here.
		return alpha != null ? alpha : alphaOf(name);
	}

	@Override
	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

}
