/*
 * Gates long clicks on the ConcurrentInitHelper: when it reports all ready, doOnLongClick decides
 * and its result is returned.
 */
package com.zentevio.mobile.wb2;

import android.view.View;

import com.zentevio.mobileapp.framework.ConcurrentInitHelper;

public abstract class WbOnLongClickListener implements View.OnLongClickListener {

    private ConcurrentInitHelper concurrentInitHelper;

    public WbOnLongClickListener(ConcurrentInitHelper concurrentInitHelper){
        this.concurrentInitHelper = concurrentInitHelper;
    }

    @Override
    public boolean onLongClick(View v) {
        if(concurrentInitHelper.isAllReady()) {
            return doOnLongClick(v);
        } else {
            // False before readiness reports the long click as not consumed to the View.
            return false;
        }
    }

    public abstract boolean doOnLongClick(View v);
}
