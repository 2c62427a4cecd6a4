/*
 * Stand-in for the app-store SDK's user profile.
 */
package com.tencent.ysdk.module.user;

public class PersonInfo {
    public String openId = "";
    public String nickName = "";
    public String pictureMiddle = "";
}
