package com.tencent.ysdk.module.user;

/**
 * Stand-in for the app-store SDK's game-side user listener.
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
