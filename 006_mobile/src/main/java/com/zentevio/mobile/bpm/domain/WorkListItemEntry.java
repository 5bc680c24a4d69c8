/*
 * Holds the values of one work-list row: id, name, state text, publish time, the raw action code
 * and read, own-publish, star and attachment flags. The two constructors fill the first five
 * fields, or those five plus action. The remaining flags start false and are set afterwards
 * through setters.
 */
package com.zentevio.mobile.bpm.domain;

public class WorkListItemEntry {

	private Long workId=null;
	private String workName=null;
	private String stateDescription=null;
	private String publishTime=null;
	/**
	 * The boolean accessors drop the "is" prefix, so isRead and setRead pair with this field,
	 * while hasAttachment is read through isHasAttachment.
	 */
	private boolean isRead=false;
	private String action=null;
	private boolean isPublishedBySelf = false;
	private boolean isStared=false;
    private boolean hasAttachment;
	
	public WorkListItemEntry() {
	}
	
	/**
	 * Leaves action null and every flag except isRead false.
	 */
	public WorkListItemEntry(Long workId, String workName,
			String stateDescription, String publishTime,
			boolean isRead) {
		this.workId = workId;
		this.workName = workName;
		this.stateDescription = stateDescription;
		this.publishTime = publishTime;
		this.isRead = isRead;
	}	
	
	/**
	 * Same as the five-argument form, but also stores the action code.
	 */
	public WorkListItemEntry(Long workId, String workName,
			String stateDescription, String publishTime,
			boolean isRead, String action) {
		this.workId = workId;
		this.workName = workName;
		this.stateDescription = stateDescription;
		this.publishTime = publishTime;
		this.isRead = isRead;
		this.action = action;
	}	
	
	public Long getWorkId() {
		return workId;
	}
	public void setWorkId(Long workId) {
		this.workId = workId;
	}
	public String getWorkName() {
		return workName;
	}
	public void setWorkName(String workName) {
		this.workName = workName;
	}
	public String getStateDescription() {
		return stateDescription;
	}
	public void setStateDescription(String stateDescription) {
		this.stateDescription = stateDescription;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public boolean isPublishedBySelf() {
		return isPublishedBySelf;
	}
	public void setPublishedBySelf(boolean isPublishedBySelf) {
		this.isPublishedBySelf = isPublishedBySelf;
	}
	public boolean isStared() {
		return isStared;
	}
	public void setStared(boolean isStared) {
		this.isStared = isStared;
	}

	public boolean isHasAttachment() {
		return hasAttachment;
	}

	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}
	
}
