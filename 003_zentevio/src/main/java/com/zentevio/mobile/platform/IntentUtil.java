/*
 * Builds the Intents used to open activities, command background services and broadcast
 * long-connection events. Activity intents carry their parameters as ipc.* extras, and the message
 * body travels as a JSON string or the literal "null". Their target class comes from the
 * GprocRoster entry registered for the given name. Service intents address HeartBeatService,
 * LongConnectionService or FileDownloadService with a command or a JSON options extra. Some also
 * carry authentication, which BaseActivity.gapiSetAuth2MessageBody writes into a JSON body.
 */
package com.zentevio.mobile.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zentevio.mobile.activity.BaseActivity;
import com.zentevio.mobile.backgroud.LongConnectionService;
import com.zentevio.mobile.commons.activity.local.FileDownloadActivity;
import com.zentevio.mobile.home.activity.local.OsLoginActivity;
import com.zentevio.mobile.home.activity.local.OsWelcomeActivity;
import com.zentevio.mobile.service.FileDownloadService;
import com.zentevio.mobile.service.HeartBeatService;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;
import com.zentevio.mobileapp.framework.GprocRoster;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentUtil {

    private static String getLogTag() {
        return IntentUtil.class.getSimpleName();
    }

    /**
     * 用来传过去与进程通讯的eventId
     */
    public static String PARAM_NAME_IPC_EVENTID = "ipc.eventId";

    /**
     * 用来传过去与进程通讯的messageBody 注意传json对象
     */
    public static String PARAM_NAME_IPC_MESSAGEBODY = "ipc.messageBody";

    /**
     * 用来传过去启动类名
     */
    public static String PARAM_NAME_IPC_PNAME = "ipc.pname";

    /**
     * 用来传过去是否自动出站
     */
    public static String PARAM_NAME_IPC_AUTOOPEN = "ipc.autoOpen";

    /**
     * 用来传过去是否自动激活
     */
    public static String PARAM_NAME_IPC_AUTOACTIVE = "ipc.autoActive";

    /**
     * 是否恢复栈顶
     */
    public static String PARAM_NAME_IPC_ISRECOVERYTOP = "ipc.isRecoveryTop";

    /**
     * 传递进入动画
     */
    public static String PARAM_NAME_IPC_ENTERANIM = "ipc.enterAnim";

    /**
     * Values sent as the eventId extra of the broadcasts built by genLongConnBCastIntent.
     */
    public static final String LONG_CONN_BCAST_INTENT_EVENTID_RECONNECT = "reconnect";
    public static final String LONG_CONN_BCAST_INTENT_EVENTID_PRESENCE = "presence";
    public static final String LONG_CONN_BCAST_INTENT_EVENTID_CHAT_MESSAGE = "chatMessage";
    public static final String PARAM_NAME_LONG_CONN_BCAST_INTENT_EVENTID = "eventId";
    public static final String PARAM_NAME_LONG_CONN_BCAST_INTENT_MESSAGEBODY = "messageBody";

    /**
     * A null JSON body becomes the string "null", the same marker the String overload uses for an
     * empty body.
     */
    public static Intent genActivityIpcIntent(Context context, String pname, String eventId, JSONObject messageBody,
            boolean autoOpen, boolean autoActive, String enterAnim) {
        if (null == messageBody) {
            return genActivityIpcIntent(context, pname, eventId, "null", autoOpen, autoActive, enterAnim);
        } else {
            return genActivityIpcIntent(context, pname, eventId, messageBody.toString(), autoOpen, autoActive,
                    enterAnim);
        }
    }

    /**
     * pname and eventId are stored trimmed, with null becoming empty, but the GprocRoster lookup
     * uses pname as given. When no context is registered for pname, the intent is returned without
     * a target component.
     */
    public static Intent genActivityIpcIntent(Context context, String pname, String eventId, String messageBody,
            boolean autoOpen, boolean autoActive, String enterAnim) {
        Intent ret = new Intent();
        ret.putExtra(PARAM_NAME_IPC_PNAME, StringUtils.trimToEmpty(pname));
        ret.putExtra(PARAM_NAME_IPC_EVENTID, StringUtils.trimToEmpty(eventId));
        String finalBody;
        // Null and empty bodies both become "null", so receivers see one marker for "no body".
        if (StringUtils.isEmpty(messageBody)) {
            finalBody = "null";
        } else {
            finalBody = messageBody;
        }
        // 写邮件页面需要在messageBody中附带认证信息
        if (WriteMailActivity.class.getName().equalsIgnoreCase(pname)) {
            try {
                JSONObject jsonbody;
                if (StringUtils.equalsIgnoreCase("null", finalBody)) {
                    jsonbody = new JSONObject();
                } else {
                    jsonbody = new JSONObject(finalBody);
                }
                BaseActivity activity = (BaseActivity) context;
                BaseActivity.gapiSetAuth2MessageBody(jsonbody);
                finalBody = jsonbody.toString();
            } catch (Exception e) {
                Log.e(getLogTag(), "", e);
            }
        }
        ret.putExtra(PARAM_NAME_IPC_MESSAGEBODY, finalBody);
        ret.putExtra(PARAM_NAME_IPC_AUTOOPEN, autoOpen);
        ret.putExtra(PARAM_NAME_IPC_AUTOACTIVE, autoActive);
        ret.putExtra(PARAM_NAME_IPC_ENTERANIM, StringUtils.trimToEmpty(enterAnim));
        GprocRoster.GprocCtx ctx = GprocRoster.getInstance().getCtx(pname);
        if (ctx == null) {
            Log.e(getLogTag(), "paname=" + pname);
            Log.e(getLogTag(), "ctx is null");
            return ret;
        }
        ret.setClassName(context, ctx.activity);
        return ret;
    }

    /**
     * Login intent with no event id, auto open and auto activate set, and a fade-in animation name
     * as the enter animation.
     */
    public static Intent genGoToLoginIntent(Context context, JSONObject messageBody) {
        return genActivityIpcIntent(context, OsLoginActivity.class.getName(),
                null, messageBody, true, true, "android.R$anim.fade_in");
    }

    /**
     * Same settings as the login intent but with no body, so the body is sent as "null".
     */
    public static Intent genGoToWelcomeIntent(Context context) {
        return genActivityIpcIntent(context, OsWelcomeActivity.class.getName(),
                null, (JSONObject) null, true, true, "android.R$anim.fade_in");
    }

    /**
     * Targets the given activity's own class and carries only the ipc.isRecoveryTop flag, without
     * any of the other ipc extras.
     */
    public static Intent genRecoveryTopIntent(Activity activity) {
        Intent i = new Intent();
        i.putExtra(PARAM_NAME_IPC_ISRECOVERYTOP, true);
        i.setClassName(activity, activity.getClass().getName());
        return i;
    }

    /**
     * Sends the body {"file": {name, size, url}} to FileDownloadActivity. With JSONObject.put, a
     * null fileName, size or url leaves that key out.
     */
    public static Intent genDownloadPageIntent(Context context, String fileName, Long size, String url)
            throws JSONException {
        JSONObject messageBody = new JSONObject();
        JSONObject filej = new JSONObject();
        filej.put("name", fileName);
        filej.put("size", size);
        filej.put("url", url);
        messageBody.put("file", filej);
        return genActivityIpcIntent(context, FileDownloadActivity.class.getName(),
                "", messageBody, true, true, "android.R$anim.fade_in");
    }

    /**
     * Start command plus an authenticated JSON body under the reserved message-body key. The pause
     * and KQ job intents below carry only their command.
     */
    public static Intent genHeartBeatStartIntent(Context context) {
        Intent intent = new Intent(context, HeartBeatService.class);
        intent.putExtra(HeartBeatService.CMD_PARAM_NAME, HeartBeatService.OPERATE_START);
        JSONObject messageBody = new JSONObject();
        BaseActivity.gapiSetAuth2MessageBody(messageBody);
        intent.putExtra("BASE_SERVICE_RESERVE_PARAM_NAME_MESSAGEBODY", messageBody.toString());
        return intent;
    }

    public static Intent genHeartBeatPauseIntent(Context context) {
        Intent intent = new Intent(context, HeartBeatService.class);
        intent.putExtra(HeartBeatService.CMD_PARAM_NAME, HeartBeatService.OPERATE_PAUSE);
        return intent;
    }

    public static Intent genHeartBeatStartKqJobIntent(Context context) {
        Intent intent = new Intent(context, HeartBeatService.class);
        intent.putExtra(HeartBeatService.CMD_PARAM_NAME, HeartBeatService.OPERATE_START_KQ);
        return intent;
    }

    public static Intent genHeartBeatStopKqJobIntent(Context context) {
        Intent intent = new Intent(context, HeartBeatService.class);
        intent.putExtra(HeartBeatService.CMD_PARAM_NAME, HeartBeatService.OPERATE_STOP_KQ);
        return intent;
    }

    /**
     * Wraps the four values into an options object, and JSONObject.put leaves out any null values.
     * Returns null if building the object throws JSONException.
     */
    public static Intent genDownloadServiceIntent(String operate, String url, String name, String downloadId) {
        Intent intent = null;
        JSONObject options = new JSONObject();
        try {
            options.put("operate", operate);
            options.put("name", name);
            options.put("url", url);
            options.put("downloadId", downloadId);
            intent = genDownloadServiceIntent(options);
        } catch (JSONException e) {
            Log.e(getLogTag(), e.getMessage(), e);
        }
        return intent;
    }

    /**
     * Addresses FileDownloadService by explicit package and class name, passing the options as a
     * JSON string.
     */
    public static Intent genDownloadServiceIntent(JSONObject options) {
        Intent ret = new Intent();
        ret.putExtra("options", options.toString());
        ret.setClassName("com.zentevio.mobile", FileDownloadService.class.getName());
        return ret;
    }

    /**
     * As with the heartbeat start intent, the start command travels with an authenticated JSON
     * body.
     */
    public static Intent genLongConnStartIntent(Context context) {
        Intent intent = new Intent(context, LongConnectionService.class);
        intent.putExtra(LongConnectionService.CMD_PARAM_NAME, LongConnectionService.OPERATE_START);
        JSONObject messageBody = new JSONObject();
        BaseActivity.gapiSetAuth2MessageBody(messageBody);
        intent.putExtra("BASE_SERVICE_RESERVE_PARAM_NAME_MESSAGEBODY", messageBody.toString());
        return intent;
    }

    /**
     * Carries no command extra, only the service component.
     */
    public static Intent genLongConnDestroyIntent(Context context) {
        return new Intent(context, LongConnectionService.class);
    }

    /**
     * Broadcast with a fixed action. The String and Serializable overloads differ only in the type
     * of the body extra.
     */
    public final static Intent genLongConnBCastIntent(String eventId, String messageBody) {
        Intent ret = new Intent();
        ret.setAction("com.zentevio.mobile.longConnBCast");
        ret.putExtra(PARAM_NAME_LONG_CONN_BCAST_INTENT_EVENTID, eventId);
        ret.putExtra(PARAM_NAME_LONG_CONN_BCAST_INTENT_MESSAGEBODY, messageBody);
        return ret;
    }

    /**
     * Bodies that are not Strings come here and are stored as Serializable extras, which receivers
     * read back with getSerializableExtra.
     */
    public final static Intent genLongConnBCastIntent(String eventId, Serializable messageBody) {
        Intent ret = new Intent();
        ret.setAction("com.zentevio.mobile.longConnBCast");
        ret.putExtra(PARAM_NAME_LONG_CONN_BCAST_INTENT_EVENTID, eventId);
        ret.putExtra(PARAM_NAME_LONG_CONN_BCAST_INTENT_MESSAGEBODY, messageBody);
        return ret;
    }
}
