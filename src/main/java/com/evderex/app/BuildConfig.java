package com.evderex.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.evderex.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 206592;
    public static final String VERSION_NAME = "4.3.20";
}
