/*
 * Stand-in for the app-store SDK's text helper.
 */
package com.tencent.ysdk.shell.libware.util;

import java.nio.charset.StandardCharsets;

public class YSDKTextUtils {
    public static boolean ckIsEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static byte[] getBytesUTF(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBytesUTF8(String s) {
        return s == null ? new byte[0] : s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
