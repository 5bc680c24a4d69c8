/*
 * Builds, once per process, the tables that start screens and route pushed app messages. Creating
 * the single Reg registers the local screens and the add-on screens with the shared GprocRoster.
 * It then maps each app key and its aliases to an AppCtx that holds an AppMsgListener.
 * notifyAppMsg later finds the listener for a key and calls its runMsgNotify, which forwards to
 * the subclass's msgNotify. The add-on apps are also described as BaseGapp entries with download
 * and version URLs, listed by getAllExApps and found by id or name with getGAppByApp. isGprocExist
 * asks the PackageManager whether a registered screen is installed, and getInstance returns null
 * until init has run.
 */
package com.zentevio.mobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity;
import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity;
import com.zentevio.mobile.contact.ContactAppMsgListener;
import com.zentevio.mobile.contact.activity.local.BoxListActivity;
import com.zentevio.mobile.contact.activity.local.BoxSelActivity;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.contact.activity.local.ContactSearchActivity;
import com.zentevio.mobile.contact.activity.local.DeptListActivity;
import com.zentevio.mobile.contact.componenets.ShowPatternActivity;
import com.zentevio.mobile.gcd.GcdAppMsgListener;
import com.zentevio.mobile.gcd2.activity.GcdFileActivitySample;
import com.zentevio.mobile.gcd2.activity.GcdFileRecordActivity;
import com.zentevio.mobile.gcd2.activity.GcdMenuActivity;
import com.zentevio.mobile.gcd2.activity.GcdSearchActivity;
import com.zentevio.mobile.gcd2.activity.GcdSelectorActivity;
import com.zentevio.mobile.gcd2.activity.GcdTransferActivity;
import com.zentevio.mobile.gcd2.activity.GcdTransferSettingActivity;
import com.zentevio.mobile.gcd2.activity.LocalSelectorActivity;
import com.zentevio.mobile.home.activity.local.OsAgreementActivity;
import com.zentevio.mobile.home.activity.local.OsFsActivity;
import com.zentevio.mobile.home.activity.local.OsLoginActivity;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.home.activity.local.OsMoreAppActivity;
import com.zentevio.mobile.home.activity.local.OsRegActivity;
import com.zentevio.mobile.home.activity.local.OsSettingAboutActivity;
import com.zentevio.mobile.home.activity.local.OsSettingActivity;
import com.zentevio.mobile.home.activity.local.OsSettingComplainActivity;
import com.zentevio.mobile.home.activity.local.OsSettingIntroActivity;
import com.zentevio.mobile.home.activity.local.OsWelcomeActivity;
import com.zentevio.mobile.home.activity.local.OsWelcomeNavActivity;
import com.zentevio.mobile.home.domain.BaseGapp;
import com.zentevio.mobile.home.domain.EtpApp;
import com.zentevio.mobile.home.domain.GinnerApp;
import com.zentevio.mobile.im.activity.local.ImChatLogActivity;
import com.zentevio.mobile.im.activity.local.ImMoreActivity;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.im.activity.local.ImTopicListV2Activity;
import com.zentevio.mobile.im.activity.local.ImTopicSearchActivity;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMain;
import com.zentevio.mobile.notice.activity.local.NoticeActivity;
import com.zentevio.mobile.notice.activity.local.NoticeMsgListener;
import com.zentevio.mobile.wb2.BpmMsgListener;
import com.zentevio.mobile.wb2.CalMsgListener;
import com.zentevio.mobile.wb2.CrmMsgListener;
import com.zentevio.mobile.wb2.EpmsMsgListener;
import com.zentevio.mobile.wb2.KqMsgListener;
import com.zentevio.mobile.wb2.RepMsgListener;
import com.zentevio.mobile.wb2.WbAppMsgListener;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.detail.oa.OaReplyActivity;
import com.zentevio.mobile.wb2.detail.oa.OaReplyDetailActivity;
import com.zentevio.mobile.wb2.edit.oa.OaActivityEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaApprovalEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaTaskEditActivity;
import com.zentevio.mobile.wb2.edit.oa.OaVoteEditActivity;
import com.zentevio.mobile.wb2.group.GrpEditorActivity;
import com.zentevio.mobile.wb2.search.WbSearchActivity;
import com.zentevio.mobile.wb2.session.WbMailSessionActivity;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.GprocRoster;
import com.zentevio.mobileapp.framework.GprocRoster.GprocCtx;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Reg's constructor is private, so the only instance is the one built by init and kept in the
 * static instance field.
 */
