/*
 * Record for one task attachment: the ids id, pId, tId, pCreatorUid, fileId, filePid and
 * uploadUid, the file's name, size and suffix, and a random value. Every accessor passes its value
 * straight through, so unset Longs stay null.
 */
package com.zentevio.mobile.epms.domain;

/**
 * 任务附件
 */
public class Attachment extends BaseObject {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long pId;
	private Long tId;
	private Long pCreatorUid;
	private String name;
	/**
	 * Boxed size with no unit stated here; it is null until set.
	 */
	private Long fileSize;
	private String fileSuffix;
	private Long fileId;
	private Long filePid;
	private Long random;
	private Long uploadUid;
	/**
	 * Ids are boxed Longs compared by reference if == is used, so callers comparing them should
	 * use equals.
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * These getters keep the field's lowercase first letter (getpId, gettId, getpCreatorUid), so
	 * their names match the fields pId, tId and pCreatorUid exactly.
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
	public Long getFileSize() {
		return fileSize;
	}
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	public String getFileSuffix() {
		return fileSuffix;
	}
	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}
	public Long getFileId() {
		return fileId;
	}
	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}
	public Long getFilePid() {
		return filePid;
	}
	public void setFilePid(Long filePid) {
		this.filePid = filePid;
	}
	public Long getRandom() {
		return random;
	}
	public void setRandom(Long random) {
		this.random = random;
	}
	public Long getUploadUid() {
		return uploadUid;
	}
	public void setUploadUid(Long uploadUid) {
		this.uploadUid = uploadUid;
	}
}
