/*
 * Base for dialog button listeners: the final onClick forwards to doClick only while the shared
 * ConcurrentInitHelper reports everything ready, and clicks arriving earlier are dropped, neither
 * queued nor replayed.
 */
package com.zentevio.mobile.wb2;

import android.content.DialogInterface;

import com.zentevio.mobileapp.framework.ConcurrentInitHelper;

/** 初始化全部完成之前，忽略Dialog按钮的点击
 *
 */
public abstract class WbDialogOnClickListener implements DialogInterface.OnClickListener {

    private ConcurrentInitHelper concurrentInitHelper;

    public WbDialogOnClickListener(ConcurrentInitHelper concurrentInitHelper){
        this.concurrentInitHelper = concurrentInitHelper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(concurrentInitHelper.isAllReady()) {
            doClick(dialog, which);
        }
    }

    public abstract void doClick(DialogInterface dialog, int which);
}
