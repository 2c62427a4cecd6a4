/*
 * Stand-in for the app-store SDK's security SDK start: no security SDK in this build.
 */
package com.tencent.ysdk.shell.module.hades;

public class HadesApi {
    public static void startSCFPSDK() {
    }
}
