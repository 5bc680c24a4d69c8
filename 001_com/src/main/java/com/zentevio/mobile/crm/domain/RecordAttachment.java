/*
 * Describes one file attached to a follow-up record, linked through recordId, with the file's id,
 * name, parent id, size, suffix and a type code; equality and hashing go by the random field
 * alone.
 */
package com.zentevio.mobile.crm.domain;

/**
 * 跟进记录的附件。
 */
public class RecordAttachment extends BaseObject {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Long fileId;
	private String fileName;
	private Long filePid;
	private Long fileSize;
	private String fileSuffix;
	/**
	 * The identity used by equals and hashCode, so two instances with the same random are equal
	 * even when their ids or files differ; it must not change while the object sits in a
	 * hash-based collection.
	 */
	private Long random;
	private Integer type;
	private Long recordId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFileId() {
		return fileId;
	}

	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFilePid() {
		return filePid;
	}

	public void setFilePid(Long filePid) {
		this.filePid = filePid;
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

	public Long getRandom() {
		return random;
	}

	public void setRandom(Long random) {
		this.random = random;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	@Override
	public boolean equals(Object o) {
		// The reference check comes first, so an attachment whose random is null equals only
		// itself; otherwise both sides must carry equal random values.
		return this == o || (o instanceof RecordAttachment && random != null && random.equals(((RecordAttachment) o).random));
	}

	@Override
	public int hashCode() {
		// A null random hashes to 0; equal objects share a non-null random, so their hashes match.
		return random == null ? 0 : random.hashCode();
	}

}
