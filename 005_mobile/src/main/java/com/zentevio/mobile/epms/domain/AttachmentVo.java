/*
 * Carries one attachment's details between layers, mostly through public fields that callers read
 * and write directly, with a few getter and setter pairs beside them. The progress and isCancel
 * fields hold upload state on the same object, so whoever holds the reference can update or read
 * it while an upload runs.
 */
package com.zentevio.mobile.epms.domain;

/**
 *	附件的值对象
 * 
 * 
 */
public class AttachmentVo extends BaseObject {
	private static final long serialVersionUID = -9158661815178601199L;
	
	public Long fid;
	public Long pId;
	public Long tId;
	public Long pCreatorUid;
	public String name;
	public Long size;
	public String ext;
	public Long fileId;
	public Long random;
	public String upid;
	public String path;
	public float progress;	//上传进度
	public boolean isCancel;//取消上传
	public String attType; //任务和里程碑附件的临时字段，新建任务里程碑临时使用
	
	public Long filePid;//上传临时封面
	public Long tRandom;//上传任务临时
	public Long fpid; // 文档夹
	/**
	 * Accessor names put a lowercase letter after get or set, matching the field names pId and
	 * tId, so getpId and settId are the exact method names.
	 */
	public Long getpId() {
		return pId;
	}
	public void setpId(Long pId) {
		this.pId = pId;
	}
	public Long gettId() {
		return tId;
	}
	public void settId(Long tId) {
		this.tId = tId;
	}
	public Long getpCreatorUid() {
		return pCreatorUid;
	}
	public void setpCreatorUid(Long pCreatorUid) {
		this.pCreatorUid = pCreatorUid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getFileId() {
		return fileId;
	}
	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}
	public Long getRandom() {
		return random;
	}
	public void setRandom(Long random) {
		this.random = random;
	}
	@Override
	public String toString() {
		// Lists fields through attType only, so filePid, tRandom and fpid never appear in the
		// output.
		return "AttachmentVo [fid=" + fid + ", pId=" + pId + ", tId=" + tId + ", pCreatorUid=" + pCreatorUid + ", name="
				+ name + ", size=" + size + ", ext=" + ext + ", fileId=" + fileId + ", random=" + random + ", upid="
				+ upid + ", path=" + path + ", progress=" + progress + ", isCancel=" + isCancel + ", attType="
				+ attType + "]";
	}
	
	
}
