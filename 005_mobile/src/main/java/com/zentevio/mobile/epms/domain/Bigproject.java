/*
 * Holds a project's id, company, icon and administrator as private fields with plain getters and
 * setters, adding no behaviour beyond the base class.
 */
package com.zentevio.mobile.epms.domain;

/**
 * 项目数据库表
 * 
 * 
 */
public class Bigproject extends BaseObject {
	private static final long serialVersionUID = 5649910790950947870L;
	private Long id; //项目id
	/**
	 * Kept as a String here, while Project stores its company id as a Long, so values passed
	 * between the two need converting.
	 */
	private String companyId;//公司Id
	private Long pIconId;//项目图标
	private Long adminUid;//项目管理员ID
	private String adminUname;//项目管理员名称
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public Long getpIconId() {
		return pIconId;
	}
	public void setpIconId(Long pIconId) {
		this.pIconId = pIconId;
	}
	public Long getAdminUid() {
		return adminUid;
	}
	public void setAdminUid(Long adminUid) {
		this.adminUid = adminUid;
	}
	public String getAdminUname() {
		return adminUname;
	}
	public void setAdminUname(String adminUname) {
		this.adminUname = adminUname;
	}
	
	
}
