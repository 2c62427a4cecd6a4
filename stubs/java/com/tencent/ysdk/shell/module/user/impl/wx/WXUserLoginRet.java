/*
 * Stand-in for the app-store SDK's WeChat login record (expiry times in seconds).
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserLoginResponse;

public class WXUserLoginRet extends UserLoginRet {
    public String access_token = "";
    public long access_token_expire;
    public String refresh_token = "";
    public long refresh_token_expire;
    public String wx_code = "";

    public void parseWXLoginResponse(WXUserLoginResponse response) {
        ret = response.ret;
        flag = response.flag;
        msg = response.msg;
        open_id = response.openid;
        access_token = response.accessToken;
        access_token_expire = response.accessTokenExpire;
        refresh_token = response.refreshToken;
        refresh_token_expire = response.refreshTokenExpire;
        pf = response.pf;
        pf_key = response.pfKey;
        nick_name = response.nickName;
        setRegChannel(response.regChannel);
        setUserType(response.first);
    }
}
