/*
 * Static entry points that a game calls. Each one forwards unchanged to a singleton behind it, so
 * no method here holds state of its own. Start-up and version calls go to YSDKSystem, and the
 * device id comes from StatApi. Login calls go to UserApi, which reaches the module registered as
 * "user", and anti-addiction calls go to AntiAddictionApi. Login and listener calls therefore do
 * nothing until ModuleManager has a "user" module registered.
 */
package com.tencent.ysdk.api;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * The app-store SDK's public entry: each call goes to the SDK code in the tree
 * (YSDKSystem, the user module through UserApi, the anti-addiction module through AntiAddictionApi).
 */
public class YSDKApi {
    /**
     * Needs the SDK's start (YSDKInitProvider) to have seen the first activity. No login from the
     * stored record is started by the SDK: the game logs in itself.
     */
    public static void init() {
        YSDKSystem.getInstance().init(false);
    }

    public static String getVersion() {
        return YSDKSystem.getInstance().getVersion();
    }

    public static String getQImei() {
        return StatApi.getQImei();
    }

    public static void setMainActivity(String activityClassName) {
        YSDKSystem.getInstance().setMainActivity(activityClassName);
    }

    /**
     * Does nothing when no "user" module is registered, because UserApi checks for the module
     * first.
     */
    public static void login(ePlatform platform) {
        UserApi.getInstance().login(platform);
    }

    public static void autoLogin() {
        UserApi.getInstance().autoLogin();
    }

    public static void logout() {
        UserApi.getInstance().logout();
    }

    /**
     * Fills the caller's ret in place and returns its flag. Before the user module exists, the
     * returned flag is 3100 and ret.ret is set to 1, copied from the default record UserApi
     * builds.
     */
    public static int getLoginRecord(UserLoginRet ret) {
        return UserApi.getInstance().getLoginRecord(ret);
    }

    /**
     * Dropped silently if called before the "user" module is registered, so the listener only
     * takes effect once the registry is built.
     */
    public static void setUserListener(UserListener listener) {
        UserApi.getInstance().setUserListener(listener);
    }

    /**
     * Passes the activity result on to the user module, and ignores it when that module is absent.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        AntiAddictionApi.getInstance().setAntiAddictListener(listener);
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        AntiAddictionApi.getInstance().setRegisterWindowCloseListener(listener);
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        AntiAddictionApi.getInstance().setLogEnable(enable);
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long executeTime) {
        AntiAddictionApi.getInstance().reportExecuteInstruction(ret, executeTime);
    }
}
