package com.tencent.ysdk.shell.module.launchgift;

import android.content.Intent;

/**
 * Stand-in for the app-store SDK's launch gift (a gift when the game is opened from the store
 * client): the store client is not part of this game, so no launch carries one.
 */
public class LaunchGiftInnerApi {
    public static void handleIntent(Intent intent) {
    }
}
