package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Stand-in for the app-store SDK's in-SDK login listener (pay, icon and message box listen).
 */
public interface UserInnerLoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
