/*
 * Stand-in for the app-store SDK's in-SDK login listener (pay, icon and message box listen).
 */
package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

public interface UserInnerLoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
