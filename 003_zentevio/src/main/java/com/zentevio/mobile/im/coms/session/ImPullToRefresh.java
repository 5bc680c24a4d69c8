/*
 * Extends the pull-down refresh view so that any drag passing through it hides the soft keyboard
 * before normal interception runs. The hosting context must implement IGproc, or the cast fails.
 */
package com.zentevio.mobile.im.coms.session;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zentevio.mobile.library.component.PullDownRefreshView;
import com.zentevio.mobileapp.framework.IGproc;

public class ImPullToRefresh extends PullDownRefreshView {

    public ImPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_MOVE:
                ((IGproc)getContext()).hideInputMethod(null);
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
}
