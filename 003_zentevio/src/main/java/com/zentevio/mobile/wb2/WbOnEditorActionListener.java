/*
 * Gates editor actions on the ConcurrentInitHelper: once it reports all ready, the subclass's
 * doOnEditorAction runs and its result is returned to the TextView.
 */
package com.zentevio.mobile.wb2;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zentevio.mobileapp.framework.ConcurrentInitHelper;

public abstract class WbOnEditorActionListener implements TextView.OnEditorActionListener {

    private ConcurrentInitHelper concurrentInitHelper;

    public WbOnEditorActionListener(ConcurrentInitHelper concurrentInitHelper){
        this.concurrentInitHelper = concurrentInitHelper;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(concurrentInitHelper.isAllReady()) {
            return doOnEditorAction(v, actionId, event);
        } else {
            // Returning false before readiness tells the TextView the action was not consumed, so
            // the widget's default handling still runs.
            return false;
        }
    }

    public abstract boolean doOnEditorAction(TextView v, int actionId, KeyEvent event);
}
