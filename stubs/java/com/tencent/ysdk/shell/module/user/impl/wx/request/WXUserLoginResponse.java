/*
 * Stand-in for the app-store SDK's WeChat login reply.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.shell.module.user.impl.LoginResponse;

public class WXUserLoginResponse extends LoginResponse {
}
