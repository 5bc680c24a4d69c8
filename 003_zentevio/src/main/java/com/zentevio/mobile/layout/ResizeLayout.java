package com.zentevio.mobile.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its KeyboardChangeListener when its size changes (the soft keyboard
 * opening or closing resizes the window's root).
 */
public class ResizeLayout extends LinearLayout {
    private KeyboardChangeListener keyboardChangeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardChangeListener(KeyboardChangeListener keyboardChangeListener) {
        this.keyboardChangeListener = keyboardChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (keyboardChangeListener != null) {
            keyboardChangeListener.onKeyboardChange(w, h, oldw, oldh);
        }
    }
}
