package com.zentevio.mobile.notice.domain;

import java.util.Date;

/**
 * A system notice: title, HTML content and when it was published.
 */
public class NoticeInfo {
	private Long id;
	private String title;
	private String content;
	private Date createTime;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Date getCreateTime() {
		return createTime;
	}
}
