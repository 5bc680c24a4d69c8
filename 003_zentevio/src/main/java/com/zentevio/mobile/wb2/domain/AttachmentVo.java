/*
 * Carries one attachment's name, size, types, ids, flags and optional inline or large-file data as
 * a serializable bean. Each setter stores the given value or reference as it is and each getter
 * returns it, with no checks or conversions.
 */
package com.zentevio.mobile.wb2.domain;

import java.io.Serializable;

/**
 * A mail attachment as the mail server describes it; inline images carry a contentId, pasted ones their base64 data.
 */
public class AttachmentVo implements Serializable {
	/**
	 * Fixed, so serialized copies stay loadable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String fileName;
	/**
	 * Boxed, so it can be null; check it before unboxing, for example before passing it to
	 * readablizeBytes(long).
	 */
	private Long size;
	private String type;
	private String contentType;
	private String contentId;
	private String mailAttachmentId;
	private String copyMailAttachmentId;
	/**
	 * hidden and related are Boolean and can be null, so test them with Boolean.TRUE.equals rather
	 * than by unboxing.
	 */
	private Boolean hidden;
	private Boolean related;
	/**
	 * Primitive, so it is false until set, unlike the Boolean flags above.
	 */
	private boolean bigFile;
	private String bigFileUrl;
	private Long bigFileExpireMs;
	private String thumbnailId;
	private Long sid;
	/**
	 * Holds the whole file as text when set, so the serialized form of this object grows with the
	 * file.
	 */
	private String base64File;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getMailAttachmentId() {
		return mailAttachmentId;
	}

	public void setMailAttachmentId(String mailAttachmentId) {
		this.mailAttachmentId = mailAttachmentId;
	}

	public String getCopyMailAttachmentId() {
		return copyMailAttachmentId;
	}

	public void setCopyMailAttachmentId(String copyMailAttachmentId) {
		this.copyMailAttachmentId = copyMailAttachmentId;
	}

	public Boolean getHidden() {
		return hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public Boolean getRelated() {
		return related;
	}

	public void setRelated(Boolean related) {
		this.related = related;
	}

	public boolean isBigFile() {
		return bigFile;
	}

	public void setBigFile(boolean bigFile) {
		this.bigFile = bigFile;
	}

	public String getBigFileUrl() {
		return bigFileUrl;
	}

	public void setBigFileUrl(String bigFileUrl) {
		this.bigFileUrl = bigFileUrl;
	}

	public Long getBigFileExpireMs() {
		return bigFileExpireMs;
	}

	public void setBigFileExpireMs(Long bigFileExpireMs) {
		this.bigFileExpireMs = bigFileExpireMs;
	}

	public String getThumbnailId() {
		return thumbnailId;
	}

	public void setThumbnailId(String thumbnailId) {
		this.thumbnailId = thumbnailId;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public String getBase64File() {
		return base64File;
	}

	public void setBase64File(String base64File) {
		this.base64File = base64File;
	}
}
