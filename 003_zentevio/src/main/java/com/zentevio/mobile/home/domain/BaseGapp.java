/*
 * Holds the data for one app entry: its name, download and version URLs, a GprocCtx, an int icon
 * value, and service, apk and symbolic names. All of them are set together by the one constructor,
 * and the setters may replace any of them later. EtpApp and GinnerApp both extend it.
 */
package com.zentevio.mobile.home.domain;

import com.zentevio.mobileapp.framework.GprocRoster.GprocCtx;

public class BaseGapp {
	
	private String name;
	
	private String versionUrl;
	
	private String downloadUrl;
	
	private GprocCtx gprocCtx;
	
	private int appIcon;
	
	private String apkName;
	
	private String symbolicName;
	
	private String svcName;
	
	public int getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(int appIcon) {
		this.appIcon = appIcon;
	}

	public GprocCtx getGprocCtx() {
		return gprocCtx;
	}

	public void setGprocCtx(GprocCtx gprocCtx) {
		this.gprocCtx = gprocCtx;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public void setSymbolicName(String symbolicName) {
		this.symbolicName = symbolicName;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public String getSvcName() {
		return svcName;
	}

	public void setSvcName(String svcName) {
		this.svcName = svcName;
	}

	/**
	 * Arguments are positional, and downloadUrl comes before versionUrl here although the fields
	 * are declared the other way round, so callers must keep this order. No argument is checked
	 * for null.
	 */
	public BaseGapp(String name, String downloadUrl, String versionUrl, GprocCtx gprocCtx, int appIcon, String svcName,String apkName, String symbolicName){
		this.name = name;
		this.versionUrl = versionUrl;
		this.downloadUrl = downloadUrl;
		this.gprocCtx = gprocCtx;
		this.appIcon = appIcon;
		
		this.apkName = apkName;
		this.symbolicName = symbolicName;
		this.svcName = svcName;
	}
}
