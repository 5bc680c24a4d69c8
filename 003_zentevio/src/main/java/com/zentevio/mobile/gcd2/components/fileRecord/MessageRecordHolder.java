/*
 * Mutable row model for the file record list; type is MESSAGE or VERSION and decides which fields
 * are filled.
 */
package com.zentevio.mobile.gcd2.components.fileRecord;

public final class MessageRecordHolder {
	public static final int MESSAGE = 0;
	public static final int VERSION = 1;
	public int type;
	public Long id;
	public Long fileVersionId;
	public String message = null;
	public String time = null;
	public String versionDescription = null;
	public String action = null;
}
