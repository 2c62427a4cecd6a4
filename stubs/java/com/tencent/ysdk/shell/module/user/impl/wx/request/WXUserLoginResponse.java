package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.shell.module.user.impl.LoginResponse;

/**
 * Stand-in for the app-store SDK's WeChat login reply.
 */
public class WXUserLoginResponse extends LoginResponse {
}
