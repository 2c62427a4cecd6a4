/*
 * Stand-in for the app-store SDK's log helper: writes to android.util.Log, debug lines only
 * when the level read from ysdkconf.ini (YSDK_LOG_LEVEL) is above 0.
 */
package com.tencent.ysdk.shell.libware.file;

import android.content.Context;
import android.util.Log;

public class Logger {
    private static final String TAG = "YSDK";
    private static int sLevel = 1;

    public static void init(Context context, String appId, String level) {
        try {
            sLevel = Integer.parseInt(level.trim());
        } catch (Exception e) {
            sLevel = 1;
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, Object msg) {
        if (sLevel > 0) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, Object msg) {
        d(tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(Throwable t) {
        e(TAG, t);
    }

    public static void e(String tag, Object msg) {
        if (msg instanceof Throwable) {
            Log.e(tag, "", (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
