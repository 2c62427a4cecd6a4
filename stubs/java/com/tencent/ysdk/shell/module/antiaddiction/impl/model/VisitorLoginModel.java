/*
 * Stand-in for the app-store SDK's visitor-login data: switch, state, tips/guide pages and its own
 * login verdict.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import org.json.JSONObject;

public class VisitorLoginModel {
    public int visitorSwitch;
    public int visitorLoginState;
    public String visitorLoginUrl = "";
    public String visitorGuideUrl = "";
    public LoginJudgeModel loginJudgeModel;

    public VisitorLoginModel(JSONObject json) {
        if (json == null) {
            return;
        }
        visitorSwitch = json.optInt("visitorSwitch");
        visitorLoginState = json.optInt("visitorLoginState");
        visitorLoginUrl = json.optString("visitorLoginUrl", "");
        visitorGuideUrl = json.optString("visitorGuideUrl", "");
        JSONObject judge = json.optJSONObject("loginJudge");
        if (judge != null) {
            loginJudgeModel = new LoginJudgeModel(judge);
        }
    }
}
