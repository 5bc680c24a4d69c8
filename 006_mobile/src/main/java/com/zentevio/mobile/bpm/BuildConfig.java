package com.zentevio.mobile.bpm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
