/*
 * Holds one comment as plain fields with getters and setters. It implements AlphaAble only in
 * form: alpha() always returns an empty string and setAlpha discards its argument, so these
 * objects carry no sort letter.
 */
package com.zentevio.mobile.crm.domain;

import com.zentevio.mobile.library.component.alphalist.AlphaAble;
import java.util.Date;

/**
 * 跟进记录/任务的评论。
 */
public class Comment extends BaseObject implements AlphaAble<Comment> {
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * recordId, commentId and the two creator uids are independent Long fields, each null until
	 * set, and nothing here relates them.
	 */
	private Long recordId;
	private String content;
	private Date createDate;
	private Long creatorUid;
	private Long commentCreatorUid;
	private Long commentId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getCreatorUid() {
		return creatorUid;
	}

	public void setCreatorUid(Long creatorUid) {
		this.creatorUid = creatorUid;
	}

	public Long getCommentCreatorUid() {
		return commentCreatorUid;
	}

	public void setCommentCreatorUid(Long commentCreatorUid) {
		this.commentCreatorUid = commentCreatorUid;
	}

	public Long getCommentId() {
		return commentId;
	}

	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	/**
	 * Comments have no sort letter; AlphaAble always gets an empty string.
	 */
	@Override
	public String alpha() {
		return "";
	}

	/**
	 * The body is empty and the argument is dropped, so a later alpha() still returns an empty
	 * string.
	 */
	@Override
	public void setAlpha(String alpha) {
	}

}
