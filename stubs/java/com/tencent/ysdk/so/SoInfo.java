/*
 * Stand-in for the app-store SDK's native library info: this build has no SDK native library.
 */
package com.tencent.ysdk.so;

public class SoInfo {
    public static String getInfo() {
        return "none";
    }
}
