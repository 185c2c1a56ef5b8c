package com.fenvilio.xgm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
