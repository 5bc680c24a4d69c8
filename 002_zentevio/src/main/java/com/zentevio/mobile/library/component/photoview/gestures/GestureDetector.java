/*
 * Consumes MotionEvents, reports whether scaling is active, and passes gestures to one set
 * listener.
 */
package com.zentevio.mobile.library.component.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
