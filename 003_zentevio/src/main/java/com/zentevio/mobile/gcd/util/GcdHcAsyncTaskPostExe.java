/*
 * Callback base whose final ok forwards data straight to success, so subclasses must put their
 * handling of a successful result in success.
 */
package com.zentevio.mobile.gcd.util;

import com.zentevio.mobile.util.HcAsyncTaskPostExe;

/**
 * 网络异步操作回调
 * 业务正确 转向success 回调
 *
 */
public abstract class GcdHcAsyncTaskPostExe<T> extends HcAsyncTaskPostExe<T> {
    /**
     * 错误类型：其他错误
     */
    public static final String OTHER_ERROR = "OTHER_ERROR";
    /**
     * 错误类型：状态码错误
     */
    public static final String STATUS_CODE_ERROR = "STATUS_CODE_ERROR";

    @Override
    public final void ok(T data) {
        this.success(data);
    }

    public abstract void success(T data);
}
