/*
 * Eagerly created singleton that passes the module key "user_guest" to InnerUserApi; with the
 * constructor private, getInstance is the only way to reach it.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.shell.module.user.impl.InnerUserApi;

/**
 * The app-store SDK's guest login facade over the module "user_guest".
 */
public class GuestUserApi extends InnerUserApi {
    private static final GuestUserApi instance = new GuestUserApi();

    private GuestUserApi() {
        super("user_guest");
    }

    public static GuestUserApi getInstance() {
        return instance;
    }
}
