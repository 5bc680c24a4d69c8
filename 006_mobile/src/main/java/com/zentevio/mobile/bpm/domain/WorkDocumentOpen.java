/*
 * Plain bean of fourteen properties with no logic: each getter returns what its setter stored.
 * Unlike the other classes in this package, it neither extends JSONObjectAble nor implements
 * Serializable.
 */
package com.zentevio.mobile.bpm.domain;

import java.util.Date;

public class WorkDocumentOpen {

	/**
	 * Each Long field starts null, so unboxing an unset one throws NullPointerException. The
	 * existing flag starts false.
	 */
	private Long id;
	private Long uid;
	private Long appid;
	private Long openid;
	private String opentype;
	private Long wid;
	private String eventId;
	private String messageBody;
	private String openname;
	private boolean existing;
	/**
	 * The Date is stored and returned by reference with no copy, so changing the returned object
	 * changes this bean too.
	 */
	private Date rdate;
	private Long ruid;
	private String listid;
	private String cacheid;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public Long getAppid() {
		return appid;
	}
	public void setAppid(Long appid) {
		this.appid = appid;
	}
	public Long getOpenid() {
		return openid;
	}
	public void setOpenid(Long openid) {
		this.openid = openid;
	}
	public String getOpentype() {
		return opentype;
	}
	public void setOpentype(String opentype) {
		this.opentype = opentype;
	}
	public Long getWid() {
		return wid;
	}
	public void setWid(Long wid) {
		this.wid = wid;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getMessageBody() {
		return messageBody;
	}
	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}
	public String getOpenname() {
		return openname;
	}
	public void setOpenname(String openname) {
		this.openname = openname;
	}
	public boolean isExisting() {
		return existing;
	}
	public void setExisting(boolean existing) {
		this.existing = existing;
	}
	public Date getRdate() {
		return rdate;
	}
	public void setRdate(Date rdate) {
		this.rdate = rdate;
	}
	public Long getRuid() {
		return ruid;
	}
	public void setRuid(Long ruid) {
		this.ruid = ruid;
	}
	public String getListid() {
		return listid;
	}
	public void setListid(String listid) {
		this.listid = listid;
	}
	public String getCacheid() {
		return cacheid;
	}
	public void setCacheid(String cacheid) {
		this.cacheid = cacheid;
	}
	
}
