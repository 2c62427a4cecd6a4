package com.tencent.ysdk.so;

/**
 * Stand-in for the app-store SDK's native library info: this build has no SDK native library.
 */
public class SoInfo {
    public static String getInfo() {
        return "none";
    }
}
