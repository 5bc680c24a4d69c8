/*
 * A serializable pair of tag id and tag name, with plain getters and setters.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

/**
 * A newly added tag as the server returns it.
 */
public class Mmenu implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tagId;
	private String tagName;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
