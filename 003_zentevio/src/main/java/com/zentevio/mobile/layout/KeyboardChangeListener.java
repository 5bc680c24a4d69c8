package com.zentevio.mobile.layout;

/**
 * 键盘变化监听器
 */

public interface KeyboardChangeListener {
    /**
     * 变化跟踪
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void onKeyboardChange(int left, int top, int right, int bottom);
}
