/*
 * Adds nothing to BaseGapp; its constructor passes every argument straight through, so it differs
 * only by type.
 */
package com.zentevio.mobile.home.domain;

import com.zentevio.mobileapp.framework.GprocRoster.GprocCtx;

public class GinnerApp extends BaseGapp {
	
	public GinnerApp(String name, String downloadUrl, String versionUrl, GprocCtx gprocCtx, int appIcon, String svcName,String apkName, String symbolicName) {
		super(name, downloadUrl, versionUrl, gprocCtx,appIcon,svcName,apkName,symbolicName);
	}
}
