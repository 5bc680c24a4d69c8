/*
 * Extends ScrollView to report reaching the end of its content and to classify finger gestures.
 * Each constructor registers the view as its own touch listener. onTouch records the raw screen
 * position at ACTION_DOWN, compares later move and up positions against it and calls the matching
 * listener method. It returns false, so normal scrolling still happens.
 */
package com.zentevio.mobile.library.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView implements View.OnTouchListener{
    
    /**
     * Raw screen coordinates of the last ACTION_DOWN, or a Y set by setAbsoluteOldY; all deltas
     * are measured from here.
     */
    private float mAbsoluteOldY = 0;
    private float mAbsoluteOldX = 0;

    public interface ScrollViewListener {
        void onScrollEnded();
        void onScreenScrollUp(float newY, float oldY);
        void onScreenScrollDown(float newY, float oldY);
        void onScreenScrollLeft(float newX, float oldX);
        void onScreenScrollRight(float newX, float oldX);
        void onMouseUp(MotionEvent ev, MotionEvent oldEv);
    }
    
    private MotionEvent mOldEvent;
    private ScrollViewListener scrollViewListener = null;

    public CustomScrollView(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }
    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        View view = getChildAt(getChildCount() - 1);
        // Zero when the last child's bottom meets the viewport's bottom, e.g. child bottom 2000,
        // height 800, scrollY 1200; fires on every scroll change landing there. Needs at least one
        // child.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if (diff == 0 && scrollViewListener != null) {
            scrollViewListener.onScrollEnded();
        }
        super.onScrollChanged(x, y, oldx, oldy);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // getAction() is compared unmasked, so multi-touch pointer events match no branch.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            // Copied because the framework reuses incoming events; handed to onMouseUp as oldEv,
            // which stays null if no down was seen.
            mOldEvent = MotionEvent.obtain(ev);
            mAbsoluteOldY = ev.getRawY();
            mAbsoluteOldX = ev.getRawX();
        }else if(ev.getAction() == MotionEvent.ACTION_MOVE){
            float absoluteY = ev.getRawY();
            float absoluteX = ev.getRawX();
            float deltaY = absoluteY - mAbsoluteOldY;
            float deltaX = Math.abs(absoluteX - mAbsoluteOldX);

            // Deltas are from the down point, not the previous move, so past 20 px the callback
            // repeats on every move. Example: down at y 100, move to y 130 with x shifted 10 gives
            // deltaY 30 over deltaX 10, so onScreenScrollDown.
            if(deltaY > 20 && deltaY > deltaX){
                if(scrollViewListener != null){
                    scrollViewListener.onScreenScrollDown(absoluteY, mAbsoluteOldY);
                }
            }else if(deltaY < -20 && deltaX < -deltaY){
                if(scrollViewListener != null){
                    scrollViewListener.onScreenScrollUp(absoluteY, mAbsoluteOldY);
                }
            }
        }else if(ev.getAction() == MotionEvent.ACTION_UP){
            float absoluteY = ev.getRawY();
            float absoluteX = ev.getRawX();
            float deltaX = absoluteX - mAbsoluteOldX;
            float deltaY = Math.abs(absoluteY - mAbsoluteOldY);
            // tan < 0.577 means the swipe is within 30 degrees of horizontal
            float tan = deltaY / Math.abs(deltaX);
            // Example: deltaX 100, deltaY 40 gives tan 0.4, a right swipe; deltaY 80 gives 0.8 and
            // falls to onMouseUp. With deltaX 0 the quotient is infinite or NaN and fails the
            // test.
            if(deltaX > 20 && tan < 0.577){
                if(scrollViewListener != null){
                    scrollViewListener.onScreenScrollRight(absoluteX, mAbsoluteOldX);
                }
            }else if(deltaX < -20 && tan < 0.577){
                if(scrollViewListener != null){
                    scrollViewListener.onScreenScrollLeft(absoluteX, mAbsoluteOldX);
                }
            }else{
                if(scrollViewListener != null){
                    scrollViewListener.onMouseUp(ev, mOldEvent);
                }
            }
        }
        return false;
    }

    public void setOnScrollViewListener(ScrollViewListener l) {
        scrollViewListener = l;
    }

    /**
     * Moves the vertical baseline, so later move deltas are measured from this raw Y.
     */
    public void setAbsoluteOldY(float absoluteOldY) {
        this.mAbsoluteOldY = absoluteOldY;
    }
    
}
