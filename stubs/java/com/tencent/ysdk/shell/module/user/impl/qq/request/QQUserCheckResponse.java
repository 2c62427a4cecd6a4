/*
 * Stand-in for the app-store SDK's QQ token check reply (flag 1200: real name not registered).
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.shell.module.user.impl.LoginResponse;

public class QQUserCheckResponse extends LoginResponse {
}
