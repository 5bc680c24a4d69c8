/*
 * Serializable bean holding one app's basic record: ids and names, pricing and trial terms, window
 * size and position flags, audit and operating status, and categories. It also defines code
 * constants for audit states, pay methods, operating states and category ids. Apart from
 * getIsMultiRoleAuth, which derives a flag from mainCategoryId and payMethod, and handleUnknown,
 * which maps one extra property name onto supportBrowser, each method is a plain getter or setter
 * over a single field. Nothing is validated or copied on the way in or out.
 */
package com.zentevio.mobile.home.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 包含通用信息的APP基本信息
 */
public class AppBasicInfo implements Serializable {

	/**
	 * Fixed version id for Java serialization; keep it unchanged while serialized forms of this
	 * class must stay readable, and change it when a field change makes old forms incompatible.
	 */
	private static final long serialVersionUID = 2827144731928085008L;

	/**
	 * The four audit-state constants are Byte objects built with new Byte, so each is a distinct
	 * instance from any Byte made by autoboxing or Byte.valueOf. Compare auditStatus against them
	 * with equals, since == between two Byte objects tests identity.
	 */
	public static Byte AUDIT_STATUS_UNCOMMIT=new Byte((byte) 0);

	public static Byte AUDIT_STATUS_AUDITING=new Byte((byte) 1);

	public static Byte AUDIT_STATUS_AUDITED=new Byte((byte) 2);

	public static Byte AUDIT_STATUS_UNAUDITED=new Byte((byte) 3);

	/**
	 * APP版权购买方式：免费  
	 */
	public static final byte PAYMETHOD_FREE=0;
	
	/**
	 * APP版权购买方式：购买  
	 */
	public static final byte PAYMETHOD_INDIVIDUAL=1;
	
	/**
	 * APP版权购买方式：认证企业赠送  
	 */
	public static final byte PAYMETHOD_AUTH_PER_ETP=2;
	

	/**
	 * APP状态：运营中 
	 */
	public static final byte APP_STATUS_OPERATING=1;
	
	/**
	 * APP状态: 尚未运营  
	 */
	public static final byte APP_STATUS_NOT_OPERATING=0;
	

	/**
	 * APP状态：暂时关闭   
	 */
	public static final byte APP_STATUS_TMP_CLOSED=2;
	

	
	/**
	 * APP应用分类——通用应用 
	 */
	public static final long COMMON_CATEGORY_ID=1L;
	
	/**
	 * APP应用分类——企业应用  
	 */
	public static final long ENTERPRISE_CATEGORY_ID=2L;

	/**
	 * APP应用分类—— 个性化定制   
	 */
	public static final long CUSTOM_BUILT_CATEGORY_ID=3L;
	

	/**
	 * APP应用分类—— 游戏   
	 */
	public static final long GAME_CATEGORY_ID=4L;
    // Fields    

     private Long appId;
     /**
      * Every field is a boxed or reference type, so each starts as null and stays null until its
      * setter is called. The getters hand back that null unchanged, and code that unboxes a field,
      * as getIsMultiRoleAuth does, needs it to have been set.
      */
     private Long aspId;
     private String name;
     private String shortName;
     private String supportBrowser;
     private String originUrl;
     private Integer minMonthsPerAuth;
     private String desktopImage;
     private String title;
     private String url;
     private String subProcessList;
     private Byte salesTargetLimit;
     private Integer minBuyMonth;
     private String aspName;
     private Double zentevioPercent;
     private Double salesPrice;
     private Integer winSizeLength;
     private Integer winSizeWidth;
     private Integer initLocationY;
     private Boolean isToolbar;
     /**
      * getIsMultiRoleAuth compares this with PAYMETHOD_INDIVIDUAL (1) by unboxing it; the other
      * pay method constants are 0 and 2.
      */
     private Byte payMethod;
     private Integer trialMonths;
     private Boolean isMinimizeBn;
     private java.util.Date updateTime;
     private Boolean isTrialSupport;
     private Integer maxAuthorisedUser;
     private Boolean singleton;
     private Boolean isTaxPaidByInvoice;
     /**
      * Compared in getIsMultiRoleAuth against ENTERPRISE_CATEGORY_ID (2) and
      * CUSTOM_BUILT_CATEGORY_ID (3); the category constants run from 1 to 4.
      */
     private Long mainCategoryId;
     private java.util.Date createTime;
     private Boolean isResetBn;
     private Boolean isBorder;
     /**
      * A Byte, while the APP_STATUS constants are primitive bytes (0, 1, 2). Comparing this field
      * with one of them using == unboxes it, so it must be non-null there.
      */
     private Byte status;
     private Boolean isWinResizable;
     private Boolean showGuide;
     private Boolean isFree;
     private Boolean isInnerConsume;
     private Boolean isUserInvoiceSupply;
     private String shortIntro;
     /**
      * Held apart from mainCategoryId; no code here keeps the two consistent, and
      * getIsMultiRoleAuth reads only mainCategoryId.
      */
     private List<Long> categoryIds;
     
     private Byte auditStatus;
     private String statusUpdateReason;
     private Date statusUpdateTime;
     private Integer initLocationX;
     private Integer maxBuyMonth;
     
