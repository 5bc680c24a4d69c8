/*
 * Holds a snapshot of a task's fields as a separate record with its own id, linked back to the
 * task through tId and stamped with tDeleteTime. It mirrors most Task fields but adds
 * tEstimateTime and drops tParentId, tType, hasAttach and the copy recipients. Its modifier fields
 * are named tModifyerId and tModifyerName instead of tModifyerUid and tModifyerUname, so a copy
 * that matches property names would skip those two. Only getters and setters are defined, with no
 * equals, hashCode or toString of its own.
 */
package com.zentevio.mobile.epms.domain;

import java.util.Date;

/**
 * 任务备份
 * 
 * 
 */
public class TaskBak extends BaseObject {
	private static final long serialVersionUID = -1112751204005189161L;
	/**
	 * This id identifies the backup row itself, while the original task's id goes in tId; two
	 * backups of one task would share tId but differ here.
	 */
	private Long id;
	private Long tId;//任务ID
	private String tName; //任务名称
	private Long tCreatorUid; 
	private String tCreatorName;//创建人名称
	private Date tCreateTime;//任务创建时间
	private Long pId;//为0表示个人任务,否则为项目ID
	private String pName;//项目名称
	private Long pCreatorUid;//项目创建人
	private String pCreatorUname;//项目创建人名称
	private Date tModifyTime;//编辑时间
	private Long tModifyerId;//编辑人ID
	private String tModifyerName;//编辑人名称
	private Date tDeadline;//任务截止日期
	private String tAddress;//任务地点
	/**
	 * Uses the same 0 to 3 codes as Task's STATUS constants, which this class does not declare, so
	 * comparisons go through Task.STATUS_PAUSE up to Task.STATUS_OVERTIME.
	 */
	private Integer tStatus;//任务状态:  0-暂停 1-接受处理中 2-已完成(被确认完成) 3-已超时
	private Integer tPriovity;//优先级
	private Integer tRepeat;//任务重复： 0 - 不重复 ；1 - 按天；2 - 按周 ；3-按月 4-按年
	private String tRepeatCondition;//任务星期或者名称 json 格式传输
	private String tAssignerId;//任务指派人员uid
	private String tAssignerName;//任务指派人员name
	private Date tFinishTime;//任务完成时间（实际）
	private Integer tProgress;//完成进度
	/**
	 * Held as a String, unlike the Date fields around it, and stored as given without parsing.
	 */
	private String tEstimateTime;//预计完成时间
	private Long tMilestoneId;//里程碑ID
	private String tMilestoneName;//里程碑名称
	private Integer tVersion;//版本
	private Long tAttRandom;//附件唯一标识
	private Date tStartTime;//任务开始时间（计划的）
	/**
	 * Has no counterpart in Task and stays null unless a caller sets it.
	 */
	private Date tDeleteTime;//删除时间
	private String tRemarks;//任务备注信息
	/**
	 * Every field starts as null, because each one is an object type with no initializer.
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long gettId() {
		return tId;
	}
	public void settId(Long tId) {
		this.tId = tId;
	}
	public String gettName() {
		return tName;
	}
	public void settName(String tName) {
		this.tName = tName;
	}
	public Long gettCreatorUid() {
		return tCreatorUid;
	}
	public void settCreatorUid(Long tCreatorUid) {
		this.tCreatorUid = tCreatorUid;
	}
	public String gettCreatorName() {
		return tCreatorName;
	}
	public void settCreatorName(String tCreatorName) {
		this.tCreatorName = tCreatorName;
	}
	public Date gettCreateTime() {
		return tCreateTime;
	}
	public void settCreateTime(Date tCreateTime) {
		this.tCreateTime = tCreateTime;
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
	public Long getpCreatorUid() {
		return pCreatorUid;
	}
	public void setpCreatorUid(Long pCreatorUid) {
		this.pCreatorUid = pCreatorUid;
	}
	public String getpCreatorUname() {
		return pCreatorUname;
	}
	public void setpCreatorUname(String pCreatorUname) {
		this.pCreatorUname = pCreatorUname;
	}
	public Date gettModifyTime() {
		return tModifyTime;
	}
	public void settModifyTime(Date tModifyTime) {
		this.tModifyTime = tModifyTime;
	}
	/**
	 * Accessor names follow the field names, so code moving values from a Task reads
	 * gettModifyerUid there and writes settModifyerId here.
	 */
	public Long gettModifyerId() {
		return tModifyerId;
	}
	public void settModifyerId(Long tModifyerId) {
		this.tModifyerId = tModifyerId;
	}
	public String gettModifyerName() {
		return tModifyerName;
	}
	public void settModifyerName(String tModifyerName) {
		this.tModifyerName = tModifyerName;
	}
	public Date gettDeadline() {
		return tDeadline;
	}
	public void settDeadline(Date tDeadline) {
		this.tDeadline = tDeadline;
	}
	public String gettAddress() {
		return tAddress;
	}
	public void settAddress(String tAddress) {
		this.tAddress = tAddress;
	}
	public Integer gettStatus() {
		return tStatus;
	}
	public void settStatus(Integer tStatus) {
		this.tStatus = tStatus;
	}
	public Integer gettPriovity() {
		return tPriovity;
	}
	public void settPriovity(Integer tPriovity) {
		this.tPriovity = tPriovity;
	}
	public Integer gettRepeat() {
		return tRepeat;
	}
	public void settRepeat(Integer tRepeat) {
		this.tRepeat = tRepeat;
	}
	public String gettRepeatCondition() {
		return tRepeatCondition;
	}
	public void settRepeatCondition(String tRepeatCondition) {
		this.tRepeatCondition = tRepeatCondition;
	}
	public String gettAssignerId() {
		return tAssignerId;
	}
	public void settAssignerId(String tAssignerId) {
		this.tAssignerId = tAssignerId;
	}
	public String gettAssignerName() {
		return tAssignerName;
	}
	public void settAssignerName(String tAssignerName) {
		this.tAssignerName = tAssignerName;
	}
	public Date gettFinishTime() {
		return tFinishTime;
	}
	public void settFinishTime(Date tFinishTime) {
		this.tFinishTime = tFinishTime;
	}
	public Integer gettProgress() {
		return tProgress;
	}
	public void settProgress(Integer tProgress) {
		this.tProgress = tProgress;
	}
	public String gettEstimateTime() {
		return tEstimateTime;
	}
	public void settEstimateTime(String tEstimateTime) {
		this.tEstimateTime = tEstimateTime;
	}
	public Long gettMilestoneId() {
		return tMilestoneId;
	}
	public void settMilestoneId(Long tMilestoneId) {
		this.tMilestoneId = tMilestoneId;
	}
	public String gettMilestoneName() {
		return tMilestoneName;
	}
	public void settMilestoneName(String tMilestoneName) {
		this.tMilestoneName = tMilestoneName;
	}
	public Integer gettVersion() {
		return tVersion;
	}
	public void settVersion(Integer tVersion) {
		this.tVersion = tVersion;
	}
	public Long gettAttRandom() {
		return tAttRandom;
	}
	public void settAttRandom(Long tAttRandom) {
		this.tAttRandom = tAttRandom;
	}
	public Date gettStartTime() {
		return tStartTime;
	}
	public void settStartTime(Date tStartTime) {
		this.tStartTime = tStartTime;
	}
	public Date gettDeleteTime() {
		return tDeleteTime;
	}
	public void settDeleteTime(Date tDeleteTime) {
		this.tDeleteTime = tDeleteTime;
	}
	public String gettRemarks() {
		return tRemarks;
	}
	public void settRemarks(String tRemarks) {
		this.tRemarks = tRemarks;
	}
	

}
