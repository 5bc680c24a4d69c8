/*
 * Carries one client or contact record as plain fields with getters and setters, and supplies the
 * A-Z list letter through AlphaAble. alpha() returns a letter when setAlpha has set one and
 * otherwise derives it from the name each time it is called. A renamed client therefore sorts
 * under its new name unless a letter was pinned.
 */
package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaAble;
import java.util.Date;

/**
 * 客户/联系人数据模型。type: 1 客户(公司), 0 联系人。
 */
public class Client extends BaseObject implements AlphaAble<Client> {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String position;
	private Long staffNumber;
	private Long belongUid;
	private Long belongCompanyId;
	/**
	 * This is stored alongside belongCompanyId with no link in this class, so setting one never
	 * updates the other.
	 */
	private String belongCompanyName;
	/**
	 * It is kept as a single String, unlike the Long uid fields, and this class does not parse it.
	 */
	private String shareUid;
	/**
	 * It is an Integer, so it is null until set; compare it with equals or check for null before
	 * unboxing.
	 */
	private Integer type;
	private Long companyId;
	private Long createUid;
	private Date createDate;
	private Date updateDate;
	private Byte hasAttachment;
	private String src;
	/**
	 * It is stored as given. alpha() does not read it and works from name instead.
	 */
	private String pinyin;
	/**
	 * This is an explicit sort letter; null means alpha() derives the letter from name.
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

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public Long getStaffNumber() {
		return staffNumber;
	}

	public void setStaffNumber(Long staffNumber) {
		this.staffNumber = staffNumber;
	}

	public Long getBelongUid() {
		return belongUid;
	}

	public void setBelongUid(Long belongUid) {
		this.belongUid = belongUid;
	}

	public Long getBelongCompanyId() {
		return belongCompanyId;
	}

	public void setBelongCompanyId(Long belongCompanyId) {
		this.belongCompanyId = belongCompanyId;
	}

	public String getBelongCompanyName() {
		return belongCompanyName;
	}

	public void setBelongCompanyName(String belongCompanyName) {
		this.belongCompanyName = belongCompanyName;
	}

	public String getShareUid() {
		return shareUid;
	}

	public void setShareUid(String shareUid) {
		this.shareUid = shareUid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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
		// Returns the stored Date itself, not a copy, so changing it changes this record.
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

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/**
	 * Sort letter for the A-Z lists: the one set by setAlpha, else the first letter of the name's
	 * pinyin ("#" when it is not A-Z).
	 */
	@Override
	public String alpha() {
		// Nothing is cached: while alpha is null, each call recomputes the letter from the current
		// name.
		return alpha != null ? alpha : alphaOf(name);
	}

	@Override
	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

}
