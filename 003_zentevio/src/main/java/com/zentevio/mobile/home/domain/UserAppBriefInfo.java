/*
 * Serializable holder for one app's brief info, filled by Gson from the "appBriefInfo" entry of
 * AppModel.appBriefInfoCacheGet replies; it has only plain getters and setters, with no checks or
 * derived values.
 */
package com.zentevio.mobile.home.domain;

import java.io.Serializable;

public class UserAppBriefInfo implements Serializable {
	
	/**
	 * Fixed serial version; changing it makes previously serialized instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -4742767025199277060L;
	private AppBasicInfo appBasicInfo;
	/**
	 * Wrapper counts such as this stay null when the JSON lacks the key, so callers must
	 * null-check before unboxing.
	 */
	private Long useNum;
	private Long commentNum;
	private String promotionContent;
	private PromotionInfo promotionInfo;//推广数据
	private Long friendUseNum;//相识单位使用情况
	/**
	 * Primitive flags like ownAuth, open and tried read as false when the JSON omits them, so an
	 * absent value cannot be told apart from false.
	 */
	private boolean ownAuth;
	private boolean open;
	/**
	 * Compare with equals, as AppModel does against UserAppActive.STATUS_OPENED, because this Byte
	 * may be null.
	 */
	private Byte openStatus;//0:未开启,1:已开启可用,2:期满需要续费
	/**
	 * This is a Long here while UserAppActive.remainingDays is an Integer; the two classes are
	 * filled separately and are never converted into each other.
	 */
	private Long remainingDays;
	private Integer validAuthMonth;
	private Integer orderNum;
	private Integer validOrderNum;
	private boolean tried;
	private Long uid;
	
	
	public PromotionInfo getPromotionInfo() {
		return promotionInfo;
	}
	public void setPromotionInfo(PromotionInfo promotionInfo) {
		this.promotionInfo = promotionInfo;
	}
	public AppBasicInfo getAppBasicInfo() {
		return appBasicInfo;
	}
	public void setAppBasicInfo(AppBasicInfo appBasicInfo) {
		this.appBasicInfo = appBasicInfo;
	}
	public Long getUseNum() {
		return useNum;
	}
	public void setUseNum(Long useNum) {
		this.useNum = useNum;
	}
	public Long getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(Long commentNum) {
		this.commentNum = commentNum;
	}
	public String getPromotionContent() {
		return promotionContent;
	}
	public void setPromotionContent(String promotionContent) {
		this.promotionContent = promotionContent;
	}
	public Long getFriendUseNum() {
		return friendUseNum;
	}
	public void setFriendUseNum(Long friendUseNum) {
		this.friendUseNum = friendUseNum;
	}
	public boolean isOwnAuth() {
		return ownAuth;
	}
	public void setOwnAuth(boolean ownAuth) {
		this.ownAuth = ownAuth;
	}
	public boolean isOpen() {
		return open;
	}
	public void setOpen(boolean open) {
		this.open = open;
	}
	public boolean isTried() {
		return tried;
	}
	public void setTried(boolean tried) {
		this.tried = tried;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public Integer getValidOrderNum() {
		return validOrderNum;
	}
	public void setValidOrderNum(Integer validOrderNum) {
		this.validOrderNum = validOrderNum;
	}
	public Integer getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}
	public Integer getValidAuthMonth() {
		return validAuthMonth;
	}
	public void setValidAuthMonth(Integer validAuthMonth) {
		this.validAuthMonth = validAuthMonth;
	}
	public Byte getOpenStatus() {
		return openStatus;
	}
	public void setOpenStatus(Byte openStatus) {
		this.openStatus = openStatus;
	}
	public Long getRemainingDays() {
		return remainingDays;
	}
	public void setRemainingDays(Long remainingDays) {
		this.remainingDays = remainingDays;
	}
}
