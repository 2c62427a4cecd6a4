/*
 * Stand-in for the app-store SDK's native-game listener: used only when the game set no Java
 * listener; this game has no native side for it, so the calls fail as unlinked.
 */
package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class UserNativeListener {
    public static native void OnLoginNotify(UserLoginRet ret);

    public static native void OnWakeupNotify(WakeupRet ret);

    public static native void OnRelationNotify(UserRelationRet ret);
}
