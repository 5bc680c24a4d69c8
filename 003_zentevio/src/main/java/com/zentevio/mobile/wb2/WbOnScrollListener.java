/*
 * Base for list scroll listeners: both final callbacks check the shared ConcurrentInitHelper on
 * every call and forward to the matching abstract method only when it reports all ready, dropping
 * earlier calls.
 */
package com.zentevio.mobile.wb2;

import android.widget.AbsListView;

import com.zentevio.mobileapp.framework.ConcurrentInitHelper;

public abstract class WbOnScrollListener implements AbsListView.OnScrollListener {

    private ConcurrentInitHelper concurrentInitHelper;

    public WbOnScrollListener(ConcurrentInitHelper concurrentInitHelper){
        this.concurrentInitHelper = concurrentInitHelper;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if(concurrentInitHelper.isAllReady()){
            doOnScrollStateChanged(view, scrollState);
        }
    }

    public abstract void doOnScrollStateChanged(AbsListView view, int scrollState);

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScroll is called repeatedly while a list moves, so the check runs on each call;
        // positions reported before readiness are not stored or replayed, and a subclass sees only
        // later calls.
        if(concurrentInitHelper.isAllReady()) {
            doOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public abstract void doOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
