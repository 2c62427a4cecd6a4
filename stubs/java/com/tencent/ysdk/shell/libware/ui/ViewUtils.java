/* App-store SDK internal (missing): sizes of the screen and the activity's window. */
package com.tencent.ysdk.shell.libware.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

public class ViewUtils {
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWindowWidth(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.width() > 0 ? r.width() : getScreenWidth(activity);
    }

    public static int getScreenWindowHeight(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.height() > 0 ? r.height() : getScreenHeight(activity);
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return Math.max(r.top, 0);
    }

    /** Height of the navigation bar: the screen below the activity's visible frame. */
    public static int getNavigationBarHeight(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screen = getScreenHeight(activity);
        return r.bottom > 0 && r.bottom < screen ? screen - r.bottom : 0;
    }
}