public class Reg {
    /**
     * Instance field initializers such as appCtxMap, the MORE_APP_* contexts and the *_GAPP
     * entries have already run when this body starts, so initMoreAppProcs and initAppMsgListener
     * see non-null values. The three steps register with GprocRoster and then fill appCtxMap, and
     * init lets them run only once.
     */
    private Reg() {
        initLocalProcs();
        initMoreAppProcs();
        initAppMsgListener();
    }

    /**
     * Written only by init and read by getInstance, both under the class lock.
     */
    private static Reg instance;
    /**
     * Keys are trimmed, lower-cased names, and one AppCtx is stored under up to three keys. For
     * example, "workbench", "wb" and "一信" all lead to the same AppCtx holding the
     * WbAppMsgListener.
     */
    private Map<String, AppCtx> appCtxMap = new HashMap<String, AppCtx>();

    /**
     * Registers one AppCtx under each non-blank name, checking app, then appAlias0, then
     * appAlias1. A key already taken by any earlier call, whether as a primary name or an alias,
     * throws RuntimeException, so a new registration must not reuse a key such as "bpm".
     * processCtxArr and appMsgListenter may be null, and every call in initAppMsgListener passes
     * null for the array.
     */
    private void addAppCtx(String app, String appAlias0, String appAlias1, GprocCtx[] processCtxArr, AppMsgListener appMsgListenter) {
        AppCtx appCtx = new AppCtx();
        // trimToEmpty turns null into "" before toLowerCase runs, so null and blank names are
        // skipped, and " WB " is stored as "wb".
        String s = StringUtils.trimToEmpty(app).toLowerCase();
        if (StringUtils.isNotEmpty(s)) {
            if (appCtxMap.containsKey(s)) {
                throw new RuntimeException("app already reg!!");
            }
            appCtx.setApp(s);
            appCtxMap.put(s, appCtx);
        }

        String s1 = StringUtils.trimToEmpty(appAlias0).toLowerCase();
        if (StringUtils.isNotEmpty(s1)) {
            if (appCtxMap.containsKey(s1)) {
                throw new RuntimeException("app already reg!!");
            }
            appCtx.setAppAlias0(s1);
            appCtxMap.put(s1, appCtx);
        }

        String s2 = StringUtils.trimToEmpty(appAlias1).toLowerCase();
        if (StringUtils.isNotEmpty(s2)) {
            if (appCtxMap.containsKey(s2)) {
                throw new RuntimeException("app already reg!!");
            }
            appCtx.setAppAlias1(s2);
            appCtxMap.put(s2, appCtx);
        }

        // When the primary name is blank, s is "", so getApp returns "" even though the AppCtx can
        // still be reached through an alias.
        appCtx.setApp(s);

        // With a null array the final processCtxs list stays empty. Entries are appended in array
        // order.
        if (processCtxArr != null) {
            for (int i = 0; i < processCtxArr.length; i++) {
                appCtx.getProcessCtxs().add(processCtxArr[i]);
            }
        }

        // When no listener is given, the field stays null, and notifyAppMsg then drops messages
        // for every key of this AppCtx.
        if (appMsgListenter != null) {
            appCtx.setAppMsgListenter(appMsgListenter);
        }
    }

    /**
     * Forwards to the process-wide GprocRoster singleton, so the registrations live in that roster
     * and not in this Reg.
     */
    private void addCtx(GprocCtx gCtx) {
        GprocRoster.getInstance().addGprocCtx(gCtx);
    }

