/*
 * Stand-in for the app-store SDK's resource lookup: the SDK's resources are merged into the
 * game's, so names are resolved in the game's package.
 */
package com.tencent.ysdk.shell.libware.ui.res;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.ysdk.shell.framework.YSDKSystem;

public class Res {
    private static int get(String name, String type) {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        return id(context.getResources(), name, type, context.getPackageName());
    }

    public static int id(Resources resources, String name, String type, String packageName) {
        return resources.getIdentifier(name, type, packageName);
    }

    public static int id(Resources resources, String name, String packageName) {
        return id(resources, name, "id", packageName);
    }

    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int id(String name) {
        return get(name, "id");
    }

    public static int string(String name) {
        return get(name, "string");
    }

    public static int drawable(String name) {
        return get(name, "drawable");
    }

    public static int color(String name) {
        return get(name, "color");
    }

    public static int style(String name) {
        return get(name, "style");
    }

    public static int array(String name) {
        return get(name, "array");
    }
}
