/*
 * Extends BaseGapp with an app id and an OS name, and derives a global name from the OS name
 * through genOsGlobalName.
 */
package com.zentevio.mobile.home.domain;

import com.zentevio.mobileapp.framework.GprocRoster.GprocCtx;

public class EtpApp extends BaseGapp {
	
	private Long appId;
	
	private String osName;

	
	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	/**
	 * Builds the name from osName. For example, osName "abc" gives "zentevio.global.abc.base", and a
	 * null osName gives "zentevio.global.null.base".
	 */
	public String genOsGlobalName(){
		return "zentevio.global."+osName+".base";
	}
	
	/**
	 * Passes the shared fields on to BaseGapp in its order, with downloadUrl before versionUrl,
	 * then sets appId and osName.
	 */
	public EtpApp(String name, String downloadUrl, String versionUrl, GprocCtx gprocCtx, int appIcon, String svcName,String apkName, String symbolicName, Long appId, String osName ) {
		super(name, downloadUrl, versionUrl, gprocCtx,appIcon,svcName,apkName,symbolicName);
		this.appId = appId;
		this.osName = osName;
	}
	
}
