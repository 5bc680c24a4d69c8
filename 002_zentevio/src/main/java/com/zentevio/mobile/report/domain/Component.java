/*
 * A serializable bean with plain getters and setters, where tid links the field to its template.
 * idx is a Byte, so ordering values run from -128 to 127, and both idx and len are boxed and may
 * be null.
 */
package com.zentevio.mobile.report.domain;

import java.io.Serializable;

/**
 * One field of a template; idx orders the fields, len is the input's minimum lines.
 */
public class Component implements Serializable {
	private static final long serialVersionUID = -3047406620118925473L;

	private Long id;
	private Long tid;
	private String name;
	private Byte idx;
	private Integer len;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Byte getIdx() {
		return idx;
	}

	public void setIdx(Byte idx) {
		this.idx = idx;
	}

	public Integer getLen() {
		return len;
	}

	public void setLen(Integer len) {
		this.len = len;
	}
}
