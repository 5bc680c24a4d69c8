/*
 * Registers each launchable screen with the GprocRoster singleton so the framework can look it up
 * by its class-name string. init is called from BpmApplication.onCreate, before any activity
 * starts. Every GprocCtx here passes the same name as its first two arguments and an empty third;
 * the shared-module entries add a fourth.
 */
package com.zentevio.mobile.bpm;

import com.zentevio.mobile.bpm.activity.BpmAllWorksActivity;
import com.zentevio.mobile.bpm.activity.BpmBrowseOriginalFormActivity;
import com.zentevio.mobile.bpm.activity.BpmCateActivity;
import com.zentevio.mobile.bpm.activity.BpmCountersignActivity;
import com.zentevio.mobile.bpm.activity.BpmDraftActivity;
import com.zentevio.mobile.bpm.activity.BpmLeaveMessageActivity;
import com.zentevio.mobile.bpm.activity.BpmOpenWorksActivity;
import com.zentevio.mobile.bpm.activity.BpmPublishWorkActivity;
import com.zentevio.mobile.bpm.activity.BpmReceivedByMeActivity;
import com.zentevio.mobile.bpm.activity.BpmSealVcodeActivity;
import com.zentevio.mobile.bpm.activity.BpmSelectSealActivity;
import com.zentevio.mobile.bpm.activity.BpmSentByMeActivity;
import com.zentevio.mobile.bpm.activity.BpmStarActivity;
import com.zentevio.mobile.bpm.activity.BpmTestActivity;
import com.zentevio.mobile.bpm.activity.BpmTmplWorkListActivity;
import com.zentevio.mobile.bpm.activity.BpmWorkDetailActivity;
import com.zentevio.mobile.bpm.activity.BpmWorksSelectorActivity;
import com.zentevio.mobileapp.framework.GprocRoster;

public class Reg {
	/**
	 * Each call adds one entry. The shared-module screens come first, then the BPM activities,
	 * whose names are built from class literals so that a rename or move is tracked by the
	 * compiler.
	 */
	public static void init(){
		// Activities from shared modules take an extra "com.zentevio.mobile" argument, unlike the
		// BPM activities below. Their names are plain strings, so a typo surfaces only at run
		// time, not at compile time.
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.gcd2.activity.LocalSelectorActivity",
	            		"com.zentevio.mobile.gcd2.activity.LocalSelectorActivity", "", "com.zentevio.mobile"));
		// Like the entry above, the name is a literal fully qualified class name, so it must match
		// the package and class of that activity exactly.
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity",
	            		"com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity", "", "com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity",
	            		"com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", "", "com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.commons.activity.local.FileDownloadActivity",
	            		"com.zentevio.mobile.commons.activity.local.FileDownloadActivity", "", "com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.contact.activity.local.ContactListActivity",
	            		"com.zentevio.mobile.contact.activity.local.ContactListActivity", "", "com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.contact.activity.local.CardInfoActivity",
	            		"com.zentevio.mobile.contact.activity.local.CardInfoActivity", "", "com.zentevio.mobile"));
		
		
		// A second group of shared-module entries, built the same way with the four-argument
		// constructor and the same trailing package string.
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.gcd2.activity.GcdSelectorActivity",
	            		"com.zentevio.mobile.gcd2.activity.GcdSelectorActivity", "", "com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.contact.activity.local.DeptListActivity",
						"com.zentevio.mobile.contact.activity.local.DeptListActivity", "", "com.zentevio.mobile"));
		
		
		// From here on, Class.getName() yields each fully qualified name, and the three-argument
		// constructor is used without the package argument that the shared-module entries pass.
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmAllWorksActivity.class.getName(),
				BpmAllWorksActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmCateActivity.class.getName(),
				BpmCateActivity.class.getName(), ""));// 分类
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmPublishWorkActivity.class.getName(),
				BpmPublishWorkActivity.class.getName(), ""));// 新建
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmDraftActivity.class.getName(),
				BpmDraftActivity.class.getName(), ""));// 草稿箱
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmReceivedByMeActivity.class.getName(),
				BpmReceivedByMeActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmSentByMeActivity.class.getName(),
				BpmSentByMeActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmWorkDetailActivity.class.getName(),
				BpmWorkDetailActivity.class.getName(), ""));// 流程详情
		// As in every entry, the name and the second argument are the same string, so no screen is
		// registered under a name that differs from its class.
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmBrowseOriginalFormActivity.class.getName(),
				BpmBrowseOriginalFormActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmLeaveMessageActivity.class.getName(),
				BpmLeaveMessageActivity.class.getName(), ""));// 留言
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmCountersignActivity.class.getName(),
				BpmCountersignActivity.class.getName(), ""));// 会签
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmStarActivity.class.getName(),
				BpmStarActivity.class.getName(), ""));// 星标
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmTmplWorkListActivity.class.getName(),
				BpmTmplWorkListActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmSelectSealActivity.class.getName(),
				BpmSelectSealActivity.class.getName(), ""));

		// Each BPM activity must appear in this method to be reachable through GprocRoster by its
		// name.
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmSealVcodeActivity.class.getName(),
				BpmSealVcodeActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmOpenWorksActivity.class.getName(),
				BpmOpenWorksActivity.class.getName(), ""));

		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmTestActivity.class.getName(),
				BpmTestActivity.class.getName(), ""));// 流程测试
		GprocRoster.getInstance().addGprocCtx(new GprocRoster.GprocCtx(BpmWorksSelectorActivity.class.getName(),
				BpmWorksSelectorActivity.class.getName(), ""));// 选择工作

	}
}
