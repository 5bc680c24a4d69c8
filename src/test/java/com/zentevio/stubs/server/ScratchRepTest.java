package com.zentevio.stubs.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.report.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = com.zentevio.mobile.report.ReportApplication.class)
public class ScratchRepTest {
	static void settle() throws Exception {
		for (int i = 0; i < 120; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static void dump(View v, String ind) {
		String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		String id = "";
		try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
		if (v.getVisibility() == View.VISIBLE) System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	@Test
	public void home() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StubServer s = StubServer.start();
		String ticket = s.login(1001);
		HcFactory.getGlobalHc().addCookie("loginTicket", ticket, ".zentevio.test");
		HcFactory.getGlobalHc().addCookie("loginTicket", ticket, "zentevio.test");
		s.on("/dbg", req -> StubServer.map("cookies", req.cookies, "tickets", s.tickets, "uid", req.userId()));
		System.out.println("DBG " + HcFactory.getGlobalHc().post("http://web.zentevio.test/dbg", new java.util.HashMap<String,Object>(), (Integer) null));
		com.zentevio.mobileapp.framework.BaseApplication.getApp().setLoginUserInfo(com.zentevio.mobile.util.MobileJsonUtil.getGson().fromJson("{userId:1001,userAccount:'alice@zentevio.test',name:'Alice Wang'}", com.zentevio.mobileapp.framework.LoginUserInfo.class));
		HcFactory.getGlobalHc().addCookie("GSESSIONID", "x", ".zentevio.test");
		System.out.println("COOKIES " + HcFactory.getGlobalHc().getCookies());
		System.out.println("CHECK " + HcFactory.getGlobalHc().post("http://web.zentevio.test/auth/beatheart/check", new java.util.HashMap<String,Object>(), (Integer) null));
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
		settle();
		dump(a.getWindow().getDecorView(), "");
		a.findViewById(com.zentevio.mobile.report.R.id.rptHomeMyDraftBtn).performClick();
		settle();
		android.widget.ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(com.zentevio.mobile.report.R.id.repListFragList)).getRefreshableView();
		System.out.println("DRAFTS " + lv.getAdapter().getCount());
		dump(a.findViewById(com.zentevio.mobile.report.R.id.mdContent), "");
		View row = lv.getAdapter().getView(1, null, lv);
		row.performClick();
		settle();
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("NEXT " + next);
		com.zentevio.mobile.report.edit.RepEditActivity ed = Robolectric.buildActivity(com.zentevio.mobile.report.edit.RepEditActivity.class, next).setup().get();
		settle();
		ed.findViewById(com.zentevio.mobile.report.R.id.repEditSend).performClick();
		settle();
		System.out.println("EDIT FINISHING " + ed.isFinishing());
		lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(com.zentevio.mobile.report.R.id.repListFragList)).getRefreshableView();
		System.out.println("DRAFTS AFTER " + lv.getAdapter().getCount());
		dump(a.findViewById(com.zentevio.mobile.report.R.id.mdContent), "");
		ReportHandler h = null;
		// open my list of 日报 and tap its report
		ViewGroup myRpts = (ViewGroup) a.findViewById(com.zentevio.mobile.report.R.id.rptHomeMyRpts);
		myRpts.getChildAt(0).performClick();
		settle();
		lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(com.zentevio.mobile.report.R.id.repListFragList)).getRefreshableView();
		System.out.println("MYLIST " + lv.getAdapter().getCount());
		row = lv.getAdapter().getView(1, null, lv);
		row.performClick();
		settle();
		next = shadowOf(a).getNextStartedActivity();
		System.out.println("NEXT " + next);
		android.app.Activity det = Robolectric.buildActivity(com.zentevio.mobile.report.detail.RepDetailActivity.class, next).setup().get();
		settle();
		dump(det.getWindow().getDecorView(), "");
		((ViewGroup) det.findViewById(com.zentevio.mobile.report.R.id.repDetailSendMsg)).getChildAt(0).performClick();
		settle();
		next = shadowOf(det).getNextStartedActivity();
		System.out.println("NEXT " + next);
		android.app.Activity snd = Robolectric.buildActivity(com.zentevio.mobile.report.msg.RepMsgSendActivity.class, next).setup().get();
		((TextView) snd.findViewById(com.zentevio.mobile.report.R.id.repReplyText)).setText("很好");
		snd.findViewById(com.zentevio.mobile.report.R.id.repReplySend).performClick();
		settle();
		System.out.println("SEND FINISHING " + snd.isFinishing() + " " + shadowOf(snd).getResultCode());
		shadowOf(det).receiveResult(next, shadowOf(snd).getResultCode(), shadowOf(snd).getResultIntent());
		settle();
		dump(det.getWindow().getDecorView(), "");
	}
}
