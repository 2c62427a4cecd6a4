package com.tencent.ysdk.shell.module.sandbox;

/**
 * Stand-in for the app-store SDK's sandbox settings: this game never runs inside the store
 * client's sandbox.
 */
public class SandboxConfig {
    public static boolean isSandboxEnv() {
        return false;
    }

    public static String getPackageName() {
        return "";
    }
}
