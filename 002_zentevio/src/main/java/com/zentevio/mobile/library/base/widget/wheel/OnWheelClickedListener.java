/*
 * Callback reporting the index of an item clicked on a WheelView.
 */
package com.zentevio.mobile.library.base.widget.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
