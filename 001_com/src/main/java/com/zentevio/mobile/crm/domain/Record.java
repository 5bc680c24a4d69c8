/*
 * Data model for one follow-up record or task, with the two kinds told apart by type. Besides its
 * content, it links to a client, deal, schedule and opportunity. It also carries reminder
 * settings, a location and a list of @-mentioned user ids. It extends BaseObject for its JSON and
 * Serializable support and implements AlphaAble without supplying a real alpha value.
 */
package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaAble;

import java.util.Date;
import java.util.List;

/**
 * 任务与跟进信息记录数据模型
 */
public class Record extends BaseObject implements AlphaAble<Record> {
	private static final long serialVersionUID = -8516405527434091472L;
	
	//数据类型：0：跟进记录，1：任务
	public static final Byte TYPE_RECORD = 0x00;
	public static final Byte TYPE_TASK = 0x01;

	private Long id;
	private Long createUid; 
	private Long companyId; 
	private Byte type; //数据类型：0：跟进记录，1：任务
	private String content;
	private Long assignerUid;//跟进人ID 
	/**
	 * hasAttachment, opportunityId and canEdit start as 0, 0 and 1 rather than null, so readers
	 * get a value even when the source never set them.
	 */
	private Byte hasAttachment = 0x00;//是否拥有附件
	private Date deadlineDate;//截止时间
	/**
	 * isRemind, remindUnit and remindNum are stored independently; nothing here checks that a unit
	 * and a number are present when a reminder is on.
	 */
	private Byte isRemind; //是否提醒
	private String remindUnit;//提醒时间单位
	private Integer remindNum;//提醒时间数值
	private Long clientId;//客户id
	private Long dealId;//合同id
	private Long caseId;//日程id
	private Date createDate;//创建日期
	private Date updateDate; //最后更新日期
	private Integer caseNum;//关联日程数量
	private Byte taskStatus;//任务状态
	private Long random;//随机数
	private Long opportunityId = 0l;
	private Byte canEdit = (byte) 1; //是否允许编辑
	/**
	 * caseIds is a separate joined string, and this class does not keep it in step with caseId or
	 * caseNum.
	 */
	private String caseIds;//关联的日程id拼装字符串

	/**
	 * Primitive int, so it reads 0 when never set and can never be null.
	 */
	private int clientType;
	
	private String recordAddress;
	/**
	 * Boxed, so a record without a location can keep both coordinates null.
	 */
	private Double longitude;
	private Double latitude;
	/**
	 * transient, so Java serialization skips it and a deserialized Record has atArrs null until it
	 * is set again.
	 */
	private transient List<Long> atArrs;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getCreateUid() {
		return createUid;
	}
	public void setCreateUid(Long createUid) {
		this.createUid = createUid;
	}
	public Long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}
	public Byte getType() {
		return type;
	}
	public void setType(Byte type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Long getAssignerUid() {
		return assignerUid;
	}
	public void setAssignerUid(Long assignerUid) {
		this.assignerUid = assignerUid;
	}
	
	public Date getDeadlineDate() {
		return deadlineDate;
	}
	public void setDeadlineDate(Date deadlineDate) {
		this.deadlineDate = deadlineDate;
	}
	public Byte getIsRemind() {
		return isRemind;
	}
	public void setIsRemind(Byte isRemind) {
		this.isRemind = isRemind;
	}
	
	public String getRemindUnit() {
		return remindUnit;
	}
	public void setRemindUnit(String remindUnit) {
		this.remindUnit = remindUnit;
	}
	public Integer getRemindNum() {
		return remindNum;
	}
	public void setRemindNum(Integer remindNum) {
		this.remindNum = remindNum;
	}
	public Long getClientId() {
		return clientId;
	}
	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}


    public Long getDealId() {
        return dealId;
    }

    public void setDealId(Long dealId) {
        this.dealId = dealId;
    }

    public Long getCaseId() {
        return caseId;
    }
    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }
    public Date getCreateDate() {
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
	public Integer getCaseNum() {
		return caseNum;
	}
	public void setCaseNum(Integer caseNum) {
		this.caseNum = caseNum;
	}
	public Byte getTaskStatus() {
		return taskStatus;
	}
	public void setTaskStatus(Byte taskStatus) {
		this.taskStatus = taskStatus;
	}
	
	public Long getRandom() {
		return random;
	}
	public void setRandom(Long random) {
		this.random = random;
	}
	
	public Long getOpportunityId() {
		return opportunityId;
	}
	public void setOpportunityId(Long opportunityId) {
		this.opportunityId = opportunityId;
	}
	public Byte getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(Byte canEdit) {
		this.canEdit = canEdit;
	}
	public String getCaseIds() {
		return caseIds;
	}
	public void setCaseIds(String caseIds) {
		this.caseIds = caseIds;
	}
	public int getClientType() {
		return clientType;
	}
	public void setClientType(int clientType) {
		this.clientType = clientType;
	}
	/**
	 * Always returns the empty string, and setAlpha below discards its argument. Every Record
	 * therefore reports the same empty alpha, unlike names run through alphaOf.
	 */
	@Override
	public String alpha() {
		return "";
	}
	@Override
	public void setAlpha(String alpha) {
	}
	public List<Long> getAtArrs() {
		return atArrs;
	}
	public void setAtArrs(List<Long> atArrs) {
		this.atArrs = atArrs;
	}
	public String getRecordAddress() {
		return recordAddress;
	}
	public void setRecordAddress(String recordAddress) {
		this.recordAddress = recordAddress;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
}
