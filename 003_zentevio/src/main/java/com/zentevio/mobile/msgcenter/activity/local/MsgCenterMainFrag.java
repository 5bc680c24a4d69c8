package com.zentevio.mobile.msgcenter.activity.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.Reg;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.cloudim.model.CloudImMsg;
import com.zentevio.mobile.cloudim.model.CloudImPresence;
import com.zentevio.mobile.home.activity.local.IOsMainCtFrag;
import com.zentevio.mobile.home.domain.BaseGapp;
import com.zentevio.mobile.home.domain.EtpApp;
import com.zentevio.mobile.home.model.AppModel;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.im.domain.ImPushMsg;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobile.msgcenter.adapter.MsgCenterListAdapter;
import com.zentevio.mobile.msgcenter.components.NavigationReg;
import com.zentevio.mobile.msgcenter.components.PopupNavigationItem;
import com.zentevio.mobile.msgcenter.components.PopupNavigationItemViewBuilder;
import com.zentevio.mobile.msgcenter.coms.MsgCenterNotifier;
import com.zentevio.mobile.msgcenter.domain.ICenterMsg;
import com.zentevio.mobile.msgcenter.domain.ImMessage;
import com.zentevio.mobile.msgcenter.domain.Message;
import com.zentevio.mobile.msgcenter.model.MsgCenterModel;
import com.zentevio.mobile.msgcenter.util.MsgTopHelper;
import com.zentevio.mobile.msgcenter.util.MsgUtil;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.UserInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.VersionManager;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IOsMainCtFrag through onSelfMsg, which handles app-removal and refilter intents, and
 * through onBackPressed.
 */
public class MsgCenterMainFrag extends BaseFragment implements IOsMainCtFrag {
    public static String       EVENTID_GET_UNREAD_NUM = "EVENTID_GET_UNREAD_NUM";
    /**
     * Compared with the intent's "eventId" extra in onSelfMsg to select the app-removal branch.
     */
    public static String       EVENTID_APP_REMOVE     = "Constants.command.os.message.appremove";
    /**
     * Compared case-insensitively in onSelfMsg to select the refilter branch.
     */
    public static String       EVENTID_REFILTER_MSGS  = "Constants.command.os.message.reFilterMsgs";
    /**
     * Tag passed to gapiHideLoadingAlert from onStop, onResume and onHiddenChanged.
     */
    public static String       TAG_LOADING            = "loading";

    /**
     * Holds the views reused across refreshes: topPane is looked up in refreshHeader, and
     * hearderPlaceHolder is replaced on every refreshListData call.
     */
    static class ViewHolder {
        PullToRefreshListView pullToRefresh;
        ViewGroup             root;
        ViewGroup             topPane           = null;
        View                  hearderPlaceHolder;
    }

    ViewHolder                 vh                     = new ViewHolder();

    BaseLocalActivity          activity               = null;
    LayoutInflater             inflater               = null;

    MsgCenterListAdapter       mMsgListAdapter        = null;
    ListView                   listView               = null;
    /**
     * Created in regMsgListener, so it stays null until the first load has delivered its result;
     * onDestroy unregisters it only when it is non-null.
     */
    private BroadcastReceiver  imBCastReceiver;
    /**
     * Per-instance flag, so the version check in gapiOnActivityCreated runs at most once for each
     * fragment object.
     */
    private boolean            checkUpdated           = false;

    private MsgCenterNotifier  msgCenterNotifier      = null;
    /**
     * Tracks whether the top pane is currently shown, so the scroll listener starts each show or
     * hide animation only when the state actually changes.
     */
    private boolean            showTop                = true;

    /**
     * Built lazily by showPopupNavigation, and built again by the last getAvaAppNames callback
     * once the available app names are known; either way this field holds the newest popup.
     */
    private PopupWindow        popupNavigationView;
    private int                topPaneHeight;
    /**
     * Runs the loadList work off the UI thread. After shutdownNow in onDestroy, loadList returns
     * before submitting anything, and the first-load callback returns early.
     */
    private ExecutorService    executorService        = Executors.newFixedThreadPool(3);
    /**
     * Count of consecutive failed loads. Worker threads increment it and the UI thread resets it,
     * both under a lock on the fragment; once it reaches 3, loadList stops loading.
     */
    private volatile int       loadListErrCount       = 0;
    /**
     * Names of apps judged available by getAvaAppNames, passed to
     * PopupNavigationItemViewBuilder.build. The calendar app's name is always added once the
     * installed-app lookup answers.
     */
    private Set<String>        avaAppNames            = new HashSet<String>();

