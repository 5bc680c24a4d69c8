/*
 * Mutable data holder whose fields pair sign-in values with matching sign-out values: times,
 * addresses, status codes, descriptions, segment settings and image ids. Staff and overall fields
 * sit alongside them. Every field is a boxed or String type, so each starts as null and stays null
 * until its setter runs. The getters and setters only store and return values, with no checks,
 * defaults or conversions, and no method reads one field while setting another.
 */
package com.zentevio.mobile.attendance.commons.domain;

public class SimpleSheet {
	/**
	 * Null until setId runs; unboxing an unset id into a long throws NullPointerException.
	 */
	private Long id;
	/**
	 * Dates and times are kept as plain strings; this class never parses them or checks their
	 * format.
	 */
	private String signDate;
	private String signInTime;
	private String signOutTime;
	private String segSignInTime;
	/**
	 * The limits are stored as given; no range or sign check happens here.
	 */
	private Integer segSignInBeforeLimit;
	private Integer segSignOutAfterLimit;
	private String segSignOutTime;
	/**
	 * Status and confirm fields are raw Integer codes; this class gives no meaning to their values
	 * and accepts any of them, including null.
	 */
	private Integer signInStatusExtConfirm;
	private Integer signOutStatusExtConfirm;
	/**
	 * CommonFunc.getOvertime takes an Integer like this one, reads it as minutes, and returns ""
	 * for null.
	 */
	private Integer overtime;
	private Integer signInConfirm;
	private Integer signInStatusConfirm;
	private Integer signOutConfirm;
	private Integer signOutStatusConfirm;
	/**
	 * Descriptions are stored next to the codes, and the class does not keep the two in step.
	 */
	private String signInStatusDesc;
	private String signOutStatusDesc;

	/**
	 * Staff fields sit alongside the sign fields in the same object.
	 */
	private Long staffId;
	private String staffName;
	private String signInAddress;
	private String signOutAddress;

	private String signInTimeDesc;
	private String signOutTimeDesc;
	private String statisticsStatusDesc;

	/**
	 * Eight Integer fields come in pairs: the four sign-in settings are matched, in the same
	 * order, by four sign-out settings.
	 */
	private Integer segSignInAuto;
	private Integer segSignInTypeMobile;
	private Integer segSignInConditionPhoto;
	private Integer segSignInConditionLocation;
	private Integer segSignOutAuto;
	private Integer segSignOutTypeMobile;
	private Integer segSignOutConditionPhoto;
	private Integer segSignOutConditionLocation;

	/**
	 * Each image id has a matching thumbnail id; both are separate Longs that may be set on their
	 * own.
	 */
	private Long signInImgId;
	private Long signInThumbnailId;
	private Long signOutImgId;
	private Long signOutThumbnailId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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

	public Integer getSegSignInBeforeLimit() {
		return segSignInBeforeLimit;
	}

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
	 * May return null; assigning the result to an int unboxes it and throws if it was never set.
	 */
	public Integer getOvertime() {
		return overtime;
	}

	/**
	 * Accepts any value, including negative or null; nothing is checked on the way in.
	 */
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

	public Integer getSegSignInAuto() {
		return segSignInAuto;
	}

	public void setSegSignInAuto(Integer segSignInAuto) {
		this.segSignInAuto = segSignInAuto;
	}

	public Integer getSegSignInTypeMobile() {
		return segSignInTypeMobile;
	}

	public void setSegSignInTypeMobile(Integer segSignInTypeMobile) {
		this.segSignInTypeMobile = segSignInTypeMobile;
	}

	public Integer getSegSignInConditionPhoto() {
		return segSignInConditionPhoto;
	}

	public void setSegSignInConditionPhoto(Integer segSignInConditionPhoto) {
		this.segSignInConditionPhoto = segSignInConditionPhoto;
	}

	public Integer getSegSignInConditionLocation() {
		return segSignInConditionLocation;
	}

	public void setSegSignInConditionLocation(Integer segSignInConditionLocation) {
		this.segSignInConditionLocation = segSignInConditionLocation;
	}

	public Integer getSegSignOutAuto() {
		return segSignOutAuto;
	}

	public void setSegSignOutAuto(Integer segSignOutAuto) {
		this.segSignOutAuto = segSignOutAuto;
	}

	public Integer getSegSignOutTypeMobile() {
		return segSignOutTypeMobile;
	}

	public void setSegSignOutTypeMobile(Integer segSignOutTypeMobile) {
		this.segSignOutTypeMobile = segSignOutTypeMobile;
	}

	public Integer getSegSignOutConditionPhoto() {
		return segSignOutConditionPhoto;
	}

	public void setSegSignOutConditionPhoto(Integer segSignOutConditionPhoto) {
		this.segSignOutConditionPhoto = segSignOutConditionPhoto;
	}

	public Integer getSegSignOutConditionLocation() {
		return segSignOutConditionLocation;
	}

	public void setSegSignOutConditionLocation(Integer segSignOutConditionLocation) {
		this.segSignOutConditionLocation = segSignOutConditionLocation;
	}

	/**
	 * Null until set; the image and thumbnail ids are independent, so one may be present without
	 * the other.
	 */
	public Long getSignInImgId() {
		return signInImgId;
	}

	public void setSignInImgId(Long signInImgId) {
		this.signInImgId = signInImgId;
	}

	public Long getSignInThumbnailId() {
		return signInThumbnailId;
	}

	public void setSignInThumbnailId(Long signInThumbnailId) {
		this.signInThumbnailId = signInThumbnailId;
	}

	public Long getSignOutImgId() {
		return signOutImgId;
	}

	public void setSignOutImgId(Long signOutImgId) {
		this.signOutImgId = signOutImgId;
	}

	public Long getSignOutThumbnailId() {
		return signOutThumbnailId;
	}

	/**
	 * Like every setter here, it only replaces the field; other fields stay unchanged.
	 */
	public void setSignOutThumbnailId(Long signOutThumbnailId) {
		this.signOutThumbnailId = signOutThumbnailId;
	}

}
