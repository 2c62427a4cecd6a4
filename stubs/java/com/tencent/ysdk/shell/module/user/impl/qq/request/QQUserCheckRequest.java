/*
 * Stand-in for the app-store SDK's server check of a QQ login token (GET /auth/qq_check_token).
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

public class QQUserCheckRequest extends HttpRequest {
    private static final String PATH = "/auth/qq_check_token";
    private final int mLoginType;
    private final QQUserLoginRet mRet;
    private final HttpResponseHandler<QQUserCheckResponse> mHandler;
    private int mVisitorSwitch = -1;

    public QQUserCheckRequest(int loginType, QQUserLoginRet ret, HttpResponseHandler<QQUserCheckResponse> handler) {
        super(PATH);
        mLoginType = loginType;
        mRet = ret;
        mHandler = handler;
    }

    public void setVisitorSwitch(int visitorSwitch) {
        mVisitorSwitch = visitorSwitch;
    }

    @Override
    protected String getUrl() {
        String hopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? "1" : "0";
        String url = "?atk=" + YSDKURLUtils.getUrlEncodeValue(mRet.access_token)
                + "&pf=" + YSDKURLUtils.getUrlEncodeValue(mRet.pf)
                + "&channel=" + YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getChannelId())
                + "&loginType=" + mLoginType
                + "&client_hope_switch=" + hopeSwitch
                + "&visitor_switch=" + mVisitorSwitch;
        try {
            return getBaseUrl() + url + getBaseParams(ePlatform.QQ, mRet.open_id);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject rsp) {
        QQUserCheckResponse response = new QQUserCheckResponse();
        response.parseSuccessResponse(ret, rsp);
        mHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int errorCode, String errorMsg) {
        QQUserCheckResponse response = new QQUserCheckResponse();
        response.parseFailureResponse(errorCode, errorMsg);
        mHandler.onResponse(response);
    }
}
