/*
 * Stand-in for the app-store SDK's guest login reply.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.request;

import com.tencent.ysdk.shell.module.user.impl.LoginResponse;

public class GuestUserLoginResponse extends LoginResponse {
}
