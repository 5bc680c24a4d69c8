/*
 * Tracks one download through its lifetime: the constructor reads the request from JSON, and the
 * queue code then fills in size, paths, break point, status and error through setters. Identity
 * rests only on a random uuid made at construction, so equals and hashCode stay stable while the
 * other fields change.
 */
package com.zentevio.mobile.gcd2.domain;

import com.zentevio.mobile.util.JSONObjectAble;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One queued download of a URL into the local download directory. status: 0 waiting, 1
 * downloading, 2 done, 3 error, 4 deleted. Items are told apart by uuid.
 */
public class DownloadItem extends JSONObjectAble {

	private String uuid = null;
	private String url = null;
	private String name = null;
	private Long size = null;
	private String fullPath = null;
	private String localName = null;
	private String downloadDirectory = null;
	/**
	 * Starts at 0, so a new item begins with no bytes marked as done.
	 */
	private Long breakPoint = 0L;
	/**
	 * Starts at 0, the waiting state, until the queue moves it on.
	 */
	private int status = 0;
	private boolean isSpecial = false;
	private String errorMsg = null;

	/**
	 * Reads url, name and isSpecial as the download events carry them.
	 */
	public DownloadItem(JSONObject jo) {
		// A fresh uuid on each construction, so two items built from the same JSON are never equal
		// to each other.
		uuid = UUID.randomUUID().toString();
		// Null when the key is missing, so callers must check for null before they download.
		url = jo.optString("url", null);
		// An empty string, not null, when the key is missing.
		name = jo.optString("name", "");
		// False when the key is missing or not a boolean.
		isSpecial = jo.optBoolean("isSpecial");
	}

	public String getUuid() {
		return uuid;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getDownloadDirectory() {
		return downloadDirectory;
	}

	public void setDownloadDirectory(String downloadDirectory) {
		this.downloadDirectory = downloadDirectory;
	}

	public Long getBreakPoint() {
		return breakPoint;
	}

	public void setBreakPoint(Long breakPoint) {
		this.breakPoint = breakPoint;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isSpecial() {
		return isSpecial;
	}

	public void setSpecial(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares only uuid, so the status, path and break point play no part.
		return obj instanceof DownloadItem && uuid != null && uuid.equals(((DownloadItem) obj).uuid);
	}

	@Override
	public int hashCode() {
		return uuid == null ? 0 : uuid.hashCode();
	}
}
