/*
 * Stand-in for the app-store SDK's stored QQ login record.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.db;

import com.tencent.ysdk.shell.module.user.impl.RecordStore;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

public class QQUserTableModel {
    private static final RecordStore<QQUserLoginRet> STORE = new RecordStore<>("ysdk_qq_user", QQUserLoginRet.class);

    public static QQUserLoginRet readLastUserLoginRet() {
        return STORE.read();
    }

    public static boolean saveUserLoginRet(QQUserLoginRet ret) {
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
