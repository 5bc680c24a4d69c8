/*
 * Base for global event listeners: exe hands eventId and messageBody to doExe only once the
 * ConcurrentInitHelper reports all ready, and earlier events are discarded; exe is not final, so a
 * subclass overriding it loses this check.
 */
package com.zentevio.mobile.wb2;

import com.zentevio.mobileapp.framework.ConcurrentInitHelper;
import com.zentevio.mobileapp.framework.IGcontext;

import org.json.JSONObject;

public abstract class WbGlobalEvtListener implements IGcontext.GlobalEvtListener {

    private ConcurrentInitHelper concurrentInitHelper;

    public WbGlobalEvtListener(ConcurrentInitHelper concurrentInitHelper) {
        this.concurrentInitHelper = concurrentInitHelper;
    }

    @Override
    public void exe(String eventId, JSONObject messageBody) {
        if(concurrentInitHelper.isAllReady()) {
            doExe(eventId, messageBody);
        }
    }

    public abstract void doExe(String eventId, JSONObject messageBody);
}
