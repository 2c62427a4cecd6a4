/*
 * Stand-in for the app-store SDK's user module interface, as UserModule implements it.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

public interface UserInterface {
    void notifyLoginAsync(UserLoginRet ret);

    void login(ePlatform platform);

    void localLogin();

    void autoLogin();

    void logout();

    UserLoginRet getLoginRecord();

    void setUserListener(UserListener listener);

    String getRegisterChannelId();

    void handleIntent(Intent data);

    ePlatform getLoginPlatform();

    ePlatform getLaunchPlatform();

    ePlatform getStartPlatform();

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean switchUser(boolean isQQTokenInvalid);

    void queryUserInfo(ePlatform platform, UserRelationListener listener);

    Object getPlatformObject(ePlatform platform);
}
