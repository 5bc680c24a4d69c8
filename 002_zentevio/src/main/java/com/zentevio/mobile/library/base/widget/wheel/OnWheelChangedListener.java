/*
 * Callback receiving a WheelView together with its old and new values.
 */
package com.zentevio.mobile.library.base.widget.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
