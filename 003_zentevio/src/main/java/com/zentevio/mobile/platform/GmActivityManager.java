/*
 * Tracks the most recently shown BaseActivity in a singleton whose accessors are all synchronized,
 * so activities can register and clear themselves from any thread.
 */
package com.zentevio.mobile.platform;

import android.app.Activity;
import android.util.Log;

import com.zentevio.mobile.activity.BaseActivity;
import com.zentevio.mobile.gcd2.activity.GcdTransferActivity;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMain;

public class GmActivityManager {

    private static String getLogTag() {
        return "zentevio:" + GmActivityManager.class.getSimpleName();
    }

    private GmActivityManager() {
    }

    private BaseActivity topLatest = null;

    public synchronized Activity getTopLatest() {
        return topLatest;
    }

    /**
     * Logs when an activity of a different class replaces the current one, unless the current one
     * is a GcdTransferActivity or MsgCenterMain. The new activity is stored in every case.
     */
    public synchronized void setTopLatest(BaseActivity latest) {
        if (topLatest != null
                && !topLatest.getClass().equals(latest.getClass())
                && !(topLatest instanceof GcdTransferActivity)
                && !(topLatest instanceof MsgCenterMain)) {
            Log.i(getLogTag(), "finish top activity:" + topLatest.getClass().getSimpleName());
        }
        topLatest = latest;
    }

    /**
     * Compares by identity, so a late removal from an activity that was already replaced does not
     * clear the newer one.
     */
    public synchronized void removeTopLatest(BaseActivity latest) {
        if (latest == topLatest) {
            topLatest = null;
        }
    }

    private static GmActivityManager instance = null;

    public synchronized static GmActivityManager getInstance() {
        if (null == instance) {
            instance = new GmActivityManager();
        }
        return instance;
    }

}
