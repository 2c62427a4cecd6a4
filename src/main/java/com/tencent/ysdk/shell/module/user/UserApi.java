/*
 * Facade used by the public API and by SDK internals for login. Every call looks up the "user"
 * module in ModuleManager and forwards to it, doing nothing or returning a default when it is
 * absent. It also keeps a process-wide list of inner login listeners that other parts register and
 * read back directly. The two-argument getLoginRecord copies a record field by field into the
 * caller's object.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.Vector;

/**
 * The app-store SDK's user facade over the module named "user"; before init it
 * answers "not logged in" (flag 3100).
 */
public class UserApi {
    private static final UserApi instance = new UserApi();
    /**
     * Static and never cleared here, so listeners stay registered for the life of the process.
     */
    private static final Vector<UserInnerLoginListener> sInnerLoginListeners = new Vector<>();

    public static UserApi getInstance() {
        return instance;
    }

    /**
     * Null and duplicates (by equals) are ignored, so registering the same listener twice keeps
     * one entry.
     */
    public static void setUserInnerLoginListener(UserInnerLoginListener listener) {
        if (listener != null && !sInnerLoginListeners.contains(listener)) {
            sInnerLoginListeners.add(listener);
        }
    }

    /**
     * Returns the live list itself, so callers see later additions.
     */
    public static Vector<UserInnerLoginListener> getInnerLoginListener() {
        return sInnerLoginListeners;
    }

    /**
     * Resolved on every call, so the facade follows a rebuilt registry. Returns null before init,
     * or when "user" is some other type.
     */
    private UserInterface impl() {
        Object module = ModuleManager.getInstance().getModuleByName("user");
        return module instanceof UserInterface ? (UserInterface) module : null;
    }

    public void login(ePlatform platform) {
        if (impl() != null) {
            impl().login(platform);
        }
    }

    public void autoLogin() {
        if (impl() != null) {
            impl().autoLogin();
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

    public UserLoginRet getLoginRecord() {
        if (impl() != null) {
            return impl().getLoginRecord();
        }
        // Default for an absent module: a fresh record with only ret and flag set.
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 3100;
        return ret;
    }

    /**
     * Copies the current record into ret and returns its flag.
     */
    public int getLoginRecord(UserLoginRet ret) {
        // Example: before init, the record is the 1/3100 default, so ret ends with ret 1 and flag
        // 3100, and 3100 is returned.
        UserLoginRet record = getLoginRecord();
        ret.ret = record.ret;
        ret.flag = record.flag;
        ret.msg = record.msg;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.nick_name = record.nick_name;
        ret.token = record.token;
        // Login type and register channel are copied through their accessors, unlike the fields
        // assigned directly above.
        ret.setLoginType(record.getLoginType());
        ret.setRegChannel(record.getRegChannel());
        return record.flag;
    }

    public void notifyLoginAsync(UserLoginRet ret) {
        if (impl() != null) {
            impl().notifyLoginAsync(ret);
        }
    }

    /**
     * Returns an empty string, not null, when there is no module.
     */
    public String getRegisterChannelId() {
        return impl() != null ? impl().getRegisterChannelId() : "";
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        if (impl() != null) {
            impl().queryUserInfo(platform, listener);
        }
    }

    public ePlatform getStartPlatform() {
        // Returns ePlatform.None when there is no module.
        return impl() != null ? impl().getStartPlatform() : ePlatform.None;
    }

    public void handleIntent(Intent intent) {
        if (impl() != null) {
            impl().handleIntent(intent);
        }
    }

    public void onPause(Activity activity) {
        if (impl() != null) {
            impl().onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        if (impl() != null) {
            impl().onResume(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (impl() != null) {
            impl().onActivityResult(requestCode, resultCode, data);
        }
    }
}