     private Boolean sendMsg;
     
     private String appSpaceReason;
     
     
	private Integer checkDelayMonth;

	private Boolean isNew;

    private List<String> fileTypes;
	
	private Date firstDeployTime;
	
	private Boolean appSpace;
	
	public Boolean getSendMsg() {
		return sendMsg;
	}

	public void setSendMsg(Boolean sendMsg) {
		this.sendMsg = sendMsg;
	}

	public String getAppSpaceReason() {
		return appSpaceReason;
	}

	public void setAppSpaceReason(String appSpaceReason) {
		this.appSpaceReason = appSpaceReason;
	}

	public Boolean getAppSpace() {
		return appSpace;
	}

	public void setAppSpace(Boolean appSpace) {
		this.appSpace = appSpace;
	}

	public String getAspName() {
		return aspName;
	}

	public void setAspName(String aspName) {
		this.aspName = aspName;
	}

	public Date getFirstDeployTime() {
		return firstDeployTime;
	}

	public void setFirstDeployTime(Date firstDeployTime) {
		this.firstDeployTime = firstDeployTime;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
	 * this object; setFileTypes likewise keeps the caller's own list.
	 */
	public List<String> getFileTypes() {
		return fileTypes;
	}

	public void setFileTypes(List<String> fileTypes) {
		this.fileTypes = fileTypes;
	}

	public Integer getInitLocationX() {
		return initLocationX;
	}

	public void setInitLocationX(Integer initLocationX) {
		this.initLocationX = initLocationX;
	}

	public Integer getInitLocationY() {
		return initLocationY;
	}

	public void setInitLocationY(Integer initLocationY) {
		this.initLocationY = initLocationY;
	}

	public Integer getWinSizeLength() {
		return winSizeLength;
	}

	public void setWinSizeLength(Integer winSizeLength) {
		this.winSizeLength = winSizeLength;
	}

	public Integer getWinSizeWidth() {
		return winSizeWidth;
	}

	public void setWinSizeWidth(Integer winSizeWidth) {
		this.winSizeWidth = winSizeWidth;
	}

	public Boolean getIsBorder() {
		return isBorder;
	}

	public void setIsBorder(Boolean isBorder) {
		this.isBorder = isBorder;
	}

	public Boolean getIsMinimizeBn() {
		return isMinimizeBn;
	}

	public void setIsMinimizeBn(Boolean isMinimizeBn) {
		this.isMinimizeBn = isMinimizeBn;
	}
	
	/**
	 * Reads isMaximizeBn, which is declared further down among the accessors; Java lets methods
	 * use a field declared later in the class body.
	 */
	public Boolean getIsMaximizeBn() {
		return isMaximizeBn;
	}

	public void setIsMaximizeBn(Boolean isMaximizeBn) {
		this.isMaximizeBn = isMaximizeBn;
	}

	public Boolean getIsWinResizable() {
		return isWinResizable;
	}

	public void setIsWinResizable(Boolean isWinResizable) {
		this.isWinResizable = isWinResizable;
	}

	public Boolean getIsResetBn() {
		return isResetBn;
	}

	public void setIsResetBn(Boolean isResetBn) {
		this.isResetBn = isResetBn;
	}
	private Boolean isMaximizeBn;    

	public Boolean getIsToolbar() {
		return isToolbar;
	}

	public void setIsToolbar(Boolean isToolbar) {
		this.isToolbar = isToolbar;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public Long getAspId() {
		return aspId;
	}

	public void setAspId(Long aspId) {
		this.aspId = aspId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public Boolean getIsFree() {
		return isFree;
	}

	public void setIsFree(Boolean isFree) {
		this.isFree = isFree;
	}

	public Double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(Double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public Integer getMaxBuyMonth() {
		return maxBuyMonth;
	}

	public void setMaxBuyMonth(Integer maxBuyMonth) {
		this.maxBuyMonth = maxBuyMonth;
	}

	public Integer getMinBuyMonth() {
		return minBuyMonth;
	}

	public void setMinBuyMonth(Integer minBuyMonth) {
		this.minBuyMonth = minBuyMonth;
	}

	public Integer getMaxAuthorisedUser() {
		return maxAuthorisedUser;
	}

	public void setMaxAuthorisedUser(Integer maxAuthorisedUser) {
		this.maxAuthorisedUser = maxAuthorisedUser;
	}

	public Boolean getIsTrialSupport() {
		return isTrialSupport;
	}

	public void setIsTrialSupport(Boolean isTrialSupport) {
		this.isTrialSupport = isTrialSupport;
	}

	public Integer getTrialMonths() {
		return trialMonths;
	}

	public void setTrialMonths(Integer trialMonths) {
		this.trialMonths = trialMonths;
	}

	/**
	 * Date is mutable and is stored and returned without copying, so altering the returned Date
	 * changes this object's createTime. The same holds for updateTime, statusUpdateTime and
	 * firstDeployTime.
	 */
	public java.util.Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.util.Date createTime) {
		this.createTime = createTime;
	}

	public java.util.Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(java.util.Date updateTime) {
		this.updateTime = updateTime;
	}

	public Byte getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(Byte auditStatus) {
		this.auditStatus = auditStatus;
	}

	public String getStatusUpdateReason() {
		return statusUpdateReason;
	}

	public void setStatusUpdateReason(String statusUpdateReason) {
		this.statusUpdateReason = statusUpdateReason;
	}

	public Date getStatusUpdateTime() {
		return statusUpdateTime;
	}

	public void setStatusUpdateTime(Date statusUpdateTime) {
		this.statusUpdateTime = statusUpdateTime;
	}

	public String getShortIntro() {
		return shortIntro;
	}

	public void setShortIntro(String shortIntro) {
		this.shortIntro = shortIntro;
	}
	
	public Boolean getIsUserInvoiceSupply() {
		return isUserInvoiceSupply;
	}

	public void setIsUserInvoiceSupply(Boolean isUserInvoiceSupply) {
		this.isUserInvoiceSupply = isUserInvoiceSupply;
	}

	public Boolean getIsTaxPaidByInvoice() {
		return isTaxPaidByInvoice;
	}

	public void setIsTaxPaidByInvoice(Boolean isTaxPaidByInvoice) {
		this.isTaxPaidByInvoice = isTaxPaidByInvoice;
	}

	public Double getZentevioPercent() {
		return zentevioPercent;
	}

	public void setZentevioPercent(Double zentevioPercent) {
		this.zentevioPercent = zentevioPercent;
	}

	
	/**
	 * True only when the main category is enterprise (2) or custom-built (3) and the pay method is
	 * PAYMETHOD_INDIVIDUAL (1). For example, category 2 with pay method 1 gives true, category 3
	 * with pay method 0 gives false, and category 1 gives false whatever the pay method.
	 */
	public Boolean getIsMultiRoleAuth()
	{
		// Both comparisons unbox, so a null mainCategoryId throws NullPointerException. payMethod
		// is only read when the category test passes, so a null payMethod throws only for category
		// 2 or 3; category 4 with a null payMethod simply returns false.
		if ((mainCategoryId ==ENTERPRISE_CATEGORY_ID || mainCategoryId ==CUSTOM_BUILT_CATEGORY_ID) && payMethod == PAYMETHOD_INDIVIDUAL)
		{
			return true;
		}
		else
		{
			return false;
		}
	
	}
	public Byte getSalesTargetLimit() {
		return salesTargetLimit;
	}

	public void setSalesTargetLimit(Byte salesTargetLimit) {
		this.salesTargetLimit = salesTargetLimit;
	}

	public Boolean getIsInnerConsume() {
		return isInnerConsume;
	}

	public void setIsInnerConsume(Boolean isInnerConsume) {
		this.isInnerConsume = isInnerConsume;
	}

	public Integer getMinMonthsPerAuth() {
		return minMonthsPerAuth;
	}

	public void setMinMonthsPerAuth(Integer minMonthsPerAuth) {
		this.minMonthsPerAuth = minMonthsPerAuth;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesktopImage() {
		return desktopImage;
	}

	public void setDesktopImage(String desktopImage) {
		this.desktopImage = desktopImage;
	}

	/**
	 * Like getFileTypes, this returns the stored list as is, so caller changes reach this object.
	 */
	public List<Long> getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(List<Long> categoryIds) {
		this.categoryIds = categoryIds;
	}

	public Boolean getSingleton() {
		return singleton;
	}

	public void setSingleton(Boolean singleton) {
		this.singleton = singleton;
	}

	public String getSupportBrowser() {
		return supportBrowser;
	}

	public void setSupportBrowser(String supportBrowser) {
		this.supportBrowser = supportBrowser;
	}

	public Integer getCheckDelayMonth() {
		return checkDelayMonth;
	}

	public void setCheckDelayMonth(Integer checkDelayMonth) {
		this.checkDelayMonth = checkDelayMonth;
	}

	public String getSubProcessList() {
		return subProcessList;
	}

	public void setSubProcessList(String subProcessList) {
		this.subProcessList = subProcessList;
	}

	public Byte getStatus() {
		return status;
	}

	public void setStatus(Byte status) {
		this.status = status;
	}

	public Long getMainCategoryId() {
		return mainCategoryId;
	}

	public void setMainCategoryId(Long mainCategoryId) {
		this.mainCategoryId = mainCategoryId;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	public Boolean getShowGuide() {
		return showGuide;
	}

	public void setShowGuide(Boolean showGuide) {
		this.showGuide = showGuide;
	}

	public Byte getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(Byte payMethod) {
		this.payMethod = payMethod;
	}

	public Boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(Boolean isNew) {
		this.isNew = isNew;
	}

    /**
     * Maps one extra property onto supportBrowser. A name equal to supportBrowserJson in any
     * letter case, with a non-null value, stores val.toString(); any other name, or a null value,
     * changes nothing. prop must be non-null, since equalsIgnoreCase is called on it.
     */
    public void handleUnknown(String prop, Object val) {
        if(prop.equalsIgnoreCase("supportBrowserJson") && val != null)
        {
            setSupportBrowser(val.toString());
        }
    }
}
