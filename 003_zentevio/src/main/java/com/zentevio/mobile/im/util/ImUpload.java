package com.zentevio.mobile.im.util;

import com.zentevio.mobile.gcd2.domain.UploadItem;

/**
 * One upload started from a chat: an image (sent to the gtalk image store, which answers a
 * storage id) or a file (put in the disk folder dirFid by the disk's UploadService, then shared
 * into the topic). uuid ties it to its row in the message list, token to the sent message.
 */
public class ImUpload {
	private String uuid;
	private Object token;
	private Long dirFid;
	private String path;
	private String name;
	private long size;
	private Long replyMsgId;
	private String replyRef;
	/** 0 while an image upload runs, its storage id when done, -1 when it failed */
	private long imgStorageId = 0;
	private int percent = 0;
	/** the disk's upload item of a file upload, as its last broadcast gave it */
	private UploadItem uploadItem;

	public ImUpload(String uuid, Object token, Long dirFid, String path, String name, long size,
			Long replyMsgId, String replyRef) {
		this.uuid = uuid;
		this.token = token;
		this.dirFid = dirFid;
		this.path = path;
		this.name = name;
		this.size = size;
		this.replyMsgId = replyMsgId;
		this.replyRef = replyRef;
	}

	public String getUuid() {
		return uuid;
	}

	public Object getToken() {
		return token;
	}

	public Long getDirFid() {
		return dirFid;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public Long getReplyMsgId() {
		return replyMsgId;
	}

	/** the quoted text appended to the sent message; empty when not a reply */
	public String getReplyRef() {
		return replyRef == null ? "" : replyRef;
	}

	public long getImgStorageId() {
		return imgStorageId;
	}

	public void setImgStorageId(long imgStorageId) {
		this.imgStorageId = imgStorageId;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public UploadItem getUploadItem() {
		return uploadItem;
	}

	public void setUploadItem(UploadItem uploadItem) {
		this.uploadItem = uploadItem;
	}
}
