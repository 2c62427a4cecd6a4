package com.tencent.ysdk.shell.module.icon;

import android.app.Activity;

/**
 * Stand-in for the app-store SDK's floating-icon facade while the icon module is not joined to
 * this build: the activity events it is told of change nothing.
 */
public class IconApiImpl {
    private static final IconApiImpl instance = new IconApiImpl();

    public static IconApiImpl getInstance() {
        return instance;
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
