/*
 * Stand-in for the app-store SDK's free login (login handed over by a cloud-game host). This game
 * is not run by such a host, so there is never a free-login record and every call is refused.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class FreeLoginUserApiImpl {
    private static final FreeLoginUserApiImpl instance = new FreeLoginUserApiImpl();

    public static FreeLoginUserApiImpl getInstance() {
        return instance;
    }

    public boolean isLoginInfoVaild(int platform) {
        return false;
    }

    public boolean isLoginInfoVaild(int platform, boolean checkSwitch) {
        return false;
    }

    public boolean isHasLogin() {
        return false;
    }

    public void login(ePlatform platform) {
    }

    public void loginWithLocalRecord(boolean isAuto) {
    }

    public void loginWithLaunchRecord() {
    }

    public UserLoginRet getLoginRecord() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        return ret;
    }

    public void logout() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void setUserListener(UserListener listener) {
    }
}