    /**
     * Estimates the list's vertical scroll offset from the first visible child. It treats every
     * row as having that child's height and adds the full list height once the first visible
     * position is past 0.
     */
    private int getScrollY() {
        int ret = 0;
        View c = listView.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = c.getTop();
            int headerHeight = 0;
            if (firstVisiblePosition >= 1) {
                headerHeight = listView.getHeight();
            }

            // Example: first visible position 2, child top -30, child height 100 and list height
            // 800 give 30 + 200 + 800 = 1030. With no children the method returns 0.
            ret = -top + firstVisiblePosition * c.getHeight() + headerHeight;
        }
        return ret;
    }

    /**
     * Returns the id of the first Message found in adapter order, not a scan for the largest id.
     * It returns null when there is no adapter, no list or no Message. The reconnect handler
     * passes this value to loadList as maxId.
     */
    private Long getCenterMsgMaxId() {
        Long ret = null;
        if (mMsgListAdapter != null) {
            List<ICenterMsg> all = mMsgListAdapter.getCenterMsgs();
            if (all != null) {
                for (ICenterMsg tmp : all) {
                    if (tmp instanceof Message) {
                        ret = ((Message) tmp).getId();
                        break;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public View gapiOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for later inflation of the popup content and the header placeholder in
        // refreshListData.
        this.inflater = inflater;
        vh.root = (ViewGroup) inflater.inflate(R.layout.l_msg_center_main_root, container, false);
        // Started here, before the activity is set up, so the chain of async lookups can fill
        // avaAppNames while the rest of the setup runs.
        getAvaAppNames();
        return vh.root;
    }

    @Override
    public void gapiOnActivityCreated(Bundle savedInstanceState) {
        // Without a login context the method returns at once, leaving activity, adapter and
        // listView null. The lifecycle methods below guard against that state.
        if (LoginManager.getInstance().getLoginCtx() == null) {
            return;
        }
        this.activity = this.getLocalActivity();
        // The notifier must exist before the adapter because the adapter takes it in its
        // constructor.
        this.msgCenterNotifier = new MsgCenterNotifier(activity);
        this.mMsgListAdapter = new MsgCenterListAdapter(this.activity, this.msgCenterNotifier);
        this.vh.pullToRefresh = (PullToRefreshListView) this.getView().findViewById(R.id.msgCenterPullToRefresh);
        this.listView = this.vh.pullToRefresh.getRefreshableView();
        this.listView.setAdapter(this.mMsgListAdapter);
        this.topPaneHeight = this.getResources().getDimensionPixelSize(R.dimen.msgCenterPageTop);
        // refreshHeader reads the activity's login user, so it must follow the activity
        // assignment.
        refreshHeader();
        // Shows the last saved list at once, before the network load. refreshListData needs both
        // inflater and listView, which are set above.
        refreshListData(MsgCenterModel.getInstance().getLastMsgsFromSp());

        // The first load is a full one (maxId null) with the progress bar shown. Events that
        // arrive before it completes are not seen by the listeners registered in its callback.
        loadList(null, new AsyncTaskPostExe<List<ICenterMsg>>() {
            @Override
            protected void onPostExecute(List<ICenterMsg> centerMsgs) {
                // Live updates and pull-to-refresh become active only here, once the first load
                // has completed, and not once onDestroy has shut the executor down.
                if (executorService.isShutdown()) {
                    return;
                }
                regMsgListener();
                refreshListData(centerMsgs);
                initPullToRefresh();
                MsgCenterMainFrag.this.activity.gapiRegImPresenceHandler(new BaseLocalActivity.ImPresenceHandler() {
                    @Override
                    public void handle(CloudImPresence cloudImPresence) {
                        if (mMsgListAdapter != null) {
                        }
                    }
                });
            }
        }, true);
        Log.w(this.getLogTag(), "checkUpdated:" + this.checkUpdated);
        // The version check runs once per instance. Each asset URL gets a Math.random() query
        // value, so the request URL differs on every check.
        if (!this.checkUpdated) {
            VersionManager.getInstance().checkAndDownload(
                    BaseApplication.httpAssetHost() + "/platform/softwares/zentevioAndroid/version.json",
                    BaseApplication.httpDownloadHost() + "/asset/platform/softwares/zentevioAndroid/zentevio.apk?v="
                            + Math.random(), BaseApplication.httpAssetHost()
                            + "/platform/softwares/zentevioAndroid/whatisnew.html?v=" + Math.random(), this.activity, false,
                    "com.zentevio.mobile");
            this.checkUpdated = true;
        }
    }

    public void initPopupNavigationView() {
        // The content view is inflated without a parent because it becomes the root of a
        // PopupWindow. A tap anywhere on it dismisses the popup.
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.l_msg_center_popup_navigation, null, false);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupNavigationView != null) {
                    popupNavigationView.dismiss();
                }
            }
        });
        List<PopupNavigationItem> navigationItems = NavigationReg.getInstance().getNavigationItem();

        // The builder may return null for an item, and such items are skipped; passing avaAppNames
        // lets the builder filter items by available app.
        for (PopupNavigationItem navigationItem : navigationItems) {
            View view = PopupNavigationItemViewBuilder.build(getActivity(), contentView, navigationItem, avaAppNames);
            if (view != null) {
                contentView.addView(view);
            }
        }

        // Measuring with unspecified specs (0) gives the content a measured width before it is
        // shown; showPopupNavigation uses that width to compute its offset.
        contentView.measure(0, 0);
        popupNavigationView = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupNavigationView.setFocusable(true);
        // Focusable and outside-touchable, together with a background drawable (here transparent,
        // color 0), make a tap outside the popup dismiss it.
        popupNavigationView.setOutsideTouchable(true);
        popupNavigationView.setBackgroundDrawable(new ColorDrawable(0));
        // A listener is added on every build. It reads the field when the event fires, so it
        // dismisses whichever popup is current at that moment.
        activity.gapiAddGlobalEvtListener("navigation_view_dissmiss", new IGcontext.GlobalEvtListener() {

            @Override
            public void exe(String eventId, JSONObject messageBody) {
                if (popupNavigationView != null) {
                    popupNavigationView.dismiss();
                }
            }
        });
    }

    public void showPopupNavigation(View view) {
        if (popupNavigationView == null) {
            initPopupNavigationView();
        }
        // The x offset right-aligns the popup with its anchor. Example: a 48 px button and a 300
        // px popup give an offset of -252, so the popup's right edge lines up with the button's.
        popupNavigationView.showAsDropDown(view,
                view.getWidth() - popupNavigationView.getContentView().getMeasuredWidth(), 0);
    }

    /**
     * Linear scan of the adapter that returns the first ImMessage whose topic id equals topicId,
     * or null. It compares boxed Long values with equals.
     */
    private ImMessage getImMessageMsgByTopicId(Long topicId) {
        ImMessage ret = null;
        for (int i = 0; i < mMsgListAdapter.getCount(); i++) {
            ICenterMsg m = (ICenterMsg) mMsgListAdapter.getItem(i);
            if (m instanceof ImMessage) {
                ImMessage imMessage = (ImMessage) m;
                if (imMessage.getUserPartTopic().getTopicId().equals(topicId)) {
                    ret = imMessage;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Called once, from the first-load callback. It registers three global event listeners, the
     * "osCore" app IM handler and the long-connection broadcast receiver.
     */
    private void regMsgListener() {
        activity.gapiAddGlobalEvtListener(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_REFRESH_ALL,
                new IGcontext.GlobalEvtListener() {
                    @Override
                    public void exe(String eventId, JSONObject messageBody) {
                        // A full reload with the progress bar; its result replaces the whole list.
                        loadList(null, new AsyncTaskPostExe<List<ICenterMsg>>() {
                            @Override
                            protected void onPostExecute(List<ICenterMsg> centerMsgs) {
                                refreshListData(centerMsgs);
                            }
                        }, true);
                    }
                });

        activity.gapiAddGlobalEvtListener(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_UPDATE,
                new IGcontext.GlobalEvtListener() {
            @Override
            public void exe(String eventId, JSONObject messageBody) {
                // optLong yields 0 when "topicId" is missing, so no topic entry is found in that
                // case. The adapter is still notified so that any read-state change is redrawn.
                if (GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_UPDATE.equals(eventId)) {
                    String act = messageBody.optString("act");
                    Long topicId = messageBody.optLong("topicId");
                    if ("read".equalsIgnoreCase(act)) {
                        ImMessage imMessage = getImMessageMsgByTopicId(topicId);
                        if (imMessage != null) {
                            UserPartTopic userPartTopic = imMessage.getUserPartTopic();
                            if (userPartTopic != null) {
                                userPartTopic.setUnReadCount(0);
                            }
                        }
                        MsgCenterMainFrag.this.mMsgListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        activity.gapiAddGlobalEvtListener(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_LIST_SCROLL_TOP,
                new IGcontext.GlobalEvtListener() {
                    @Override
                    public void exe(String eventId, JSONObject messageBody) {
                        if (listView != null) {
                            listView.smoothScrollToPosition(0);
                        }
                    }
                });

        this.activity.gapiRegAppImMsgHandler("osCore", new BaseLocalActivity.AppImMsgHandler() {
            @Override
            public void notify(String eventId, JSONObject messageBody) {
                // A newly arrived message is parsed with Gson into a Message and merged by
                // synAddOrChangMsg with sound enabled, so a new, visible entry plays the alert.
                if ("os.message.arrive".equals(eventId)) {
                    Message newMsg = MobileJsonUtil.getGson().fromJson(messageBody.toString(), Message.class);
                    synAddOrChangMsg(newMsg, true);
                } else if ("os.message.appremove".equals(eventId)) {
                    for (int i = 0; i < mMsgListAdapter.getCount(); i++) {
                        ICenterMsg m = (ICenterMsg) mMsgListAdapter.getItem(i);
                        if (m instanceof Message) {
                            Message mm = (Message) m;
                            if (mm.getUuid() != null && mm.getUuid().equals(messageBody.optString("uuid"))) {
                                mm.setRead("1");
                            }
                            mMsgListAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        });

        // Handles two broadcast events: "chatMessage", parsed on the receiving thread and then
        // applied on the UI thread because it touches the adapter, and "reconnect", which starts
        // an incremental reload.
        this.imBCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String eventId = intent.getStringExtra("eventId");
                if ("chatMessage".equals(eventId)) {
                    String messageBody = intent.getStringExtra("messageBody");
                    final CloudImMsg cloudImMsg = MobileJsonUtil.getGson().fromJson(messageBody, CloudImMsg.class);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only "command" messages are handled. A body that fails to parse, or
                            // parses to null, is logged and dropped without changing the list.
                            if ("command".equals(cloudImMsg.getSubject())) {
                                ImPushMsg imPushMsg;
                                try {
                                    imPushMsg = MobileJsonUtil.getGson().fromJson(cloudImMsg.getBody(), ImPushMsg.class);
                                } catch (Exception e) {
                                    Log.e(MsgCenterMainFrag.this.getLogTag(), "", e);
                                    return;
                                }
                                if (imPushMsg == null) {
                                    Log.i(MsgCenterMainFrag.this.getLogTag(), "imPushMsgnull!:" + cloudImMsg.getBody());
                                    return;
                                }

                                // After quitTopicSucceed, the first topic entry with the quit
                                // topic's id is removed from the list.
                                if ("quitTopicSucceed".equals(imPushMsg.getCommand())) {
                                    imPushMsg.setTopicMsg(MobileJsonUtil.getGson().fromJson(imPushMsg.getContent(),
                                            TopicMsg.class));
                                    for (int i = 0; i < mMsgListAdapter.getCount(); i++) {
                                        ICenterMsg m = (ICenterMsg) mMsgListAdapter.getItem(i);
                                        if (m instanceof ImMessage) {
                                            ImMessage imMessage = (ImMessage) m;
                                            if (imMessage.getUserPartTopic().getTopicId()
                                                    .equals(imPushMsg.getTopicMsg().getTopicId())) {
                                                mMsgListAdapter.remove(m);
                                                mMsgListAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                } else if ("gtalkMessage".equals(imPushMsg.getCommand())
                                        && "topicCreate".equals(imPushMsg.getEventId())) {
                                    // The content is parsed again as a Gson JsonObject so that its
                                    // "userPartTopic" member can be turned into a UserPartTopic.
                                    JsonObject contentJson = MobileJsonUtil.getGson().fromJson(
                                            imPushMsg.getContent().toString(), JsonObject.class);
                                    UserPartTopic userpartTopic = MobileJsonUtil.getGson().fromJson(
                                            contentJson.get("userPartTopic"), UserPartTopic.class);
                                    // Topics whose priv byte equals 1 are not added. For the
                                    // others, sound is passed as false because that flag only
                                    // affects Message items; the alert is fired directly, marked
                                    // as self when the current user created the topic.
                                    if (userpartTopic.getPriv().byteValue() != 1) {
                                        synAddOrChangMsg(new ImMessage(userpartTopic), false);
                                        boolean isSelfMsg = activity.gapiGetLoginCtx().getUid()
                                                .equals(userpartTopic.getTopicCreateUserId());
                                        MsgUtil.fireSoundVirbrate(MsgCenterMainFrag.this.activity, null, isSelfMsg);
                                    }
                                } else if (("recvMessage".equals(imPushMsg.getCommand()) && "text".equals(imPushMsg
                                        .getType()))
                                        || ("recvMessage".equals(imPushMsg.getCommand()) && "attachment".equals(imPushMsg
                                                .getType()))
                                        || ("recvMessage".equals(imPushMsg.getCommand()) && "topicTitle"
                                                .equals(imPushMsg.getType()))
                                        || ("recvMessage".equals(imPushMsg.getCommand()) && "unshareAttachment"
                                                .equals(imPushMsg.getType()))
                                        || ("recvMessage".equals(imPushMsg.getCommand()) && "userExitTopic"
                                                .equals(imPushMsg.getType()))) {

                                    // For these five recvMessage types, the topic row is fetched
                                    // again by id so that the entry shows the latest unread count
                                    // and summary, rather than being built from the push body.
                                    imPushMsg.setTopicMsg(MobileJsonUtil.getGson().fromJson(imPushMsg.getContent(),
                                            TopicMsg.class));
                                    List<Long> topicIds = new ArrayList<Long>();
                                    topicIds.add(imPushMsg.getTopicMsg().getTopicId());

                                    ImModel.getInstance().getUserPartTopicsByTopicIds(topicIds,
                                            new HcAsyncTaskPostExe<Map<String, List<UserPartTopic>>>() {
                                                @Override
                                                public void ok(Map<String, List<UserPartTopic>> data) {
                                                    // Only the first topic under the "userPartTopics"
                                                    // key is used. An empty or missing result is logged
                                                    // and leaves the list unchanged.
                                                    List<UserPartTopic> userPartTopics = data.get("userPartTopics");
                                                    if (userPartTopics != null && userPartTopics.size() > 0) {
                                                        UserPartTopic userPartTopic = userPartTopics.get(0);
                                                        synAddOrChangMsg(new ImMessage(userPartTopic), false);
                                                        boolean isSelfMsg = activity.gapiGetLoginCtx().getUid()
                                                                .equals(imPushMsg.getTopicMsg().getCreateUserId());
                                                        MsgUtil.fireSoundVirbrate(MsgCenterMainFrag.this.activity,
                                                                imPushMsg.getTopicMsg().getToken(), isSelfMsg);
                                                    } else {
                                                        Log.e(getLogTag(),
                                                                "msgCenter try update imtopic null:"
                                                                        + String.valueOf(topicIds));
                                                    }
                                                }

                                            });
                                } else if ("gtalkMessage".equals(imPushMsg.getCommand())
                                        && "pushTopicNewMembers".equals(imPushMsg.getEventId())) {
                                    // Only additions that include the current user change the
                                    // list: the existing entry gets the "added" summary and the
                                    // current time, and its self-quit flag is cleared. Malformed
                                    // JSON is logged and ignored.
                                    try {
                                        JSONObject c = new JSONObject(imPushMsg.getContent().toString());
                                        long tTopicId = c.optLong("topicId");
                                        JSONArray users = c.optJSONArray("users");
                                        if (users != null && users.length() > 0) {
                                            boolean findself = false;
                                            for (int i = 0; i < users.length(); i++) {
                                                JSONObject u = users.optJSONObject(i);
                                                long uid = u.optLong("uid");
                                                if (activity.gapiGetLoginCtx().getUid().equals(uid)) {
                                                    findself = true;
                                                    break;
                                                }
                                            }
                                            if (findself) {
                                                ImMessage immsgold = getImMessageMsgByTopicId(tTopicId);
                                                if (immsgold != null) {
                                                    UserPartTopic userPartTopic = immsgold.getUserPartTopic();
                                                    userPartTopic.setLastMsgSummary(getResources().getString(
                                                            R.string.im_repTxtAddMemberSelf));
                                                    userPartTopic.setLastMsgTime(new Date());
                                                    mMsgListAdapter.notifyDataSetChanged();

                                                    immsgold.setSelfQuit(false);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(MsgCenterMainFrag.this.getLogTag(), "", e);
                                    }

                                } else if ("gtalkMessage".equals(imPushMsg.getCommand())
                                        && "pushTopicDelMembers".equals(imPushMsg.getEventId())) {
                                    // Only the first removed user is considered. The summary names
                                    // that user, or uses the self text when it is the current
                                    // user, and in that case the entry is also marked self-quit.
                                    try {
                                        JSONObject cjson = new JSONObject(imPushMsg.getContent().toString());
                                        JSONArray d_users = cjson.optJSONArray("d_users");
                                        if (d_users != null && d_users.length() > 0) {
                                            JSONObject d_user = d_users.getJSONObject(0);
                                            long delUid = d_user.optLong("uid");
                                            long tTopicId = cjson.optLong("topicId");
                                            ImMessage immsgold = getImMessageMsgByTopicId(tTopicId);
                                            String tipshow;
                                            if (delUid == MsgCenterMainFrag.this.activity.gapiGetLoginCtx().getUid()) {
                                                tipshow = MsgCenterMainFrag.this.getResources().getString(
                                                        R.string.im_repTxtDelMemberSelf);
                                            } else {
                                                tipshow = MsgCenterMainFrag.this.getResources().getString(
                                                        R.string.im_repTxtDelMemberTmpl, d_user.optString("name"));
                                            }
                                            if (immsgold != null) {
                                                UserPartTopic userPartTopic = immsgold.getUserPartTopic();
                                                userPartTopic.setLastMsgSummary(tipshow);
                                                userPartTopic.setLastMsgTime(new Date());
                                                mMsgListAdapter.notifyDataSetChanged();
                                                if (delUid == MsgCenterMainFrag.this.activity.gapiGetLoginCtx().getUid()) {
                                                    immsgold.setSelfQuit(true);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(MsgCenterMainFrag.this.getLogTag(), "", e);
                                    }

                                }
                            }
                        }

                    });
                } else if ("reconnect".equals(eventId)) {
                    // An incremental reload without the progress bar, using the first Message id
                    // as maxId. Merging alerts on any new entry and carries over older center
                    // messages before the list is replaced.
                    loadList(MsgCenterMainFrag.this.getCenterMsgMaxId(), new AsyncTaskPostExe<List<ICenterMsg>>() {
                        @Override
                        protected void onPostExecute(List<ICenterMsg> centerMsgs) {
                            mergeAdapterData(centerMsgs, true);
                            refreshListData(centerMsgs);
                        }
                    }, false);
                }
            }
        };
        IntentFilter longConnMsgFilter = new IntentFilter();
        // Only broadcasts with this action reach the receiver; the registration below also
        // requires the sender permission.
        longConnMsgFilter.addAction("com.zentevio.mobile.longConnBCast");
        // Registered with a permission, so only senders holding
        // "com.zentevio.mobile.permission.gleasyapp" can deliver to it. Unregistered in onDestroy.
        this.activity.registerReceiver(this.imBCastReceiver, longConnMsgFilter,
                "com.zentevio.mobile.permission.gleasyapp", null);
    }

    /**
     * Upserts one entry, matching on both center type and center id. A match is removed and the
     * new object is added in its place, with no visibility filter or sound.
     */
    private void synAddOrChangMsg(ICenterMsg msg, boolean messageTypeNeedSound) {
        int idx = -1;
        for (int i = 0; i < mMsgListAdapter.getCount(); i++) {
            ICenterMsg item = (ICenterMsg) mMsgListAdapter.getItem(i);
            if (msg.getCenterMsgType().equals(item.getCenterMsgType())
                    && msg.getCenterMsgId().equals(item.getCenterMsgId())) {
                idx = i;
                break;
            }
        }
        if (idx > -1) {
            mMsgListAdapter.remove(mMsgListAdapter.getItem(idx));
            mMsgListAdapter.add(msg);
        } else {
            // A new Message is added only if MsgUtil.isShowInCenter accepts it, and the alert
            // sounds only when messageTypeNeedSound is set. New non-Message entries are always
            // added, silently.
            if (msg instanceof Message) {
                if (MsgUtil.isShowInCenter((Message) msg, ((Message) msg).getApp(), msg.getCenterMsgCreateDate())) {
                    mMsgListAdapter.add(msg);
                    if (messageTypeNeedSound) {
                        MsgUtil.fireSoundVirbrate(MsgCenterMainFrag.this.activity, null, false);
                    }
                }
            } else {
                mMsgListAdapter.add(msg);
            }
        }

        mMsgListAdapter.notifyDataSetChanged();
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (mMsgListAdapter.getCount() > 0) {
                }
            }
        });
    }

    /**
     * Topics with no last message time are left out of each load.
     */
    private boolean canImMsgAdd(UserPartTopic topic) {
        return topic.getLastMsgTime() != null;
    }

    /**
     * Fills the top pane from the login context's user info (background, avatar, name and
     * position). It wires the new-topic button to the navigation popup and the avatar to the
     * person page.
     */
    private void refreshHeader() {
        this.vh.topPane = (ViewGroup) this.vh.root.findViewById(R.id.msgCenterTopPane);
        UserInfo user = this.activity.gapiGetLoginCtx().getUserInfo();
        ImageView msgCenterUserBg = this.activity.gapiFindImageView(R.id.msgCenterUserBg, this.vh.root);
        ThumbnailUtil.getInstance().loadImageByUrl(user.getBgSmall(), msgCenterUserBg, false);
        ImageView msgCenterAvatarBig = (ImageView) this.vh.root.findViewById(R.id.msgCenterAvatarBig);
        ThumbnailUtil.getInstance().loadImageByUrl(user.getAvatarBig(), msgCenterAvatarBig, true);
        TextView msgCenterUserName = (TextView) this.vh.root.findViewById(R.id.msgCenterName);
        msgCenterUserName.setText(user.getName());
        msgCenterUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView msgCenterPosition = (TextView) this.vh.root.findViewById(R.id.msgCenterPosition);
        msgCenterPosition.setText(user.getPosition());

        ImageButton msgCenterNewImTopic = (ImageButton) this.vh.root.findViewById(R.id.msgCenterNewImTopic);
        msgCenterNewImTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupNavigation(v);
            }
        });

        msgCenterAvatarBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImUtil.goToPersonPage(activity, v, null);
            }
        });
    }

    /**
     * maxId goes to MsgCenterModel.loadAll and is null for a full load. The callback runs on the
     * UI thread with the filtered list, or with a copy of the current list once retries have
     * stopped; it is never null but may be empty.
     */
    private void loadList(final Long maxId, final AsyncTaskPostExe<List<ICenterMsg>> asyncTaskPostExe,
            final boolean showProgress) {

        // The bar comes from the cached root view. Its infinitely repeating animation is created
        // once and reset on each call that shows progress; when progress is not requested, the bar
        // is simply hidden.
        final ImageView bar = (ImageView) this.getViewCache().findViewById(R.id.msgCenterProcessBar);
        if (showProgress) {
            bar.setVisibility(View.VISIBLE);
            if (bar.getAnimation() == null) {
                Log.i(this.getLogTag(), "bar.getAnimation: null need create ");
                Animation animation = AnimationUtils.loadAnimation(MsgCenterMainFrag.this.getGActivityCached(),
                        R.anim.msgcenter_progress_tran);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);

                bar.setAnimation(animation);

            }
            bar.getAnimation().reset();
            bar.getAnimation().start();
        } else {
            bar.setVisibility(View.GONE);
        }
        // Retries stop after three failures in a row. Only a successful load resets the counter,
        // so once it reaches 3 every later call hides the bar, hands the callback a copy of the
        // current list and returns here without loading. This includes pull-to-refresh, reconnect
        // and refilter calls.
        if (loadListErrCount >= 3) {
            Log.i(this.getLogTag(), "msgCenter loadlist failed!");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bar.setVisibility(View.GONE);
                    if (bar.getAnimation() != null) {
                        bar.getAnimation().cancel();
                    }
                    if (asyncTaskPostExe != null) {
                        List<ICenterMsg> current = mMsgListAdapter.getCenterMsgs();
                        asyncTaskPostExe.runExecute(current == null ? new ArrayList<ICenterMsg>()
                                : new ArrayList<ICenterMsg>(current));
                    }
                }
            });
            return;
        } else {
            Log.i(this.getLogTag(), "msgCenter loadlist err count:" + loadListErrCount);
        }
        // After onDestroy this returns without running the callback at all. This differs from the
        // error-limit path above, which always delivers a list.
        if (this.executorService.isShutdown() || this.executorService.isTerminated()) {
            return;
        }

        this.executorService.execute(new Runnable() {

            @Override
            public void run() {
                final List<ICenterMsg> ret = new ArrayList<ICenterMsg>();

                try {
                    // Topic entries are loaded first, with the fixed argument 100L, and then
                    // center messages for maxId; both are filtered before MsgTopHelper processes
                    // the combined list.
                    List<UserPartTopic> userPartTopics = ImModel.getInstance().getUserPartTopicsByActivity(100L);
                    if (userPartTopics != null) {
                        for (UserPartTopic userPartTopic : userPartTopics) {
                            ImMessage imMessage = new ImMessage(userPartTopic);
                            if (canImMsgAdd(userPartTopic)) {
                                ret.add(imMessage);
                            }
                        }
                    }
                    List<Message> messages = MsgCenterModel.getInstance().loadAll(maxId);
                    if (messages != null) {
                        for (Message tmp : messages) {
                            if (MsgUtil.isShowInCenter(tmp, tmp.getApp(), tmp.getCenterMsgCreateDate())) {
                                ret.add(tmp);
                            }
                        }
                    }

                    // Runs on the worker thread, inside the try block, so a failure here also
                    // counts as a failed attempt and triggers a retry.
                    MsgTopHelper.resfreshOrderAndSp(ret);
                } catch (Exception e) {
                    Log.e(MsgCenterMainFrag.this.getLogTag(), "", e);
                    // A failed attempt counts toward the limit and retries at once with the same
                    // maxId, callback and progress flag. The callback therefore runs at most once,
                    // after the first attempt that succeeds or once retries stop.
                    synchronized (MsgCenterMainFrag.this) {
                        loadListErrCount++;
                    }
                    // The retry re-enters loadList from the worker thread. It either submits a new
                    // task to the pool or, once the count reaches 3, posts the current-list
                    // fallback to the UI thread.
                    loadList(maxId, asyncTaskPostExe, showProgress);
                    return;
                }
                // The bar is hidden in a separate post queued ahead of the callback. Because both
                // posts go to the same UI queue, the bar is gone before the callback runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                        if (bar.getAnimation() != null) {
                            Log.i(MsgCenterMainFrag.this.getLogTag(), "bar.getAnimation: before cancel: |");
                            bar.getAnimation().cancel();
                            Log.i(MsgCenterMainFrag.this.getLogTag(), "bar.getAnimation: is " + bar.getAnimation() + "|");
                        } else {
                            Log.i(MsgCenterMainFrag.this.getLogTag(), "bar.getAnimation: null");
                        }
                    }
                });
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asyncTaskPostExe != null) {
                            asyncTaskPostExe.runExecute(ret);
                        }
                        synchronized (MsgCenterMainFrag.this) {
                            // The counter is reset only after the result has been delivered, so a
                            // later load starts again with a full three attempts.
                            loadListErrCount = 0;
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true when any incoming entry's "type|id" key is missing from the old list. Example:
     * old keys {msgCenter|5, im|7} and an incoming msgCenter|8 give true; a null or empty incoming
     * list gives false.
     */
    private boolean shouldAlert(List<ICenterMsg> oldCms, List<ICenterMsg> inout) {
        boolean ret = false;
        Set<String> olds = new HashSet<String>();
        if (oldCms != null) {
            for (ICenterMsg oldcm : oldCms) {
                olds.add(oldcm.getCenterMsgType() + "|" + oldcm.getCenterMsgId());
            }
        }

        if (inout != null) {
            for (ICenterMsg newcm : inout) {
                if (!olds.contains(newcm.getCenterMsgType() + "|" + newcm.getCenterMsgId())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    // Appends old center messages whose id is below the lowest center message id in inout.
    private void addToList(List<ICenterMsg> oldCms, List<ICenterMsg> inout) {
        // The floor starts at Long.MAX_VALUE, so when inout has no "msgCenter" entries every old
        // center message is appended. Entries typed "msgCenter" are cast to Message.
        long lowCenterMsgId = Long.MAX_VALUE;
        for (int i = 0; i < inout.size(); i++) {
            if ("msgCenter".equals(inout.get(i).getCenterMsgType())) {
                if (((Message) inout.get(i)).getId() < lowCenterMsgId) {
                    lowCenterMsgId = ((Message) inout.get(i)).getId();
                }
            }
        }

        if (oldCms != null) {
            for (ICenterMsg oldCm : oldCms) {
                if ("msgCenter".equals(oldCm.getCenterMsgType())
                        && ((Message) oldCm).getId() < lowCenterMsgId) {
                    // Example: incoming ids 40 and 35 and old ids 50, 30 and 20 append 30 and 20.
                    // Old IM entries are never carried over, and old ids at or above the floor are
                    // left out.
                    inout.add(oldCm);
                }
            }
        }
    }

    /**
     * Mutates inout in place. It must run before refreshListData, because it reads the adapter's
     * current list as the old data and that list is replaced afterwards.
     */
    private void mergeAdapterData(List<ICenterMsg> inout, boolean checkAlert) {
        List<ICenterMsg> listMsgs = mMsgListAdapter.getCenterMsgs();
        if (checkAlert) {
            if (shouldAlert(listMsgs, inout)) {
                MsgUtil.fireSoundVirbrate(MsgCenterMainFrag.this.activity, null, false);
            }
        }

        if (listMsgs != null) {
            addToList(listMsgs, inout);
        }
    }

    private void initPullToRefresh() {
        // Only pulling from the start is enabled. The labels are wrapped in a grey font tag and
        // rendered through Html.fromHtml.
        vh.pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        vh.pullToRefresh.getLoadingLayoutProxy().setPullLabel(
                Html.fromHtml("<font color=\"#838383\">"
                        + getResources().getString(R.string.mc_lblPullDownToRefresh) + "</font>"));
        vh.pullToRefresh.getLoadingLayoutProxy().setRefreshingLabel(
                Html.fromHtml("<font color=\"#838383\">" + getResources().getString(R.string.mc_lblLoading)
                        + "</font>"));
        vh.pullToRefresh.getLoadingLayoutProxy().setReleaseLabel(
                Html.fromHtml("<font color=\"#838383\">"
                        + getResources().getString(R.string.mc_lblReleaseToRefresh) + "</font>"));

        vh.pullToRefresh.getLoadingLayoutProxy().setLoadingDrawable(
                MsgCenterMainFrag.this.getResources().getDrawable(R.drawable.msgcenter_loading));
        // Casts the proxy to LoadingLayoutProxy so that each loading layout's background can be
        // set individually.
        for (LoadingLayout loadingLayout : ((LoadingLayoutProxy) vh.pullToRefresh.getLoadingLayoutProxy())
                .getLoadingLayoutViews()) {
            loadingLayout.setBackgroundColor(this.getResources().getColor(R.color.msgCenterLoadingBackgroudColor));
        }
        vh.pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A full reload without the progress bar. Because the error-limit path still
                // delivers a list, onRefreshComplete is reached and the refresh spinner stops even
                // after repeated failures.
                loadList(null, new AsyncTaskPostExe<List<ICenterMsg>>() {
                    @Override
                    protected void onPostExecute(List<ICenterMsg> centerMsgs) {
                        // The refresh indicator is stopped first; the result is then merged with
                        // older center messages (without an alert) and replaces the list.
                        vh.pullToRefresh.onRefreshComplete();
                        mergeAdapterData(centerMsgs, false);
                        refreshListData(centerMsgs);
                    }
                }, false);
            }
        });
    }

    /**
     * Replaces the whole adapter content; a null list is treated as empty. It scrolls to the top
     * only when there are entries, and it installs a fresh scroll listener, replacing any earlier
     * one.
     */
    final void refreshListData(List<ICenterMsg> centerMsgs) {
        if (centerMsgs == null) {
            centerMsgs = new ArrayList<ICenterMsg>();
        }
        // Any previous placeholder header is removed before a new one is inflated into the
        // hearderPlaceHolder field.
        if (vh.hearderPlaceHolder != null) {
            listView.removeHeaderView(vh.hearderPlaceHolder);
        }
        vh.hearderPlaceHolder = inflater.inflate(R.layout.l_msg_center_main_header_placeholder, listView, false);

        mMsgListAdapter.clear();
        mMsgListAdapter.addAll(centerMsgs);
        mMsgListAdapter.notifyDataSetChanged();
        if (centerMsgs.size() > 0) {
            listView.smoothScrollToPosition(0);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling stops. At the top, or on an empty list, a hidden pane
                // slides back; past the first row, a shown pane slides up.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if ((view.getFirstVisiblePosition() == 0 || view.getAdapter().getCount() == 0) && !showTop) {
                        showTop = true;
                        // The animation moves the pane's top margin from minus its height to 0.
                        // Example: a 200 px pane animates from -200 to 0.
                        ValueAnimator hide = ValueAnimator.ofInt(vh.topPane.getHeight() * -1, 0);
                        hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer v = (Integer) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.topPane
                                        .getLayoutParams();
                                lp.topMargin = v;
                                vh.topPane.setLayoutParams(lp);
                            }
                        });
                        hide.start();
                    }

                    if (view.getFirstVisiblePosition() > 0 && showTop) {
                        showTop = false;
                        // Slides the pane out by animating its top margin from 0 to minus its
                        // height, for example from 0 to -200 for a 200 px pane.
                        ValueAnimator hide = ValueAnimator.ofInt(0, vh.topPane.getHeight() * -1);
                        hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer v = (Integer) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.topPane
                                        .getLayoutParams();
                                lp.topMargin = v;
                                vh.topPane.setLayoutParams(lp);
                            }
                        });
                        hide.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Three chained async calls decide which apps count as available. An app is a candidate when
     * it has a non-blank turned-inner value or its id is among the user's active app ids. It is
     * finally kept when its status is "1" or its turned-inner value is non-blank.
     */
    public void getAvaAppNames() {

        final List<String> osPkgs = new ArrayList<>();
        for (BaseGapp app : Reg.getInstance().getAllExApps()) {
            if (app instanceof EtpApp) {
                osPkgs.add(((EtpApp) app).genOsGlobalName());
            }
        }

        OsModel.getInstance().osTurnedInnerApps(osPkgs, new HcAsyncTaskPostExe<Map<String, String>>() {

            @Override
            protected void ok(final Map<String, String> ternedInnerAppsMap) {
                AppModel.getInstance().userActiveAppIdsGet(new HcAsyncTaskPostExe<List<Long>>() {
                    @Override
                    protected void ok(final List<Long> installedIds) {
                        // The calendar app's name is added unconditionally, before any filtering.
                        avaAppNames.add(Reg.getInstance().MORE_APP_CALENDAR_GAPP.getName());
                        List<Long> avaAppIds = new ArrayList<Long>();
                        final List<EtpApp> avaApps = new ArrayList<>();
                        for (BaseGapp app : Reg.getInstance().getAllExApps()) {
                            if (app instanceof EtpApp) {
                                boolean notBlank = StringUtils.isNotBlank(ternedInnerAppsMap
                                        .get(((EtpApp) app).genOsGlobalName()));
                                if (notBlank || installedIds.contains(((EtpApp) app).getAppId())) {
                                    avaAppIds.add(((EtpApp) app).getAppId());
                                    avaApps.add((EtpApp) app);
                                }
                            }
                        }

                        // The popup is rebuilt only when at least one candidate exists. Otherwise
                        // it stays unbuilt until showPopupNavigation first creates it, and a popup
                        // opened earlier uses the names collected so far.
                        if (avaAppIds.size() > 0) {
                            OsModel.getInstance().osUserAppStatus(LoginManager.getInstance().getLoginCtx().getUid(),
                                    avaAppIds, new HcAsyncTaskPostExe<Map<String, String>>() {
                                        @Override
                                        protected void ok(Map<String, String> data) {
                                            for (EtpApp etpApp : avaApps) {
                                                boolean notBlank = StringUtils.isNotBlank(ternedInnerAppsMap
                                                        .get(etpApp.genOsGlobalName()));
                                                if ("1".equals(data.get(etpApp.getAppId().toString())) || notBlank) {
                                                    avaAppNames.add(etpApp.getName());
                                                }
                                            }
                                            initPopupNavigationView();
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onSelfMsg(Intent intent) {
        String eventId = intent.getStringExtra("eventId");
        // Removed messages stay in the list and are only marked read ("1"). Their uuids are passed
        // to MsgCenterModel.messageRemove with an empty callback.
        if (EVENTID_APP_REMOVE.equals(eventId)) {
            final String app = intent.getStringExtra("app");
            final List<String> uuids = intent.getStringArrayListExtra("uuids");
            // Without a uuids extra, every message of the given app is marked read and its uuid is
            // collected for removal.
            if (uuids == null) {
                if (mMsgListAdapter.getCenterMsgs() != null) {
                    final List<String> uuids1 = new ArrayList<String>();
                    for (ICenterMsg m : mMsgListAdapter.getCenterMsgs()) {
                        if (m instanceof Message) {
                            Message message = (Message) m;
                            if (StringUtils.equals(message.getApp(), String.valueOf(app))) {
                                {
                                    uuids1.add(message.getUuid());
                                    message.setRead("1");
                                }
                            }
                        }
                    }
                    mMsgListAdapter.notifyDataSetChanged();
                    MsgCenterModel.getInstance().messageRemove(String.valueOf(app), uuids1,
                            new HcAsyncTaskPostExe<JsonObject>() {

                            });
                }
            } else {
                // With explicit uuids, only those messages of the app are marked read, in a
                // runnable passed to gapiRunInForeground.
                final List<String> finaluuids = uuids;
                getGActivityCached().gapiRunInForeground(new BaseRunnalble() {
                    @Override
                    public void doRun() {
                        Log.i("gapiRunInForeground", "gapiRunInForeground");
                        if (mMsgListAdapter.getCenterMsgs() != null) {
                            for (ICenterMsg m : mMsgListAdapter.getCenterMsgs()) {
                                if (m instanceof Message) {
                                    Message message = (Message) m;
                                    if (StringUtils.equals(message.getApp(), String.valueOf(app))) {
                                        if (finaluuids.contains(message.getUuid())) {
                                            message.setRead("1");
                                        }
                                    }
                                }
                            }

                            mMsgListAdapter.notifyDataSetChanged();
                            MsgCenterModel.getInstance().messageRemove(String.valueOf(app), finaluuids,
                                    new HcAsyncTaskPostExe<JsonObject>() {

                                    });
                        }
                    }
                });

            }
        } else if (EVENTID_REFILTER_MSGS.equalsIgnoreCase(eventId)) {
            // When isKqSignInNotify is true, the list is reloaded in full without the progress
            // bar; otherwise the current list is filtered locally with no network call.
            if (OsModel.getInstance().isKqSignInNotify()) {
                loadList(null, new AsyncTaskPostExe<List<ICenterMsg>>() {
                    @Override
                    protected void onPostExecute(List<ICenterMsg> centerMsgs) {
                        refreshListData(centerMsgs);
                    }
                }, false);
            } else {
                List<ICenterMsg> current = mMsgListAdapter.getCenterMsgs();
                List<ICenterMsg> newList = new ArrayList<ICenterMsg>();
                if (current != null) {
                    for (ICenterMsg m : current) {
                        boolean add = true;
                        if (m instanceof Message) {
                            Message message = (Message) m;
                            // A Message is dropped only when MsgUtil.isKq accepts its app and
                            // isKqAndShow rejects it. Entries that are not Messages are always
                            // kept.
                            if (MsgUtil.isKq(message.getApp())) {
                                if (!MsgUtil.isKqAndShow(message.getApp(), message)) {
                                    add = false;
                                }
                            }
                        }
                        if (add) {
                            newList.add(m);
                        }
                    }
                }
                mMsgListAdapter.clear();
                mMsgListAdapter.addAll(newList);
                mMsgListAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity check covers fragments that returned early in gapiOnActivityCreated because
        // no one was logged in.
        if (activity != null) {
            activity.gapiHideLoadingAlert(TAG_LOADING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.gapiHideLoadingAlert(TAG_LOADING);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        if (activity != null) {
            activity.gapiHideLoadingAlert(TAG_LOADING);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first so that no broadcast can touch the adapter during
        // teardown. The receiver is only ever created after activity is set, so activity is
        // non-null here.
        if (imBCastReceiver != null) {
            activity.unregisterReceiver(imBCastReceiver);
        }
        try {
            if (executorService != null) {
                // shutdownNow interrupts running loads and makes later loadList calls, and the
                // first-load callback, return early.
                executorService.shutdownNow();
            }
        } catch (Exception e) {
            Log.e(getLogTag(), "", e);
        }
        if (mMsgListAdapter != null) {
            // Saves the adapter's current list so the next instance can show it immediately on
            // creation.
            MsgCenterModel.getInstance().saveLastMsgs2Sp(mMsgListAdapter.getCenterMsgs());
        }
        if (msgCenterNotifier != null) {
            msgCenterNotifier.doOnDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
