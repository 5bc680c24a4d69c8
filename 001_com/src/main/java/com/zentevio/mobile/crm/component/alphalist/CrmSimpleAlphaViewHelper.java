/*
 * Forwards every touch it receives to the attached CrmSimpleAlphaView and always reports it
 * handled. Because super is never called, its own children get no touches.
 */
package com.zentevio.mobile.crm.component.alphalist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CrmSimpleAlphaViewHelper extends LinearLayout {

    private CrmSimpleAlphaView alphaView;

    public CrmSimpleAlphaViewHelper(Context context) {
        super(context);
    }

    public CrmSimpleAlphaViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaView(CrmSimpleAlphaView alphaView) {
        this.alphaView = alphaView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // setAlphaView must be called before the first touch, or this throws NullPointerException.
        this.alphaView.dispatchTouchEvent(event);
        return true;
    }


}
