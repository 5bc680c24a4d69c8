/*
 * Models one project row as private fields with accessors, plus identity and ordering rules that
 * collections rely on. The equals and hashCode methods depend only on id, and getOrder exposes
 * pShowOrder through the IOrder interface. Because of this, two Project objects with the same id
 * count as the same element in lists and hash sets even when every other field differs. The id and
 * the show order must be set before these methods are called.
 */
package com.zentevio.mobile.epms.domain;

import com.zentevio.mobile.epms.interfaces.IOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 项目数据库表
 * 
 * 
 */
public class Project extends BaseObject implements IOrder {
	private static final long serialVersionUID = 5127818040714288892L;
	private Long id; //项目id

	private String pName;
	private String pDeclaration;//项目说明
	private Date pTargetDate;
	private Long pCreatorUid;
	private String pCreatoruname;
	private Date pCreateTime;
	private Long pModifierUid;
	private String pModifierUname;
	private Date pModifierTime;
	private Long pIconId;//项目图标
	private Long pCompanyId;//公司Id
	private Short pAssignerRight;//该项目下面的任务是否可以分配给其它人 0 不允许 1允许
	private Long pParentId;//父节点Id
	private Short pLevel;//层级
	private Short pShowOrder;//显示顺序
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public String getpDeclaration() {
		return pDeclaration;
	}
	public void setpDeclaration(String pDeclaration) {
		this.pDeclaration = pDeclaration;
	}
	public Date getpTargetDate() {
		return pTargetDate;
	}
	public void setpTargetDate(Date pTargetDate) {
		this.pTargetDate = pTargetDate;
	}
	public Long getpCreatorUid() {
		return pCreatorUid;
	}
	public void setpCreatorUid(Long pCreatorUid) {
		this.pCreatorUid = pCreatorUid;
	}
	public String getpCreatoruname() {
		return pCreatoruname;
	}
	public void setpCreatoruname(String pCreatoruname) {
		this.pCreatoruname = pCreatoruname;
	}
	public Date getpCreateTime() {
		return pCreateTime;
	}
	public void setpCreateTime(Date pCreateTime) {
		this.pCreateTime = pCreateTime;
	}
	public Long getpModifierUid() {
		return pModifierUid;
	}
	public void setpModifierUid(Long pModifierUid) {
		this.pModifierUid = pModifierUid;
	}
	public String getpModifierUname() {
		return pModifierUname;
	}
	public void setpModifierUname(String pModifierUname) {
		this.pModifierUname = pModifierUname;
	}
	public Date getpModifierTime() {
		return pModifierTime;
	}
	public void setpModifierTime(Date pModifierTime) {
		this.pModifierTime = pModifierTime;
	}
	public Long getpIconId() {
		return pIconId;
	}
	public void setpIconId(Long pIconId) {
		this.pIconId = pIconId;
	}
	public Long getpCompanyId() {
		return pCompanyId;
	}
	public void setpCompanyId(Long pCompanyId) {
		this.pCompanyId = pCompanyId;
	}
	public Short getpAssignerRight() {
		return pAssignerRight;
	}
	public void setpAssignerRight(Short pAssignerRight) {
		this.pAssignerRight = pAssignerRight;
	}
	public Long getpParentId() {
		return pParentId;
	}
	public void setpParentId(Long pParentId) {
		this.pParentId = pParentId;
	}
	public Short getpLevel() {
		return pLevel;
	}
	public void setpLevel(Short pLevel) {
		this.pLevel = pLevel;
	}
	public Short getpShowOrder() {
		return pShowOrder;
	}
	public void setpShowOrder(Short pShowOrder) {
		this.pShowOrder = pShowOrder;
	}
	
	/**
	 * Unboxes pShowOrder, so a project whose show order is null throws NullPointerException here;
	 * a show order of 5 returns Integer 5.
	 */
	@Override
	public Integer getOrder() {
		return pShowOrder.intValue();
	}
	/**
	 * Hashes id alone, consistent with equals; id must be non-null, and changing id while the
	 * object sits in a hash set leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	
	@Override
	public String toString() {
		return "Project [id=" + id + ", pName=" + pName + ", pDeclaration=" + pDeclaration + ", pTargetDate="
				+ pTargetDate + ", pCreatorUid=" + pCreatorUid + ", pCreatoruname=" + pCreatoruname + ", pCreateTime="
				+ pCreateTime + ", pModifierUid=" + pModifierUid + ", pModifierUname=" + pModifierUname
				+ ", pModifierTime=" + pModifierTime + ", pIconId=" + pIconId + ", pCompanyId=" + pCompanyId
				+ ", pAssignerRight=" + pAssignerRight + ", pParentId=" + pParentId + ", pLevel=" + pLevel
				+ ", pShowOrder=" + pShowOrder + "]";
	}
	/**
	 * Matches any Project, including subclasses, whose id equals this one's; a null id on this
	 * object throws NullPointerException, while a null id on the other object returns false when
	 * this id is set.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Project)) {
			return false;
		}
		Project p = (Project) obj;
		return this.getId().equals(p.getId());
	}
	
	/**
	 * Shows removal by id: p3 and p4 both carry id 3, and remove(p2) deletes the first element
	 * equal to p2, so the loop prints 0, 1, 3 and 3.
	 */
	public static void main(String[] args) {
		Project p0 = new Project();
		p0.setId(0L);
		Project p1 = new Project();
		p1.setId(1L);
		Project p2 = new Project();
		p2.setId(2L);
		Project p3 = new Project();
		p3.setId(3L);
		Project p4 = new Project();
		p4.setId(3L);
		List<Project> leaderProjectSet = new ArrayList<Project>();
		leaderProjectSet.add(p0);
		leaderProjectSet.add(p1);
		leaderProjectSet.add(p2);		
		leaderProjectSet.add(p3);
		leaderProjectSet.add(p4);
		
		leaderProjectSet.remove(p2);
		
		for (Project p : leaderProjectSet) {
			System.out.println(p.getId());
		}
	}
	
}