    /**
     * Registers the screens built into this app, passing each class's fully qualified name from
     * getName as both of the first two arguments. The calls differ only in their trailing
     * arguments (none, a null, or a null and true), so a new entry should copy the form used by
     * its neighbours in the same group.
     */
    private void initLocalProcs() {
        addCtx(new GprocCtx(OsRegActivity.class.getName(), OsRegActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsAgreementActivity.class.getName(), OsAgreementActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsMoreAppActivity.class.getName(), OsMoreAppActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsMainActivity.class.getName(), OsMainActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsWelcomeActivity.class.getName(), OsWelcomeActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsWelcomeNavActivity.class.getName(), OsWelcomeNavActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsSettingAboutActivity.class.getName(), OsSettingAboutActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsSettingComplainActivity.class.getName(), OsSettingComplainActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsSettingIntroActivity.class.getName(), OsSettingIntroActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsSettingActivity.class.getName(), OsSettingActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsLoginActivity.class.getName(), OsLoginActivity.class.getName(), ""));
        addCtx(new GprocCtx(OsFsActivity.class.getName(), OsFsActivity.class.getName(), ""));
        addCtx(new GprocCtx(NoticeActivity.class.getName(), NoticeActivity.class.getName(), ""));
        addCtx(new GprocCtx(GrpEditorActivity.class.getName(), GrpEditorActivity.class.getName(), ""));
        addCtx(new GprocCtx(WbSearchActivity.class.getName(), WbSearchActivity.class.getName(), "", null));
        addCtx(new GprocCtx(WbMailSessionActivity.class.getName(), WbMailSessionActivity.class.getName(), "", null));
        addCtx(new GprocCtx(OaReplyActivity.class.getName(), OaReplyActivity.class.getName(), "", null));
        addCtx(new GprocCtx(OaActivityEditActivity.class.getName(), OaActivityEditActivity.class.getName(), "", null));
        addCtx(new GprocCtx(OaApprovalEditActivity.class.getName(), OaApprovalEditActivity.class.getName(), "", null));
        addCtx(new GprocCtx(OaTaskEditActivity.class.getName(), OaTaskEditActivity.class.getName(), "", null));
        addCtx(new GprocCtx(OaVoteEditActivity.class.getName(), OaVoteEditActivity.class.getName(), "", null));
        addCtx(new GprocCtx(WriteMailActivity.class.getName(), WriteMailActivity.class.getName(), "", null, true));
        addCtx(new GprocCtx(WbDetailActivity.class.getName(), WbDetailActivity.class.getName(), "", null, true));
        addCtx(new GprocCtx(OaReplyDetailActivity.class.getName(), OaReplyDetailActivity.class.getName(), "", null, true));

        addCtx(new GprocCtx(GcdSelectorActivity.class.getName(), GcdSelectorActivity.class.getName(), ""));
        addCtx(new GprocCtx(GcdMenuActivity.class.getName(), GcdMenuActivity.class.getName(), ""));
        addCtx(new GprocCtx(GcdSearchActivity.class.getName(), GcdSearchActivity.class.getName(), ""));
        addCtx(new GprocCtx(LocalSelectorActivity.class.getName(), LocalSelectorActivity.class.getName(), ""));
        addCtx(new GprocCtx(GcdTransferSettingActivity.class.getName(), GcdTransferSettingActivity.class.getName(), ""));
        addCtx(new GprocCtx(GcdTransferActivity.class.getName(), GcdTransferActivity.class.getName(), ""));
        addCtx(new GprocCtx(GcdFileRecordActivity.class.getName(), GcdFileRecordActivity.class.getName(), ""));
        addCtx(new GprocCtx(AlbumBrowserLocalActivity.class.getName(), AlbumBrowserLocalActivity.class.getName(), ""));
        addCtx(new GprocCtx(PicDownloadLocalActivity.class.getName(), PicDownloadLocalActivity.class.getName(), ""));
        addCtx(new GprocCtx(FileDownloadActivity.class.getName(), FileDownloadActivity.class.getName(), ""));

        addCtx(new GprocCtx(MsgCenterMain.class.getName(), MsgCenterMain.class.getName(), ""));

        addCtx(new GprocCtx(ImSessionActivity.class.getName(), ImSessionActivity.class.getName(), ""));
        addCtx(new GprocCtx(ImChatLogActivity.class.getName(), ImChatLogActivity.class.getName(), ""));
        addCtx(new GprocCtx(ImMoreActivity.class.getName(), ImMoreActivity.class.getName(), ""));
        addCtx(new GprocCtx(ImTopicListV2Activity.class.getName(), ImTopicListV2Activity.class.getName(), ""));
        addCtx(new GprocCtx(ImTopicSearchActivity.class.getName(), ImTopicSearchActivity.class.getName(), ""));

        addCtx(new GprocCtx(ContactListActivity.class.getName(), ContactListActivity.class.getName(), ""));
        addCtx(new GprocCtx(ContactSearchActivity.class.getName(), ContactSearchActivity.class.getName(), ""));
        addCtx(new GprocCtx(BoxSelActivity.class.getName(), BoxSelActivity.class.getName(), ""));
        addCtx(new GprocCtx(BoxListActivity.class.getName(), BoxListActivity.class.getName(), ""));
        addCtx(new GprocCtx(DeptListActivity.class.getName(), DeptListActivity.class.getName(), ""));
        addCtx(new GprocCtx(ShowPatternActivity.class.getName(), ShowPatternActivity.class.getName(), ""));
        addCtx(new GprocCtx(CardInfoActivity.class.getName(), CardInfoActivity.class.getName(), ""));
        addCtx(new GprocCtx(GcdFileActivitySample.class.getName(), GcdFileActivitySample.class.getName(), ""));
    }

