/*
 * Stand-in for the app-store SDK's context wrapper.
 */
package com.tencent.ysdk.shell.framework.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;

public class ContextProxy {
    public static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }
}
