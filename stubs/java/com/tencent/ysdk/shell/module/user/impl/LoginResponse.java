/*
 * Stand-in for the common part of the app-store SDK's login replies: the account fields and the
 * anti-addiction verdicts ("loginJudge", "visitorLogin") the server sends with a login.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class LoginResponse extends HttpResponse {
    public String openid = "";
    public String accessToken = "";
    public long accessTokenExpire;
    public String refreshToken = "";
    public long refreshTokenExpire;
    public String payToken = "";
    public String pf = "";
    public String pfKey = "";
    public String nickName = "";
    public String regChannel = "";
    public int first;
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        openid = json.optString("openid", "");
        accessToken = json.optString("access_token", "");
        accessTokenExpire = json.optLong("access_token_expire");
        refreshToken = json.optString("refresh_token", "");
        refreshTokenExpire = json.optLong("refresh_token_expire");
        payToken = json.optString("pay_token", "");
        pf = json.optString("pf", "");
        pfKey = json.optString("pf_key", "");
        nickName = json.optString("nick_name", "");
        regChannel = json.optString("regChannel", "");
        first = json.optInt("first");
        judgeLoginData = json.optJSONObject("loginJudge");
        visitorLoginData = json.optJSONObject("visitorLogin");
    }

    public JSONObject getJudgeLoginData() {
        return judgeLoginData;
    }

    public JSONObject getVisitorLoginData() {
        return visitorLoginData;
    }
}