    /**
     * These screens are named by string rather than by class literal, and each passes the same
     * package string and two true flags. They are public final fields so other code can pass the
     * same objects to isGprocExist. They must stay declared above the *_GAPP fields, because field
     * initializers run in textual order and an EtpApp built earlier would capture null.
     */
    public final GprocCtx MORE_APP_KQ = new GprocCtx("com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity", "com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity", "", "com.zentevio.mobile", true, true);// 考勤
    public final GprocCtx MORE_APP_EPMS = new GprocCtx("com.zentevio.mobile.epms.running.EpmsActivity", "com.zentevio.mobile.epms.running.EpmsActivity", "", "com.zentevio.mobile", true, true);// 项目管理
    public final GprocCtx MORE_APP_CALENDAR = new GprocCtx("com.zentevio.mobile.calendar.activity.local.MonthlyActivity", "com.zentevio.mobile.calendar.activity.local.MonthlyActivity", "", "com.zentevio.mobile", true, true);// 日程管理
    public final GprocCtx MORE_APP_BPM = new GprocCtx("com.zentevio.mobile.bpm.activity.BpmAllWorksActivity", "com.zentevio.mobile.bpm.activity.BpmAllWorksActivity", "", "com.zentevio.mobile", true, true);// 工作流
    public final GprocCtx MORE_APP_CRM = new GprocCtx("com.zentevio.mobile.crm.list.CrmActivity", "com.zentevio.mobile.crm.list.CrmActivity", "", "com.zentevio.mobile", true, true);// CRM
    public final GprocCtx MORE_APP_REP = new GprocCtx("com.zentevio.mobile.report.home.HomeActivity", "com.zentevio.mobile.report.home.HomeActivity", "", "com.zentevio.mobile", true, true);// 汇报

