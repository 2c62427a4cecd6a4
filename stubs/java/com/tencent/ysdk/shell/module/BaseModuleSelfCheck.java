package com.tencent.ysdk.shell.module;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Stand-in for the app-store SDK's configuration self-check: errors go to the log.
 */
public class BaseModuleSelfCheck {
    public static void printConfigErrorInfo(String msg) {
        Logger.e("YSDK_DOCTOR", msg);
    }

    public static void printConfigErrorInfo(String msg, boolean show) {
        printConfigErrorInfo(msg);
    }
}
