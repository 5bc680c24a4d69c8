/*
 * A single callback hook with no arguments and no result, which callers implement to be notified.
 */
package com.zentevio.mobile.bpm.util;

/**
 * 回调接口<br/>
 */
public interface OnCallbackListener {
    void onCallback();
}
