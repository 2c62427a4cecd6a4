/*
 * Stand-in for the app-store SDK's login token (type 1 access, 2 pay, 3 refresh).
 */
package com.tencent.ysdk.module.user;

public class UserToken {
    public int type;
    public String value = "";
    public long expiration;
}
