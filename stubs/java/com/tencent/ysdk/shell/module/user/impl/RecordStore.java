/*
 * Stand-in for the storage under the app-store SDK's QQ and WeChat record tables: the last login
 * record of a platform, kept as JSON in the SDK's preferences.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.google.gson.Gson;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

public class RecordStore<T extends UserLoginRet> {
    private final String mKey;
    private final Class<T> mType;

    public RecordStore(String key, Class<T> type) {
        mKey = key;
        mType = type;
    }

    public T read() {
        String json = (String) AppSharePreferenceMgr.get(mKey, "");
        try {
            T ret = json.isEmpty() ? null : new Gson().fromJson(json, mType);
            return ret != null ? ret : mType.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void save(T ret) {
        AppSharePreferenceMgr.put(mKey, new Gson().toJson(ret));
    }

    public int clear() {
        AppSharePreferenceMgr.remove(mKey);
        return 1;
    }

    public UserInnerPersonInfo readPerson(String openId) {
        T ret = read();
        UserInnerPersonInfo info = new UserInnerPersonInfo();
        if (openId != null && openId.equals(ret.open_id)) {
            info.openId = ret.open_id;
            info.nickName = ret.nick_name;
        }
        return info;
    }
}
