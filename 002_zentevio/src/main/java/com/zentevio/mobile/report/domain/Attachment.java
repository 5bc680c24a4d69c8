/*
 * A serializable bean with a plain getter and setter for each field. The ids are boxed Longs and
 * stay null until they are set, while filesize is a primitive long that starts at 0.
 */
package com.zentevio.mobile.report.domain;

import java.io.Serializable;

/**
 * A file attached to a report (rid); fileid is the stored file's id.
 */
public class Attachment implements Serializable {
	/**
	 * Serialized attachments read back under this fixed id only while the fields stay compatible.
	 */
	private static final long serialVersionUID = -2398175401651744390L;

	private Long id;
	private Long rid;
	private Long fileid;
	private String name;
	private long filesize;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRid() {
		return rid;
	}

	public void setRid(Long rid) {
		this.rid = rid;
	}

	public Long getFileid() {
		return fileid;
	}

	public void setFileid(Long fileid) {
		this.fileid = fileid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
}
