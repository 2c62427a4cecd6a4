/*
 * Stand-in for the app-store SDK's game facts: channel (YSDK_CHANNEL in ysdkconf.ini, default
 * "00000000"), version and screen direction of the game's first activity.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.tencent.ysdk.shell.framework.common.EnumScreenDir;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;

public class YSDKGame {
    private static final String DEFAULT_CHANNEL = "00000000";
    private static final YSDKGame instance = new YSDKGame();
    private EnumScreenDir mScreenDir = EnumScreenDir.SCREEN_DIR_UNKNOWN;
    private String mVersionName = "";
    private int mVersionCode;

    public static YSDKGame getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        int orientation = activity.getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            mScreenDir = EnumScreenDir.SCREEN_DIR_PORTRAIT;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            mScreenDir = EnumScreenDir.SCREEN_DIR_LANDSCAPE;
        }
        mVersionName = PackageUtils.getAppVersionName(activity);
        mVersionCode = PackageUtils.getAppVersionCode(activity);
    }

    public String getChannelId() {
        return com.tencent.ysdk.shell.framework.config.Config.readConfig("YSDK_CHANNEL", DEFAULT_CHANNEL);
    }

    public boolean isDefaultChannel(String channelId) {
        return DEFAULT_CHANNEL.equals(channelId);
    }

    public int getGameVersionCode() {
        return mVersionCode;
    }

    public String getGameVersionName() {
        return mVersionName;
    }

    public EnumScreenDir getGameScreenDir() {
        return mScreenDir;
    }
}
