/*
 * Record of one task activity entry: the ids and names pId, pName, tId, pCreatorUid, uId and
 * uName, title and description text, a date and a msgType code. The accessors store and return
 * values unchanged.
 */
package com.zentevio.mobile.epms.domain;

import java.util.Date;

/**
 * 任务动态(留言、日志)
 */
public class NewsLog extends BaseObject {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long pId;
	private String pName;
	private Long tId;
	private Long pCreatorUid;
	private Long uId;
	private String uName;
	private String logTittle;
	private String logDescription;
	/**
	 * The Date is stored by reference, so the caller and this record share one mutable instance.
	 */
	private Date logDate;
	/**
	 * Boxed type code; it is null until set.
	 */
	private Integer msgType;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getpId() {
		return pId;
	}
	public void setpId(Long pId) {
		this.pId = pId;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public Long gettId() {
		return tId;
	}
	public void settId(Long tId) {
		this.tId = tId;
	}
	public Long getpCreatorUid() {
		return pCreatorUid;
	}
	public void setpCreatorUid(Long pCreatorUid) {
		this.pCreatorUid = pCreatorUid;
	}
	/**
	 * getuId and getuName keep the lowercase first letter of uId and uName in the accessor names.
	 */
	public Long getuId() {
		return uId;
	}
	public void setuId(Long uId) {
		this.uId = uId;
	}
	public String getuName() {
		return uName;
	}
	public void setuName(String uName) {
		this.uName = uName;
	}
	public String getLogTittle() {
		return logTittle;
	}
	public void setLogTittle(String logTittle) {
		this.logTittle = logTittle;
	}
	public String getLogDescription() {
		return logDescription;
	}
	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}
	public Date getLogDate() {
		return logDate;
	}
	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}
	public Integer getMsgType() {
		return msgType;
	}
	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}
}
