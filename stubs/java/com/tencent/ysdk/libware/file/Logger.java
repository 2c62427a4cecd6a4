/*
 * Stand-in for the app-store SDK's older log helper; same calls as the shell one.
 */
package com.tencent.ysdk.libware.file;

public class Logger {
    public static void d(String msg) {
        com.tencent.ysdk.shell.libware.file.Logger.d(msg);
    }

    public static void d(String tag, Object msg) {
        com.tencent.ysdk.shell.libware.file.Logger.d(tag, msg);
    }

    public static void w(String msg) {
        com.tencent.ysdk.shell.libware.file.Logger.w(msg);
    }

    public static void w(String tag, Object msg) {
        com.tencent.ysdk.shell.libware.file.Logger.w(tag, msg);
    }

    public static void e(String msg) {
        com.tencent.ysdk.shell.libware.file.Logger.e(msg);
    }

    public static void e(String tag, Object msg) {
        com.tencent.ysdk.shell.libware.file.Logger.e(tag, msg);
    }
}
