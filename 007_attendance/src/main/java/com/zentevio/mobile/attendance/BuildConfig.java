package com.zentevio.mobile.attendance;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
