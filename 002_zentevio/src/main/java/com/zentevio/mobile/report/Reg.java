/*
 * Registers activity descriptors with the shared GprocRoster singleton, building one new GprocCtx
 * for each addGprocCtx call. The first group names eight activities outside this module by fully
 * qualified string and passes a fourth argument. The second group names this module's six
 * activities through Class.getName(), which follows renames automatically. init keeps no state of
 * its own and is called from ReportApplication.onCreate before that class publishes its instance.
 */
package com.zentevio.mobile.report;

import com.zentevio.mobile.report.detail.RepDetailActivity;
import com.zentevio.mobile.report.edit.RepEditActivity;
import com.zentevio.mobile.report.edit.RepTempleSelActivity;
import com.zentevio.mobile.report.home.HomeActivity;
import com.zentevio.mobile.report.msg.RepMsgDetailActivity;
import com.zentevio.mobile.report.msg.RepMsgSendActivity;
import com.zentevio.mobileapp.framework.GprocRoster;
import com.zentevio.mobileapp.framework.GprocRoster.GprocCtx;

/**
 * Static-only holder: the class has no fields, and init hands everything it builds straight to
 * GprocRoster.
 */
public class Reg {

	/**
	 * Dependency entries name classes from another package by string, so a rename there is not
	 * caught at compile time; they also pass "com.zentevio.mobile" as a fourth argument.
	 */
	public static void init() {
		//依赖
		GprocRoster.getInstance().addGprocCtx(new GprocCtx("com.zentevio.mobile.gcd2.activity.LocalSelectorActivity",
				"com.zentevio.mobile.gcd2.activity.LocalSelectorActivity",
				"",
				"com.zentevio.mobile"));

		GprocRoster.getInstance().addGprocCtx(new GprocCtx("com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity",
				"com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity",
				"",
				"com.zentevio.mobile"));

		GprocRoster.getInstance().addGprocCtx(new GprocCtx("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity",
				"com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity",
				"",
				"com.zentevio.mobile"));

		GprocRoster.getInstance().addGprocCtx(new GprocCtx("com.zentevio.mobile.commons.activity.local.FileDownloadActivity",
				"com.zentevio.mobile.commons.activity.local.FileDownloadActivity",
				"",
				"com.zentevio.mobile"));

		GprocRoster.getInstance().addGprocCtx(new GprocCtx("com.zentevio.mobile.contact.activity.local.ContactListActivity",
				"com.zentevio.mobile.contact.activity.local.ContactListActivity",
				"",
				"com.zentevio.mobile"));

		GprocRoster.getInstance().addGprocCtx(new GprocCtx("com.zentevio.mobile.contact.activity.local.CardInfoActivity",
				"com.zentevio.mobile.contact.activity.local.CardInfoActivity",
				"",
				"com.zentevio.mobile"));

		GprocRoster.getInstance().addGprocCtx(new GprocCtx("com.zentevio.mobile.gcd2.activity.GcdSelectorActivity",
				"com.zentevio.mobile.gcd2.activity.GcdSelectorActivity",
				"",
				"com.zentevio.mobile"));

		GprocRoster.getInstance().addGprocCtx(new GprocCtx("com.zentevio.mobile.contact.activity.local.DeptListActivity",
				"com.zentevio.mobile.contact.activity.local.DeptListActivity",
				"",
				"com.zentevio.mobile"));
		
		//自己组件
		GprocRoster.getInstance().addGprocCtx(new GprocCtx(HomeActivity.class.getName(), HomeActivity.class.getName(), ""));
		
		// Only the two detail entries, this one and the message-detail one below, use the
		// five-argument form, adding null and true after the empty third argument; the other own
		// entries omit both extra arguments.
		GprocRoster.getInstance().addGprocCtx(new GprocCtx(RepDetailActivity.class.getName(), RepDetailActivity.class.getName(), "", null, true));
		
		GprocRoster.getInstance().addGprocCtx(new GprocCtx(RepMsgSendActivity.class.getName(), RepMsgSendActivity.class.getName(), ""));
		
		GprocRoster.getInstance().addGprocCtx(new GprocCtx(RepMsgDetailActivity.class.getName(), RepMsgDetailActivity.class.getName(), "",null, true));

		// Template selection and report editing use the short three-argument form, like the home
		// and message-send entries.
		GprocRoster.getInstance().addGprocCtx(new GprocCtx(RepTempleSelActivity.class.getName(), RepTempleSelActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(new GprocCtx(RepEditActivity.class.getName(),RepEditActivity.class.getName(),""));
	}
}
