/*
 * Stand-in for the app-store SDK's older log helper (debug/warn/error names).
 */
package com.tencent.ysdk.libware.log;

public class Logger {
    public static void debug(String tag, Object msg) {
        com.tencent.ysdk.shell.libware.file.Logger.d(tag, msg);
    }

    public static void warn(String tag, Object msg) {
        com.tencent.ysdk.shell.libware.file.Logger.w(tag, msg);
    }

    public static void error(String tag, Object msg) {
        com.tencent.ysdk.shell.libware.file.Logger.e(tag, msg);
    }
}