    /**
     * Registers the six entry screens held in the MORE_APP_* fields, followed by further screens
     * from the same groups. Each of these is built with the same package string and flag pattern.
     */
    private void initMoreAppProcs() {
        addCtx(MORE_APP_KQ);
        addCtx(MORE_APP_EPMS);
        addCtx(MORE_APP_CALENDAR);
        addCtx(MORE_APP_BPM);
        addCtx(MORE_APP_CRM);
        addCtx(MORE_APP_REP);

        addCtx(new GprocCtx("com.zentevio.mobile.bpm.activity.BpmWorkDetailActivity", "com.zentevio.mobile.bpm.activity.BpmWorkDetailActivity", "", "com.zentevio.mobile", true, true));
        addCtx(new GprocCtx("com.zentevio.mobile.bpm.activity.BpmCateActivity", "com.zentevio.mobile.bpm.activity.BpmCateActivity", "", "com.zentevio.mobile", true, true));

        addCtx(new GprocCtx("com.zentevio.mobile.crm.msg.MsgActivity", "com.zentevio.mobile.crm.msg.MsgActivity", "", "com.zentevio.mobile", true, true));
        addCtx(new GprocCtx("com.zentevio.mobile.crm.client.ClientAddActivity", "com.zentevio.mobile.crm.client.ClientAddActivity", "", "com.zentevio.mobile", true, true));

        addCtx(new GprocCtx("com.zentevio.mobile.calendar.activity.local.MsgsActivity", "com.zentevio.mobile.calendar.activity.local.MsgsActivity", "", "com.zentevio.mobile", true, true));
        addCtx(new GprocCtx("com.zentevio.mobile.calendar.activity.local.ScheduleModifyActivity", "com.zentevio.mobile.calendar.activity.local.ScheduleModifyActivity", "", "com.zentevio.mobile", true, true));

        addCtx(new GprocCtx("com.zentevio.mobile.report.edit.RepEditActivity", "com.zentevio.mobile.report.edit.RepEditActivity", "", "com.zentevio.mobile", true, true));
        addCtx(new GprocCtx("com.zentevio.mobile.report.detail.RepDetailActivity", "com.zentevio.mobile.report.detail.RepDetailActivity", "", "com.zentevio.mobile", true, true));
    }

    /**
     * Holds the registration for one app: its lower-cased primary name, up to two aliases, screen
     * contexts and message listener. The same object is shared by every key that addAppCtx stored
     * for it.
     */
    public static class AppCtx {
        private String app;
        private String appAlias0;
        private String appAlias1;
        /**
         * getProcessCtxs returns this live list, so anything a caller adds to it or removes from
         * it changes the registry itself.
         */
        private final List<GprocCtx> processCtxs = new ArrayList<GprocCtx>();
        private AppMsgListener appMsgListenter;

        public String getApp() {
            return app;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public List<GprocCtx> getProcessCtxs() {
            return processCtxs;
        }

        public AppMsgListener getAppMsgListenter() {
            return appMsgListenter;
        }

        public void setAppMsgListenter(AppMsgListener appMsgListenter) {
            this.appMsgListenter = appMsgListenter;
        }

        public String getAppAlias0() {
            return appAlias0;
        }

        public void setAppAlias0(String appAlias0) {
            this.appAlias0 = appAlias0;
        }

        public String getAppAlias1() {
            return appAlias1;
        }

        public void setAppAlias1(String appAlias1) {
            this.appAlias1 = appAlias1;
        }
    }

    /**
     * 应用路由,在Reg中注册,根据应用跳转指定分管理器
     */
    public static abstract class AppMsgListener {
        /**
         * Uses the runtime subclass name, so each listener logs under its own tag, e.g.
         * "zentevio:CrmMsgListener".
         */
        protected String getLogTag() {
            return "zentevio:" + this.getClass().getSimpleName();
        }

        /**
         * This is the public entry point that notifyAppMsg calls. It passes all four arguments
         * unchanged to msgNotify, which subclasses implement.
         */
        public void runMsgNotify(String app, String eventId, JSONObject messageBody, Context context) {
            msgNotify(app, eventId, messageBody, context);
        }

