package com.zenvinor.myControl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zenvinor.myControl";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.11";
    // Fields from default config.
    public static final int VERSION_CODE = 318461;
}
