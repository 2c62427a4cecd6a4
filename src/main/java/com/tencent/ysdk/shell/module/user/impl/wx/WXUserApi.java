/*
 * Eagerly created singleton over InnerUserApi for "user_wx". getWXApi exposes the module's
 * platform object as IWXAPI, or null when impl() returns null.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.shell.module.user.impl.InnerUserApi;

/**
 * The app-store SDK's WeChat login facade over the module "user_wx".
 */
public class WXUserApi extends InnerUserApi {
    private static final WXUserApi instance = new WXUserApi();

    private WXUserApi() {
        super("user_wx");
    }

    public static WXUserApi getInstance() {
        return instance;
    }

    public IWXAPI getWXApi() {
        // A platform object of any other type makes this cast throw ClassCastException.
        return impl() != null ? (IWXAPI) impl().getPlatformObject() : null;
    }
}