        /**
         * 1 根据eventId,判断是否要处理 2 可以选择提跳转某activity进行通知 3
         * 可以选择直接消耗债,解析messageBody,执行代码
         * <p>
         * 注意功能要严谨
         */
        protected abstract void msgNotify(String app, String eventId, JSONObject messageBody, Context context);
    }

    /**
     * Primary keys mix numeric ids and names. The numeric ids are the same values given as appId
     * to the EtpApp entries below, for example "1445" here and 1445L in MORE_APP_BPM_GAPP, so a
     * message for "1445", "bpm" or "工作流" reaches BpmMsgListener. Calendar is registered only by
     * its Chinese name, which is also the first argument of MORE_APP_CALENDAR_GAPP.
     */
    private void initAppMsgListener() {
        addAppCtx("workbench", "wb", "一信", null, new WbAppMsgListener());
        addAppCtx("contact", "person", "联系人", null, new ContactAppMsgListener());
        addAppCtx("gcd", "一盘", null, null, new GcdAppMsgListener());

        addAppCtx("1221", "epms", null, null, new EpmsMsgListener());
        addAppCtx("日程管理", null, null, null, new CalMsgListener());
        addAppCtx("1445", "bpm", "工作流", null, new BpmMsgListener());
        addAppCtx("1555", "crm", null, null, new CrmMsgListener());
        addAppCtx("1356", "kq", null, null, new KqMsgListener());

        addAppCtx("1719", "rep", "工作汇报", null, new RepMsgListener());

        // Messages whose app key is "sys" go to NoticeMsgListener, and no alias is registered for
        // it.
        addAppCtx("sys", null, null, null, new NoticeMsgListener());

    }

