/*
 * Tracks one upload from request to result: the constructor reads the request from JSON, then the
 * uploader sets hash, fid, break point, status, error and the server data through setters.
 * Equality and hash rest on the uuid alone, and setUuid can overwrite it, so a bare item given
 * another item's uuid matches it in collections.
 */
package com.zentevio.mobile.gcd2.domain;

import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.util.JSONObjectAble;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One queued upload of a local file into a disk folder. status: 0 waiting, 1 uploading, 2 done,
 * 3 error, 4 deleted. Items are told apart by uuid alone, so a probe holding only the uuid finds
 * the queued item.
 */
public class UploadItem extends JSONObjectAble {

	private String uuid = null;
	private String name = null;
	private Long size = null;
	private String fullPath = null;
	private Long pid = null;
	private String app = null;
	private boolean isSpecial = false;
	private int status = 0;
	private String hash = null;
	private Long fid = null;
	/**
	 * Starts at 0, so a new upload begins from the start of the file.
	 */
	private Long breakPoint = 0L;
	private String errorMsg = null;
	private FileRT data = null;
	private Object response = null;

	public UploadItem() {
		uuid = UUID.randomUUID().toString();
	}

	/**
	 * Reads name, size, fullPath, pid, app and isSpecial as the upload events carry them.
	 */
	public UploadItem(JSONObject jo) {
		// Runs the no-argument constructor first so the item gets its own random uuid before the
		// fields are read.
		this();
		name = jo.optString("name", null);
		// Size stays null when the key is missing; when the key is there but not a number, optLong
		// gives 0.
		if (jo.has("size")) {
			size = jo.optLong("size");
		}
		fullPath = jo.optString("fullPath", null);
		// Both checks are needed: pid stays null for a missing key and for an explicit JSON null
		// alike.
		if (jo.has("pid") && !jo.isNull("pid")) {
			pid = jo.optLong("pid");
		}
		// The isNull guard keeps a JSON null from being read by optString as the text "null"; a
		// missing key also gives null here.
		app = jo.isNull("app") ? null : jo.optString("app", null);
		isSpecial = jo.optBoolean("isSpecial");
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Changes identity: once this is set, the item equals any other item with that uuid, whatever
	 * its other fields.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public Long getSize() {
		return size;
	}

	public String getFullPath() {
		return fullPath;
	}

	public Long getPid() {
		return pid;
	}

	public String getApp() {
		return app;
	}

	public boolean isSpecial() {
		return isSpecial;
	}

	public void setSpecial(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public Long getFid() {
		return fid;
	}

	public void setFid(Long fid) {
		this.fid = fid;
	}

	public Long getBreakPoint() {
		return breakPoint;
	}

	public void setBreakPoint(Long breakPoint) {
		this.breakPoint = breakPoint;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public FileRT getData() {
		return data;
	}

	public void setData(FileRT data) {
		this.data = data;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UploadItem && uuid != null && uuid.equals(((UploadItem) obj).uuid);
	}

	@Override
	public int hashCode() {
		// Must agree with equals: items with the same uuid give the same hash, and a null uuid
		// gives 0.
		return uuid == null ? 0 : uuid.hashCode();
	}
}
