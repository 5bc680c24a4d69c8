/*
 * Holds one staff member's attendance record for a single day as a plain mutable bean: each field
 * has one getter and one setter, and nothing here computes, parses or checks a value. Times and
 * dates are kept as strings in whatever format the caller supplies. Every numeric field uses a
 * wrapper type, so null means the value was never set. Callers fill an instance field by field and
 * read it back the same way.
 */
package com.zentevio.mobile.commons.domain;

/**
 * 简单签到表对象
 * 
 */
public class SimpleSheet {

	// id
	private Long id;
	// 签到时间
	private String signInTime;
	// 签退时间
	private String signOutTime;
	// 签到日期
	private String signDate;
	// 弹性工作签到时间
	private String segSignInTime;
	// 弹性工作签退时间
	private String segSignOutTime;
	// 弹性工作最早签出时间
	private Integer segSignOutAfterLimit;
	// 弹性工作最晚签到时间
	private Integer segSignInBeforeLimit;
	// 弹性工作签到确认状态
	private Integer signInStatusExtConfirm;
	// 弹性工作签退确认状态
	private Integer signOutStatusExtConfirm;
	// 加班时间
	private Integer overtime;
	// 签到确认
	private Integer signInConfirm;
	// 签到状态确认
	private Integer signInStatusConfirm;
	// 签退确认
	private Integer signOutConfirm;
	// 签退状态确认
	private Integer signOutStatusConfirm;
	// 签到状态描述
	private String signInStatusDesc;
	// 签退状态描述
	private String signOutStatusDesc;
	// 员工id
	private Long staffId;
	// 员工名称
	private String staffName;
	// 签到地址
	private String signInAddress;
	// 签退地址
	private String signOutAddress;
	
	/**
	 * Has no counterpart among the other fields, and nothing in this class derives it from
	 * signInTime, so it changes only through setSignInTimeDesc.
	 */
	private String signInTimeDesc;
	
	/**
	 * Likewise set only through setSignOutTimeDesc and independent of signOutTime.
	 */
	private String signOutTimeDesc;
	
	/**
	 * Set only through its setter; no status field here feeds into it.
	 */
	private String statisticsStatusDesc;

	/**
	 * Returns null until setId is called, since Long fields start as null rather than zero.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * signDate is a free string; nothing in this class compares it with or checks it against
	 * signInTime or signOutTime.
	 */
	public String getSignDate() {
		return signDate;
	}

	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public String getSignInTime() {
		return signInTime;
	}

	public void setSignInTime(String signInTime) {
		this.signInTime = signInTime;
	}

	public String getSignOutTime() {
		return signOutTime;
	}

	public void setSignOutTime(String signOutTime) {
		this.signOutTime = signOutTime;
	}

	public String getSegSignInTime() {
		return segSignInTime;
	}

	public void setSegSignInTime(String segSignInTime) {
		this.segSignInTime = segSignInTime;
	}

	/**
	 * Getters on Integer fields return the boxed value, so a caller that unboxes to int gets a
	 * NullPointerException when the field was never set.
	 */
	public Integer getSegSignInBeforeLimit() {
		return segSignInBeforeLimit;
	}

	/**
	 * Stored as given with no range or sign check, so negative or null values pass through
	 * unchanged.
	 */
	public void setSegSignInBeforeLimit(Integer segSignInBeforeLimit) {
		this.segSignInBeforeLimit = segSignInBeforeLimit;
	}

	public Integer getSegSignOutAfterLimit() {
		return segSignOutAfterLimit;
	}

	public void setSegSignOutAfterLimit(Integer segSignOutAfterLimit) {
		this.segSignOutAfterLimit = segSignOutAfterLimit;
	}

	public String getSegSignOutTime() {
		return segSignOutTime;
	}

	public void setSegSignOutTime(String segSignOutTime) {
		this.segSignOutTime = segSignOutTime;
	}

	public Integer getSignInStatusExtConfirm() {
		return signInStatusExtConfirm;
	}

	public void setSignInStatusExtConfirm(Integer signInStatusExtConfirm) {
		this.signInStatusExtConfirm = signInStatusExtConfirm;
	}

	public Integer getSignOutStatusExtConfirm() {
		return signOutStatusExtConfirm;
	}

	public void setSignOutStatusExtConfirm(Integer signOutStatusExtConfirm) {
		this.signOutStatusExtConfirm = signOutStatusExtConfirm;
	}

	/**
	 * This class fixes no unit for overtime; it returns whatever integer was stored.
	 */
	public Integer getOvertime() {
		return overtime;
	}

	public void setOvertime(Integer overtime) {
		this.overtime = overtime;
	}

	public Integer getSignInConfirm() {
		return signInConfirm;
	}

	public void setSignInConfirm(Integer signInConfirm) {
		this.signInConfirm = signInConfirm;
	}

	public Integer getSignInStatusConfirm() {
		return signInStatusConfirm;
	}

	public void setSignInStatusConfirm(Integer signInStatusConfirm) {
		this.signInStatusConfirm = signInStatusConfirm;
	}

	public Integer getSignOutConfirm() {
		return signOutConfirm;
	}

	public void setSignOutConfirm(Integer signOutConfirm) {
		this.signOutConfirm = signOutConfirm;
	}

	public Integer getSignOutStatusConfirm() {
		return signOutStatusConfirm;
	}

	public void setSignOutStatusConfirm(Integer signOutStatusConfirm) {
		this.signOutStatusConfirm = signOutStatusConfirm;
	}

	public String getSignInStatusDesc() {
		return signInStatusDesc;
	}

	public void setSignInStatusDesc(String signInStatusDesc) {
		this.signInStatusDesc = signInStatusDesc;
	}

	public String getSignOutStatusDesc() {
		return signOutStatusDesc;
	}

	public void setSignOutStatusDesc(String signOutStatusDesc) {
		this.signOutStatusDesc = signOutStatusDesc;
	}

	/**
	 * staffId and staffName are set separately, so nothing keeps them consistent with each other.
	 */
	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	/**
	 * Address strings are stored verbatim, and an empty string and null stay distinct.
	 */
	public String getSignInAddress() {
		return signInAddress;
	}

	public void setSignInAddress(String signInAddress) {
		this.signInAddress = signInAddress;
	}

	public String getSignOutAddress() {
		return signOutAddress;
	}

	public void setSignOutAddress(String signOutAddress) {
		this.signOutAddress = signOutAddress;
	}

	public String getSignInTimeDesc() {
		return signInTimeDesc;
	}

	public void setSignInTimeDesc(String signInTimeDesc) {
		this.signInTimeDesc = signInTimeDesc;
	}

	public String getSignOutTimeDesc() {
		return signOutTimeDesc;
	}

	public void setSignOutTimeDesc(String signOutTimeDesc) {
		this.signOutTimeDesc = signOutTimeDesc;
	}

	public String getStatisticsStatusDesc() {
		return statisticsStatusDesc;
	}

	public void setStatisticsStatusDesc(String statisticsStatusDesc) {
		this.statisticsStatusDesc = statisticsStatusDesc;
	}

}
