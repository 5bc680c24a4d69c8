/*
 * Hooks that subclasses override to set a web-container activity's layout, first URL and root
 * container.
 */
package com.zentevio.mobile.activity;

import android.view.ViewGroup;

public abstract class BasePhoneGapActivity extends BaseActivity {
    // 布局ID，必须提供。
    protected abstract int getRootLayoutId();

    // 首次加载URL，默认为空
    protected String getInitUrl() { return ""; }

    // 创建根布局容器。
    protected ViewGroup createRootLayout() {
        return null;
    }
}
