/*
 * Holds one user's reminder settings, starting with delivery enabled and two default lead-time
 * strings, and offers getters, setters and a readable toString.
 */
package com.zentevio.mobile.epms.domain;

/**
 * 提醒
 * 
 * 
 */
public class Remind extends BaseObject {
	private static final long serialVersionUID = -5567484342100957941L;
	private Long id;

	private Long uid;

	private String uname;

	private Boolean wayZentevio = true;//通过移动助手

	/**
	 * Both defaults are plain strings made of a number, a hyphen and a letter; nothing in this
	 * class parses or checks them, so a setter stores any string exactly as it receives it.
	 */
	private String taskBeforeBegin = "3-d";//任务开始前

	private String taskBeforeOverdue = "30-m";//任务超时前
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public Boolean getWayZentevio() {
		return wayZentevio;
	}

	public void setWayZentevio(Boolean wayZentevio) {
		this.wayZentevio = wayZentevio;
	}

	public String getTaskBeforeBegin() {
		return taskBeforeBegin;
	}

	public void setTaskBeforeBegin(String taskBeforeBegin) {
		this.taskBeforeBegin = taskBeforeBegin;
	}

	public String getTaskBeforeOverdue() {
		return taskBeforeOverdue;
	}

	public void setTaskBeforeOverdue(String taskBeforeOverdue) {
		this.taskBeforeOverdue = taskBeforeOverdue;
	}

	@Override
	public String toString(){
		// A capacity of 50 is only a starting size that the builder grows past for longer names,
		// and id is left out of the output.
		StringBuilder sb = new StringBuilder(50);
		sb.append("[")
			.append("uid=").append(uid).append(",")
			.append("uname=").append(uname).append(",")
			.append("wayZentevio=").append(wayZentevio).append(",")
			.append("taskBeforeBegin=").append(taskBeforeBegin).append(",")
			.append("taskBeforeOverdue=").append(taskBeforeOverdue)
		.append("]");
		return sb.toString();
	}
}
