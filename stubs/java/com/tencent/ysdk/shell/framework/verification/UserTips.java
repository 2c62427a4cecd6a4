/*
 * Stand-in for the app-store SDK's developer hints: written to the log.
 */
package com.tencent.ysdk.shell.framework.verification;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

public class UserTips {
    private static final String TAG = "YSDK_TIPS";

    public static void showYSDKInit() {
        Logger.d(TAG, "YSDK init");
    }

    /** A test build (test domain with YSDK_DEBUG on) also gets the SDK's debug icon over the game. */
    public static void showTestVersionInfo() {
        Logger.d(TAG, "YSDK test version");
        DebugViewManager.getInstance().showDebugIconView(YSDKSystem.getInstance().getActivity());
    }

    public static void showTestDomainInfo(String domain) {
        Logger.d(TAG, "YSDK test domain " + domain);
    }

    public static void showIconJSDebug() {
        Logger.d(TAG, "web contents debugging on");
    }

    public static void showMidasInitTips() {
        Logger.d(TAG, "pay service init");
    }

    public static void showMidasErrorTips() {
        Logger.e(TAG, "pay failed");
    }

    public static void showMidasYSDKActivityIsNullError() {
        Logger.e(TAG, "pay needs the game's activity: is the SDK's life cycle joined?");
    }

    public static void showRechargeTips() {
        Logger.d(TAG, "pay started");
    }

    public static void showLoginNotifyTips() {
        Logger.d(TAG, "login notify");
    }

    public static void showWakeupNotifyTips() {
        Logger.d(TAG, "wakeup notify");
    }

    public static void showRelationNotifyTips() {
        Logger.d(TAG, "relation notify");
    }

    public static void showQQInitTips() {
        Logger.d(TAG, "QQ init");
    }

    public static void showQQLoginTips() {
        Logger.d(TAG, "QQ login");
    }

    public static void showWXLoginTips() {
        Logger.d(TAG, "WX login");
    }
}
