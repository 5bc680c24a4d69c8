/*
 * Posts and cancels one status-bar notification with text the caller supplies, and a tap on it
 * opens GcdTransferActivity. Each instance takes its own id from genNotificationId when it is
 * constructed. sendNotify and cancel both use that id, so repeated sendNotify calls on one
 * instance replace the same notification and cancel removes it.
 */
package com.zentevio.mobile.gcd2.notifier;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zentevio.mobile.gcd2.activity.GcdTransferActivity;
import com.zentevio.mobile.msgcenter.coms.MsgCenterNotifier;
import com.zentevio.mobile.platform.IntentUtil;
import com.zentevio.mobileapp.framework.BaseGnotifier;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNotifier extends BaseGnotifier {

    private final int notifyId = genNotificationId();


    public DownloadNotifier(Context context) {
        super(context);
    }

    public void sendNotify(String msg) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext())
                .setSmallIcon(MsgCenterNotifier.getSmallIcon(getContext()))
                .setContentTitle(PrivateOrderUtil.getName(getContext()))
                .setContentText(msg)
                .setAutoCancel(true);
        Intent i= IntentUtil.genActivityIpcIntent(getContext(), GcdTransferActivity.class.getName(), "", (String)null,true, true, null);

        JSONObject os=new JSONObject();
        // If put throws, the error is only logged, and the action falls back to the text of an
        // empty JSON object.
        try {
            os.put("type", "download");
        } catch (JSONException e) {
            Log.e(DownloadNotifier.class.getSimpleName(), "sendNotify() error: "+e.getMessage());
        }
        // the action carries the transfer type for the opened activity
        i.setAction(os.toString());


        // FLAG_UPDATE_CURRENT with request code 0 keeps one matching PendingIntent and refreshes
        // its extras on each call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification mNotification = mBuilder.build();
        getNotificationManager().notify(notifyId, mNotification);
    }

    public void cancel() {
        getNotificationManager().cancel(notifyId);
    }

}
