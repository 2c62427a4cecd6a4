/*
 * Stand-in for the app-store SDK's profile query listener.
 */
package com.tencent.ysdk.module.user;

public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
