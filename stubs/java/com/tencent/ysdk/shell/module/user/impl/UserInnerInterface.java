/*
 * Stand-in for the app-store SDK's per-platform login module interface (QQ, WX, guest).
 */
package com.tencent.ysdk.shell.module.user.impl;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

public interface UserInnerInterface {
    void login();

    void loginWithMemory();

    void loginWithLocalRecord(boolean isAuto);

    void loginWithLaunchRecord();

    void logout();

    void setUserListener(UserListener listener);

    UserLoginRet getLaunchRecord();

    void queryUserInfo(UserRelationListener listener);

    UserLoginRet getLoginRecord();

    WakeupRet handleIntent(Intent intent);

    Object getPlatformObject();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
