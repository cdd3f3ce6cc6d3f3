package com.valtavo.euvpn;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.valtavo.euvpn";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 402823559;
    public static final String VERSION_NAME = "9.0";
}
