package com.zentevio.mobile.gcd2.domain;

import com.zentevio.mobile.util.JSONObjectAble;

/**
 * An invite to a file shared to the current user: its state (unhandled, accepted, rejected) and
 * whether it may only be read or also written.
 */
public class FileShareReceive extends JSONObjectAble {

	public static final byte SHARE_STATUS_UNHANDLED = 0;
	public static final byte SHARE_STATUS_ACCEPTED = 1;
	public static final byte SHARE_STATUS_REJECTED = 2;

	public static final byte SHARE_TYPE_READABLE = 1;
	public static final byte SHARE_TYPE_WRITABLE = 2;

	private Long fid = null;
	private Byte shareStatus = null;
	private Byte shareType = null;

	public Long getFid() {
		return fid;
	}

	public Byte getShareStatus() {
		return shareStatus;
	}

	public Byte getShareType() {
		return shareType;
	}
}
