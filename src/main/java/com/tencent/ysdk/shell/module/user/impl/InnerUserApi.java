/*
 * Base for per-platform login facades. A subclass passes its module's name, and every call
 * resolves that name in ModuleManager afresh, forwarding when the entry implements
 * UserInnerInterface. Without such a module, the action methods do nothing and both record getters
 * return a new 1/3100 record. In that case handleIntent returns null and onActivityResult returns
 * false.
 */
package com.tencent.ysdk.shell.module.user.impl;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * The common part of the app-store SDK's per-platform login facades: each call goes
 * to the module registered under the facade's name; without it, login records read "not logged
 * in" (flag 3100).
 */
public abstract class InnerUserApi {
    /**
     * Fixed at construction and used as the lookup key for every call.
     */
    private final String mModuleName;

    protected InnerUserApi(String moduleName) {
        mModuleName = moduleName;
    }

    protected UserInnerInterface impl() {
        Object module = ModuleManager.getInstance().getModuleByName(mModuleName);
        return module instanceof UserInnerInterface ? (UserInnerInterface) module : null;
    }

    /**
     * A new object on each call, so one caller changing it does not affect another.
     */
    private static UserLoginRet noRecord() {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        return ret;
    }

    public void login() {
        if (impl() != null) {
            impl().login();
        }
    }

    public void loginWithLocalRecord(boolean isAuto) {
        if (impl() != null) {
            impl().loginWithLocalRecord(isAuto);
        }
    }

    public void loginWithLaunchRecord() {
        if (impl() != null) {
            impl().loginWithLaunchRecord();
        }
    }

    public void logout() {
        if (impl() != null) {
            impl().logout();
        }
    }

    public void setUserListener(UserListener listener) {
        if (impl() != null) {
            impl().setUserListener(listener);
        }
    }

    /**
     * Never null from the fallback; otherwise it returns whatever the module returns.
     */
    public UserLoginRet getLoginRecord() {
        return impl() != null ? impl().getLoginRecord() : noRecord();
    }

    public UserLoginRet getLaunchRecord() {
        return impl() != null ? impl().getLaunchRecord() : noRecord();
    }

    public void queryUserInfo(UserRelationListener listener) {
        if (impl() != null) {
            impl().queryUserInfo(listener);
        }
    }

    /**
     * Callers must handle null, which comes back whenever the module is absent.
     */
    public WakeupRet handleIntent(Intent intent) {
        return impl() != null ? impl().handleIntent(intent) : null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false without a module; otherwise it returns the module's answer.
        return impl() != null && impl().onActivityResult(requestCode, resultCode, data);
    }
}
