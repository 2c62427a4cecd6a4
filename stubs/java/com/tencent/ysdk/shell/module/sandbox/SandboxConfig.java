/*
 * Stand-in for the app-store SDK's sandbox settings: this game never runs inside the store
 * client's sandbox.
 */
package com.tencent.ysdk.shell.module.sandbox;

public class SandboxConfig {
    public static boolean isSandboxEnv() {
        return false;
    }

    private static String sMidasKey = "";
    private static String sOfferId = "";

    public static String getMidasKey() {
        return sMidasKey;
    }

    public static void setMidasKey(String midasKey) {
        sMidasKey = midasKey;
    }

    public static void setOfferId(String offerId) {
        sOfferId = offerId;
    }

    public static String getPackageName() {
        return "";
    }
}
