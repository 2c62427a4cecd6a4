package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;

/**
 * Stand-in for the app-store SDK's floating window manager while the icon module is not joined
 * to this build: there is no floating window to bring back.
 */
public class FloatingWindowManager {
    private static final FloatingWindowManager instance = new FloatingWindowManager();

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    public void onResume(Activity activity) {
    }
}
