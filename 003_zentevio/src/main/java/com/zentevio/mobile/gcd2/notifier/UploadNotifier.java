/*
 * Process-wide singleton that posts and cancels one upload notification, and a tap on that
 * notification opens GcdTransferActivity. It also keeps running totals of succeeded, failed and
 * total uploads, plus a flag for whether the upload service is working. Nothing here resets the
 * counters; they change only through their add methods. The adders and getters are synchronized on
 * the instance, while the working flag is read and written without a lock.
 */
package com.zentevio.mobile.gcd2.notifier;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zentevio.mobile.gcd2.activity.GcdTransferActivity;
import com.zentevio.mobile.msgcenter.coms.MsgCenterNotifier;
import com.zentevio.mobile.platform.IntentUtil;
import com.zentevio.mobileapp.framework.BaseGnotifier;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;

public class UploadNotifier extends BaseGnotifier {
    public static final String TAG_UPLOADING = "TAG_UPLOADING";
    public static final String TAG_SUCCEEDED = "TAG_SUCCEEDED";

    private static UploadNotifier notifier = null;

    /**
     * The id is fixed per instance, and because there is a single instance, each sendNotify
     * replaces the same upload notification.
     */
    private final int notifyId = genNotificationId();

    private int currentSucceededCount = 0;
    private int currentErrorCount = 0;
    private int currentTotalCount = 0;
    private boolean isUploadServiceWorking= false;

    private UploadNotifier(Context context) {
        super(context);
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance, whatever context they pass.
     */
    public static synchronized UploadNotifier getInstance(Context context){
        if(notifier == null){
            notifier = new UploadNotifier(context);
        }
        return notifier;
    }

    


    public void sendNotify(String msg) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext())
                .setSmallIcon(MsgCenterNotifier.getSmallIcon(getContext()))
                .setContentTitle(PrivateOrderUtil.getName(getContext()))
                .setContentText(msg)
                .setAutoCancel(true);
        // No action is set here, unlike the download notification, so the intent keeps whatever
        // genActivityIpcIntent gave it.
        Intent i=IntentUtil.genActivityIpcIntent(getContext(), GcdTransferActivity.class.getName(), "", (String)null,true, true, null);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification mNotification = mBuilder.build();
        getNotificationManager().notify(notifyId, mNotification);
    }

    public void cancel() {
        getNotificationManager().cancel(notifyId);
    }

    public boolean isUploadServiceWorking() {
        return isUploadServiceWorking;
    }

    public void setUploadServiceWorking(boolean isUploadServiceWorking) {
        this.isUploadServiceWorking = isUploadServiceWorking;
    }

    /**
     * addBy is added as given with no bounds check, so a negative value lowers the count.
     */
    public synchronized void addCurrentErrorCount(int addBy) {
        this.currentErrorCount += addBy;
    }
    public synchronized  int getCurrentErrorCount() {
        return currentErrorCount;
    }

    public synchronized  void addCurrentSucceededCount(int addBy) {
        this.currentSucceededCount += addBy;
    }
    public synchronized  int getCurrentSucceededCount() {
        return currentSucceededCount;
    }

    public synchronized  void addCurrentTotalCount(int addBy) {
        this.currentTotalCount += addBy;
    }
    public synchronized  int getCurrentTotalCount() {
        return currentTotalCount;
    }

}
