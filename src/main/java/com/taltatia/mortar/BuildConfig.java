package com.taltatia.mortar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.taltatia.dantheman.cn";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "arm7";
    public final static int VERSION_CODE = 1220007;
    public final static String VERSION_NAME = "1.2.2";
}
