package com.tencent.ysdk.module.user;

/**
 * Stand-in for the app-store SDK's user profile.
 */
public class PersonInfo {
    public String openId = "";
    public String nickName = "";
    public String pictureMiddle = "";
}
