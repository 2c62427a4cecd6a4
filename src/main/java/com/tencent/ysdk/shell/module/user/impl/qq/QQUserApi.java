/*
 * Eagerly created singleton over InnerUserApi for "user_qq". getQQApi casts the module's platform
 * object to Tencent, or returns null when impl() returns null.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.shell.module.user.impl.InnerUserApi;

/**
 * The app-store SDK's QQ login facade over the module "user_qq".
 */
public class QQUserApi extends InnerUserApi {
    private static final QQUserApi instance = new QQUserApi();

    private QQUserApi() {
        super("user_qq");
    }

    public static QQUserApi getInstance() {
        return instance;
    }

    public Tencent getQQApi() {
        return impl() != null ? (Tencent) impl().getPlatformObject() : null;
    }
}
