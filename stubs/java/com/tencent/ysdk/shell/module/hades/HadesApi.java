package com.tencent.ysdk.shell.module.hades;

/**
 * Stand-in for the app-store SDK's security SDK start: no security SDK in this build.
 */
public class HadesApi {
    public static void startSCFPSDK() {
    }
}
