/*
 * Models one task row as private fields with paired accessors, plus status constants for the
 * tStatus codes. Its equals and hashCode compare only the id, so sets can drop duplicate tasks.
 * The hasAttach flag is transient and sits apart from the stored column fields. A main method
 * shows this by adding four tasks with two distinct ids to a HashSet.
 */
package com.zentevio.mobile.epms.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 任务数据库表
 * 
 * 
 */
public class Task extends BaseObject {
	private static final long serialVersionUID = -4614308060455174567L;
	/**
	 * These int constants match the codes held in the Integer field tStatus; comparing them with
	 * == unboxes tStatus, which throws NullPointerException if it is null.
	 */
	public static final int STATUS_PAUSE = 0;//暂停
	public static final int STATUS_ACCEPT = 1;//处理中
	public static final int STATUS_COMPLETE = 2;//完成
	public static final int STATUS_OVERTIME = 3;//超时
	private Long id; //任务id
	private String tName; //任务名称
	private Long tParentId;//父任务ID
	private Short tType;//任务类别	1项目任务; 2个人任务
	private Long tCreatorUid; 
	private String tCreatorName;//创建人名称
	private Date tCreateTime;//任务创建时间
	private Long pId;//为0表示个人任务,否则为项目ID
	private String pName;//项目名称
	private Long pCreatorUid;//项目创建人
	private String pCreatorUname;//项目创建人名称
	private Date tModifyTime;//编辑时间
	private Long tModifyerUid;//编辑人ID
	private String tModifyerUname;//编辑人名称
	private Date tDeadline;//任务截止日期
	private String tAddress;//任务地点
	private Integer tStatus;//任务状态:  0-暂停 1-接受处理中 2-已完成(被确认完成) 3-已超时
	private Integer tPriovity;//优先级
	private Integer tRepeat;//任务重复： 0 - 不重复 ；1 - 按天；2 - 按周 ；3-按月 4-按年
	private String tRepeatCondition;//任务星期或者名称 json 格式传输
	/**
	 * Assignee and copy ids are Strings, unlike the Long user ids elsewhere in this class, and
	 * nothing here parses or checks them.
	 */
	private String tAssignerId;//任务指派人员uid
	private String tAssignerName;//任务指派人员name
	private Date tFinishTime;//任务完成时间（实际）
	private String tRemarks;//任务备注信息
	private Integer tProgress;//完成进度
	private Long tMilestoneId;//里程碑ID
	private String tMilestoneName;//里程碑名称
	/**
	 * Stored and returned as given; this class never increments it when other fields change.
	 */
	private Integer tVersion;//版本
	private Long tAttRandom;//附件唯一标识
	private Date tStartTime;//任务开始时间（计划的）
	/**
	 * The transient modifier keeps this flag out of Java serialization, so after a round trip it
	 * comes back false and must be set again.
	 */
	private transient boolean hasAttach;//是否有附件
	private String tCopyUid;//抄送人id
	private String tCopyUname;//抄送人name
	
	/**
	 * Getters and setters put a lowercase t after get or set, following the field names, so
	 * gettParentId and settType are the exact method names.
	 */
	public Long gettParentId() {
		return tParentId;
	}
	public void settParentId(Long tParentId) {
		this.tParentId = tParentId;
	}
	public Short gettType() {
		return tType;
	}
	public void settType(Short tType) {
		this.tType = tType;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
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
	public Long gettModifyerUid() {
		return tModifyerUid;
	}
	public void settModifyerUid(Long tModifyerUid) {
		this.tModifyerUid = tModifyerUid;
	}
	public String gettModifyerUname() {
		return tModifyerUname;
	}
	public void settModifyerUname(String tModifyerUname) {
		this.tModifyerUname = tModifyerUname;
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
	public String gettRemarks() {
		return tRemarks;
	}
	public void settRemarks(String tRemarks) {
		this.tRemarks = tRemarks;
	}
	public String gettCopyUid() {
		return tCopyUid;
	}
	public void settCopyUid(String tCopyUid) {
		this.tCopyUid = tCopyUid;
	}
	public String gettCopyUname() {
		return tCopyUname;
	}
	public void settCopyUname(String tCopyUname) {
		this.tCopyUname = tCopyUname;
	}
	
	
	/**
	 * Uses only id, matching equals; id must be set before the task goes into a hash-based
	 * collection and must not change while it is there.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	/**
	 * Equal when the other object is a Task, or a subclass, with an equal id; a null id on this
	 * task throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Task)) {
			return false;
		}
		Task p = (Task) obj;
		return this.getId().equals(p.getId());
	}
	public boolean isHasAttach() {
		return hasAttach;
	}
	public void setHasAttach(boolean hasAttach) {
		this.hasAttach = hasAttach;
	}

	/**
	 * t1 and t3 share id 1, and t2 and t4 share id 2, so the set keeps two elements and prints 2.
	 */
	public static void main(String[] args) {
		Task t1 = new Task();
		Task t2 = new Task();
		Task t3 = new Task();
		Task t4 = new Task();
		t1.setId(1L);
		t2.setId(2L);
		t3.setId(1L);
		t4.setId(2L);
		Set<Task> targetTaskSet = new HashSet<Task>();
		targetTaskSet.add(t1);
		targetTaskSet.add(t2);
		targetTaskSet.add(t3);
		targetTaskSet.add(t4);
		System.out.println(targetTaskSet.size());
	}
}
