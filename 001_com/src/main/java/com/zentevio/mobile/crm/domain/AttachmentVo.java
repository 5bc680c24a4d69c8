package com.zentevio.mobile.crm.domain;

/**
 * 附件的值对象: one attachment while it uploads and after, as AttLayout and the attachment frags
 * keep it.
 */
public class AttachmentVo extends BaseObject {
	private static final long serialVersionUID = 1L;

	public Long fid;
	public Long fileId;
	public Long filePid;
	public Long fpid;
	public String name;
	public String path;
	public String ext;
	public Long size;
	public String type;
	public Long random;
	public Long recordRandom;
	public String upid;
	public float progress;	//上传进度
	public boolean isCancel;//取消上传

	public Long getFileId() {
		return fileId;
	}

	public String getName() {
		return name;
	}
}
