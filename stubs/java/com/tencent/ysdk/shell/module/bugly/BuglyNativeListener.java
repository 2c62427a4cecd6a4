/*
 * App-store SDK internal (missing): the crash extras a native game gives from its own library; a
 * game without that library leaves them unlinked (BuglyModule catches UnsatisfiedLinkError).
 */
package com.tencent.ysdk.shell.module.bugly;

public class BuglyNativeListener {
    public static native String OnCrashExtMessageNotify();

    public static native byte[] OnCrashExtDataNotify();
}
