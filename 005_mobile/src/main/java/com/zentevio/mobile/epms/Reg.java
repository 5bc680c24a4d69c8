/*
 * init registers screen classes with the GprocRoster singleton, so that messages naming a class
 * can be matched to a screen. The first group covers this module's activities: each uses its own
 * class name in both name fields, with an empty third argument. The second group covers screens
 * from other modules. These are given as string class names with a fourth package argument, so
 * they need no import, and a misspelled name is not caught at compile time. None of these entries
 * exist in the roster until init runs, so it has to be called before any of these screens is
 * requested by name.
 */
package com.zentevio.mobile.epms;

import com.zentevio.mobile.epms.member.MemberActivity;
import com.zentevio.mobile.epms.milestone.MileStoneActivity;
import com.zentevio.mobile.epms.milestone.MileStoneSelActivity;
import com.zentevio.mobile.epms.milestone.NewMsActivity;
import com.zentevio.mobile.epms.msg.MsgActivity;
import com.zentevio.mobile.epms.msg.NewsDetailActivity;
import com.zentevio.mobile.epms.newtask.NewTaskActivity;
import com.zentevio.mobile.epms.project.ProjectActivity;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.running.EpmsActivity;
import com.zentevio.mobile.epms.running.RunningTaskActivity;
import com.zentevio.mobile.epms.task.TaskDetailActivity;
import com.zentevio.mobileapp.framework.GprocRoster;

public class Reg
{
	public static void init()
	{
		// This is the login screen, registered under its own class name.
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(HelloAndroidActivity.class.getName(),
						HelloAndroidActivity.class.getName(), ""));
		
		// Each following entry pairs a class name with itself and leaves the third argument empty.
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(ProjectActivity.class.getName(),
										ProjectActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(MsgActivity.class.getName(),
										MsgActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(MileStoneActivity.class.getName(),
						MileStoneActivity.class.getName(), ""));
		// This is the entry HelloAndroidActivity relies on when it opens RunningTaskActivity by
		// class name after login.
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(RunningTaskActivity.class.getName(),
						RunningTaskActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(EpmsActivity.class.getName(),
						EpmsActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(ProjectDetailActivity.class.getName(),
						ProjectDetailActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(TaskDetailActivity.class.getName(),
						TaskDetailActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(NewTaskActivity.class.getName(),
						NewTaskActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(MemberActivity.class.getName(),
						MemberActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(NewMsActivity.class.getName(),
						NewMsActivity.class.getName(), ""));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(MileStoneSelActivity.class.getName(),
						MileStoneSelActivity.class.getName(), ""));
		// This is the last entry of this module; the entries after it name classes in other
		// packages.
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx(NewsDetailActivity.class.getName(),
						NewsDetailActivity.class.getName(), ""));
		
		//注册os模块功能相关
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.commons.activity.FileBrowserActivity",
						"com.zentevio.mobile.gcd2.activity.LocalSelectorActivity", "","com.zentevio.mobile"));
		// Unlike the file browser entry above, which maps one name to a different selector class,
		// this entry and the ones after it repeat the same string in both name fields.
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity",
						"com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", "","com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.commons.activity.local.FileDownloadActivity",
						"com.zentevio.mobile.commons.activity.local.FileDownloadActivity", "","com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.contact.activity.local.ContactListActivity",
						"com.zentevio.mobile.contact.activity.local.ContactListActivity", "","com.zentevio.mobile"));
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.contact.activity.local.CardInfoActivity",
						"com.zentevio.mobile.contact.activity.local.CardInfoActivity", "","com.zentevio.mobile"));
		// The selector entry repeats its own string, so requesting this name opens this class
		// itself, not a different one.
		GprocRoster.getInstance().addGprocCtx(
				new GprocRoster.GprocCtx("com.zentevio.mobile.gcd2.activity.GcdSelectorActivity",
						"com.zentevio.mobile.gcd2.activity.GcdSelectorActivity", "","com.zentevio.mobile"));
	}
}
