package com.tencent.ysdk.module.user;

/**
 * Stand-in for the app-store SDK's profile query listener.
 */
public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
