/*
 * Base for RadioGroup listeners whose final onCheckedChanged forwards group and checkedId to
 * doOnCheckedChanged only after the ConcurrentInitHelper reports everything ready; changes made
 * earlier are lost, not replayed later.
 */
package com.zentevio.mobile.wb2;

import android.widget.RadioGroup;

import com.zentevio.mobileapp.framework.ConcurrentInitHelper;

/** 初始化全部完成之前，忽略RadioGroup的选中变化
 *
 */
public abstract class WbRgOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    private ConcurrentInitHelper concurrentInitHelper;

    public WbRgOnCheckedChangeListener(ConcurrentInitHelper concurrentInitHelper){
        this.concurrentInitHelper = concurrentInitHelper;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if(concurrentInitHelper.isAllReady()) {
            doOnCheckedChanged(group, checkedId);
        }
    }

    public abstract void doOnCheckedChanged(RadioGroup group, int checkedId);
}
