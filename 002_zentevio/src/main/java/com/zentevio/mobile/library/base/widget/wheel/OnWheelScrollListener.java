/*
 * Callback pair signalling when scrolling of a WheelView starts and finishes.
 */
package com.zentevio.mobile.library.base.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
