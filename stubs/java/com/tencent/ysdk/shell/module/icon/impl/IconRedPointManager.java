/* App-store SDK internal (missing): remembers which menu items' red points were seen (id and timestamp), in the SDK's preferences. */
package com.tencent.ysdk.shell.module.icon.impl;

import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

public class IconRedPointManager {
    public static final String TAG = "YSDK_RED_POINT";
    private static final String KEY = "key_icon_red_point_";

    public static void stateUpdate(String id, String ts) {
        if (!TextUtils.isEmpty(id)) {
            AppSharePreferenceMgr.put(KEY + id, ts == null ? "" : ts);
        }
    }

    /** A red point shows until the item with this id and timestamp was seen. */
    public static boolean needShowRedPoint(String id, String ts) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        Object seen = AppSharePreferenceMgr.get(KEY + id, "");
        return !String.valueOf(ts).equals(seen);
    }
}
