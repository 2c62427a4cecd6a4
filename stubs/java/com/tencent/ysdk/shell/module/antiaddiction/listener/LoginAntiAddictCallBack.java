/*
 * Stand-in for the app-store SDK's login-side anti-addiction callback.
 */
package com.tencent.ysdk.shell.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

public interface LoginAntiAddictCallBack {
    void onRegisterRealName();

    void onRequestLogin(int visitorSwitch);

    void onExecuteInstruction(AntiAddictRet ret);

    void onVisitorLogin();
}
