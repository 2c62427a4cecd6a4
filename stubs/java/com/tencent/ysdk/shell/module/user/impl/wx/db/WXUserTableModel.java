/*
 * Stand-in for the app-store SDK's stored WeChat login record.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.db;

import com.tencent.ysdk.shell.module.user.impl.RecordStore;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserLoginRet;

public class WXUserTableModel {
    private static final RecordStore<WXUserLoginRet> STORE = new RecordStore<>("ysdk_wx_user", WXUserLoginRet.class);

    public static WXUserLoginRet readLastUserLoginRet() {
        return STORE.read();
    }

    public static boolean saveUserLoginRet(WXUserLoginRet ret) {
        STORE.save(ret);
        return true;
    }

    public static int clearUserLoginRet() {
        return STORE.clear();
    }

    public static UserInnerPersonInfo readPersonInfoByOpenId(String openId) {
        return STORE.readPerson(openId);
    }
}
