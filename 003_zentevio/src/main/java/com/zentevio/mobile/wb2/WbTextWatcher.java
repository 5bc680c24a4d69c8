/*
 * Base for text watchers: each of the three TextWatcher callbacks checks the ConcurrentInitHelper
 * on every call and forwards its arguments to the matching abstract method only once it reports
 * all ready, so edits made earlier reach no subclass.
 */
package com.zentevio.mobile.wb2;

import android.text.Editable;
import android.text.TextWatcher;

import com.zentevio.mobileapp.framework.ConcurrentInitHelper;

/** 初始化全部完成之前，忽略文本变化事件
 *
 */
public abstract class WbTextWatcher implements TextWatcher {

    private ConcurrentInitHelper concurrentInitHelper;

    public WbTextWatcher(ConcurrentInitHelper concurrentInitHelper){
        this.concurrentInitHelper = concurrentInitHelper;
    }

    /**
     * Unlike the other listener bases, these three methods are not final, so a subclass overriding
     * one of them bypasses the readiness check for that callback.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
        if(concurrentInitHelper.isAllReady()) {
            doBeforeTextChanged(s, start, count, after);
        }
    }

    public abstract void doBeforeTextChanged(CharSequence s, int start, int count, int after);

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(concurrentInitHelper.isAllReady()) {
            doOnTextChanged(s, start, before, count);
        }
    }

    public abstract void doOnTextChanged(CharSequence s, int start, int before, int count);

    public void afterTextChanged(Editable s) {
        if(concurrentInitHelper.isAllReady()) {
            doAfterTextChanged(s);
        }
    }

    public abstract void doAfterTextChanged(Editable s);
}
