/*
 * Stand-in for the app-store SDK's configuration self-check: errors go to the log.
 */
package com.tencent.ysdk.shell.module;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.List;

public class BaseModuleSelfCheck {
    public static void printConfigErrorInfo(String msg) {
        Logger.e("YSDK_DOCTOR", msg);
    }

    public static void printConfigErrorInfo(String msg, boolean show) {
        printConfigErrorInfo(msg);
    }

    /** The activity must be translucent without a title bar, so it shows over the game. */
    protected static boolean checkActivityTheme(ActivityInfo info, String activityName) {
        if (info.getThemeResource() != android.R.style.Theme_Translucent_NoTitleBar) {
            printConfigErrorInfo("AndroidMainfest: the theme of " + activityName + " must be @android:style/Theme.Translucent.NoTitleBar");
            return false;
        }
        return true;
    }

    /** The activity must handle rotation and keyboard changes itself, so the game is not restarted. */
    protected static boolean checkConfigChanges(ActivityInfo info, String activityName) {
        int needed = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_SCREEN_SIZE;
        if ((info.configChanges & needed) != needed) {
            printConfigErrorInfo("AndroidMainfest: the configChanges of " + activityName + " must contain orientation|keyboardHidden|screenSize");
            return false;
        }
        return true;
    }

    /** A fixed orientation is only reported: the activity then turns the screen away from the game's. */
    protected static void checkScreenOrientation(ActivityInfo info, String activityName) {
        if (info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                && info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            Logger.w("YSDK_DOCTOR", "AndroidMainfest: the screenOrientation of " + activityName + " is fixed");
        }
    }

    /** Whether the intent resolves to the named activity of this app. */
    protected static boolean queryIntentFilter(Intent intent, String activityName) {
        List<ResolveInfo> list = YSDKSystem.getInstance().getApplicationContext().getPackageManager()
                .queryIntentActivities(intent, 0);
        if (list != null) {
            for (ResolveInfo ri : list) {
                if (ri.activityInfo != null && activityName.equals(ri.activityInfo.name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
