/* App-store SDK internal (missing): the icon's last place on screen, per user, in the SDK's preferences. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

public class IconViewStorageHelper {
    public static int getLocationXFromStorage(String openId) {
        return (Integer) AppSharePreferenceMgr.get("key_icon_x_" + openId, 0);
    }

    public static int getLocationYFromStorage(String openId) {
        return (Integer) AppSharePreferenceMgr.get("key_icon_y_" + openId, 0);
    }

    public static void updateIconViewLocation(String openId, int x, int y) {
        AppSharePreferenceMgr.put("key_icon_x_" + openId, x);
        AppSharePreferenceMgr.put("key_icon_y_" + openId, y);
    }
}
