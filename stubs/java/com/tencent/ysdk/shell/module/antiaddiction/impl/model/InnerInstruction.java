/*
 * Stand-in for the app-store SDK's pending login instruction with its visitor data and callback.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

public class InnerInstruction {
    private final AntiAddictRet mInstruction;
    private final VisitorLoginModel mVisitorLoginModel;
    private final LoginAntiAddictCallBack mLoginCallback;

    public InnerInstruction(AntiAddictRet instruction, VisitorLoginModel visitorLoginModel, LoginAntiAddictCallBack loginCallback) {
        mInstruction = instruction;
        mVisitorLoginModel = visitorLoginModel;
        mLoginCallback = loginCallback;
    }

    public AntiAddictRet getInstruction() {
        return mInstruction;
    }

    public VisitorLoginModel getVisitorLoginModel() {
        return mVisitorLoginModel;
    }

    public LoginAntiAddictCallBack getLoginCallback() {
        return mLoginCallback;
    }
}
