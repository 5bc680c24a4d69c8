/*
 * Base for view click listeners whose final onClick calls doClick only after the
 * ConcurrentInitHelper reports everything ready; earlier taps do nothing and are never replayed.
 */
package com.zentevio.mobile.wb2;

import android.view.View;

import com.zentevio.mobileapp.framework.ConcurrentInitHelper;

/** 初始化全部完成之前，忽略View的点击
 *
 */
public abstract class WbOnClickListener implements View.OnClickListener {

    private ConcurrentInitHelper concurrentInitHelper;

    public WbOnClickListener(ConcurrentInitHelper concurrentInitHelper){
        this.concurrentInitHelper = concurrentInitHelper;
    }

    @Override
    public final void onClick(View v) {
        if(concurrentInitHelper.isAllReady()) {
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