    /**
     * Builds a ComponentName from the context's pkgName and activity fields and asks the
     * application's PackageManager about it. It returns true when the lookup succeeds and false
     * when NameNotFoundException says no such activity is known. Any other exception propagates to
     * the caller.
     */
    public boolean isGprocExist(GprocCtx proc) {
        final PackageManager pm = BaseApplication.getApp().getPackageManager();

        ComponentName cn = new ComponentName(proc.pkgName, proc.activity);
        try {
            // Only whether this call throws matters, so the returned ActivityInfo and the metadata
            // requested by GET_META_DATA are discarded.
            pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks up the key exactly as given, without trimming or lower-casing, so callers must pass
     * the stored form: "wb" is found but "WB" is not. A null key, an unknown key or an AppCtx with
     * no listener is ignored without any error.
     */
    public void notifyAppMsg(String app, String eventId, JSONObject messageBody, Context context) {
        AppCtx appCtx = appCtxMap.get(app);
        if (appCtx != null && appCtx.getAppMsgListenter() != null) {
            appCtx.getAppMsgListenter().runMsgNotify(app, eventId, messageBody, context);
        }
    }

    /**
     * The URLs are joined with BaseApplication.httpDownloadHost() while Reg is being constructed,
     * so each entry keeps the host value read at that moment. Each EtpApp is tied to its
     * MORE_APP_* context and takes a numeric id as its second-to-last argument, which getGAppByApp
     * compares as a string.
     */
    public final EtpApp MORE_APP_KQ_GAPP = new EtpApp(
            "考勤系统",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/attendance/attendance.apk",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/attendance/version.json",
            MORE_APP_KQ, R.drawable.more_ico_kq, null, "attendance.apk",
            "com.zentevio.mobile.attendance", 1356L, "attence");

    /**
     * Unlike the attendance and report entries, this one passes a service class name where the
     * others pass null.
     */
    public final EtpApp MORE_APP_EPMS_GAPP = new EtpApp(
            "项目管理",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/epms/epms.apk",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/epms/version.json",
            MORE_APP_EPMS, R.drawable.more_ico_epms, "com.zentevio.mobile.epms.service.EpmsSrv", "epms.apk",
            "com.zentevio.mobile.epms", 1221L, "epms");

    /**
     * GinnerApp takes no numeric id, so getGAppByApp can find this entry only through its getName
     * value.
     */
    public final GinnerApp MORE_APP_CALENDAR_GAPP = new GinnerApp(
            "日程管理",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/calendar/calendar.apk",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/calendar/version.json",
            MORE_APP_CALENDAR, R.drawable.more_ico_cale, null, "calendar.apk", "com.zentevio.mobile.calendar");

    public final EtpApp MORE_APP_BPM_GAPP = new EtpApp(
            "工作流",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/bpm/bpm.apk",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/bpm/version.json",
            MORE_APP_BPM, R.drawable.more_ico_bpm, "com.zentevio.mobile.bpm.service.BpmService", "bpm.apk",
            "com.zentevio.mobile.bpm", 1445L, "bpm");

    public final EtpApp MORE_APP_CRM_GAPP = new EtpApp(
            "CRM",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/crm/crm.apk",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/crm/version.json",
            MORE_APP_CRM, R.drawable.more_ico_crm, "com.zentevio.mobile.crm.service.CrmSrv", "crm.apk",
            "com.zentevio.mobile.crm", 1555L, "crm");

    public final EtpApp MORE_APP_REP_GAPP = new EtpApp(
            "工作汇报",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/rep/rep.apk",
            BaseApplication.httpDownloadHost() + "/asset/platform/softwares/androidApps/rep/version.json",
            MORE_APP_REP, R.drawable.more_ico_rep, null, "rep.apk",
            "com.zentevio.mobile.report", 1719L, "report");

    /**
     * Builds a new list on every call, in this order: calendar, BPM, CRM, EPMS, attendance,
     * report. The list has six entries, or five when the CRM entry is left out.
     */
    public List<BaseGapp> getAllExApps() {
        List<BaseGapp> allApps = new ArrayList<BaseGapp>();

        allApps.add(MORE_APP_CALENDAR_GAPP);
        allApps.add(MORE_APP_BPM_GAPP);
        // The check runs on every call. When PrivateOrderUtil.isZlgj returns true, the CRM entry
        // is left out here, and also from getGAppByApp, which searches this list.
        if (!PrivateOrderUtil.isZlgj(ZentevioApplication.getApp())) {
            allApps.add(MORE_APP_CRM_GAPP);
        }
        allApps.add(MORE_APP_EPMS_GAPP);
        allApps.add(MORE_APP_KQ_GAPP);
        allApps.add(MORE_APP_REP_GAPP);

        return allApps;
    }

    /**
     * Walks getAllExApps and returns the first entry whose id string or name equals app, or null
     * if none matches. For example, "1555" matches the CRM entry when its getAppId returns 1555
     * and isZlgj is false, but gives null when isZlgj is true. A null app matches nothing, because
     * equals(null) is false.
     */
    public BaseGapp getGAppByApp(String app) {
        BaseGapp ret = null;

        List<BaseGapp> all = getAllExApps();
        for (BaseGapp a : all) {
            // The id check is tried only for EtpApp entries. If it fails, the same entry is still
            // compared by name below before the loop moves on.
            if (a instanceof EtpApp) {
                EtpApp e = (EtpApp) a;
                if (String.valueOf(e.getAppId()).equals(app)) {
                    ret = e;
                    break;
                }
            }

            if (a.getName().equals(app)) {
                ret = a;
                break;
            }
        }

        return ret;
    }

    /**
     * Builds the log tag from Reg's simple class name, in the same form AppMsgListener.getLogTag
     * uses for listeners.
     */
    private static String getLogTag() {
        return "zentevio:" + Reg.class.getSimpleName();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. Because the
     * method is synchronized, concurrent first calls build at most one Reg, and its constructor's
     * GprocRoster registrations happen only once.
     */
    public static synchronized Reg init() {
        if (instance == null) {
            instance = new Reg();
        }
        return instance;
    }

    /**
     * Never creates the instance, so it returns null until init has run. Sharing the class lock
     * with init means it sees the instance once init has returned.
     */
    public static synchronized Reg getInstance() {
        return instance;
    }
}
