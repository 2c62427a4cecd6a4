/*
 * Stand-in for the app-store SDK's launch gift (a gift when the game is opened from the store
 * client): the store client is not part of this game, so no launch carries one.
 */
package com.tencent.ysdk.shell.module.launchgift;

import android.content.Intent;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.launchgift.impl.LaunchGiftDataEntity;

public class LaunchGiftInnerApi {
    public static String getYYB_GUID() {
        return "";
    }

    public static String getGameUID() {
        return "";
    }

    /** A page hands over a gift; with no store client there is nobody to redeem it with. */
    public static void notifyLaunchGift(LaunchGiftDataEntity entity) {
        Logger.d("YSDK_LAUNCH_GIFT", "gift from a page, ts " + entity.ts);
    }

    public static void handleIntent(Intent intent) {
    }
}
