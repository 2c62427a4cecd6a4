/*
 * Exchanges a WeChat authorization code for a login through the server and reports the outcome to
 * a handler as a WXUserLoginResponse. The constructor stores the code, login type and handler, and
 * reads the anti-addiction switch once. getUrl sends the channel, code, offer id, login type,
 * platform and switch, then appends the common WX parameters with an empty open id. Success and
 * failure replies both reach the same handler.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

public class WXUserFirstLoginRequest extends HttpRequest {
    public static final String PARAM_PLATFORM_PF = "platform";
    private static final String PATH = "/auth/wx_verify_code";
    private static final String PARAM_WX_CODE = "code";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    private String mGrantType = "";
    private String mWXCode = "";
    private HttpResponseHandler<WXUserLoginResponse> mResponseHandler;
    private int mLoginType = -1;
    private int mHopeSwitch;

    @Override
    protected String getUrl() {
        YSDKSystem global = YSDKSystem.getInstance();
        StringBuilder urlBuilder = new StringBuilder();

        // Unlike the token login request, the channel, code and offer id are appended without URL
        // encoding, so they go into the query exactly as given. Only the platform and the switch
        // are encoded.
        urlBuilder.append("?").append(PARAM_CHANNEL).append("=").append(global.getChannelId());
        urlBuilder.append("&").append(PARAM_WX_CODE).append("=").append(this.mWXCode);
        urlBuilder.append("&").append(PARAM_OFFERID).append("=").append(YSDKSystem.getInstance().getOfferId());
        urlBuilder.append("&").append(PARAM_LOGIN_TYPE).append("=").append(this.mLoginType);

        // For example, pf "a" and platform "b" give "a_b".
        String platform = UserApi.getInstance().getStartPlatform().pfStr()+"_"+ePlatform.WX.platformStr();
        Logger.d("final platform:"+platform);

        urlBuilder.append("&").append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(platform));
        urlBuilder.append("&").append(PARAM_HOPE_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(this.mHopeSwitch)));

        String baseParams;
        try {
            // An empty open id is passed for the common parameters.
            baseParams = getBaseParams(ePlatform.WX, "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // On failure the method logs the error and returns an empty string instead of a
            // partial URL.
            return "";
        }
        
        return getBaseUrl() + urlBuilder.append(baseParams).toString();
    }

    @Override
    protected void onRequestSuccess(int retCode, SafeJSONObject jsonObject) {
        WXUserLoginResponse response = new WXUserLoginResponse();
        response.parseSuccessResponse(retCode, jsonObject);
        if (this.mResponseHandler != null) {
            this.mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int retCode, String errorMsg) {
        WXUserLoginResponse response = new WXUserLoginResponse();
        response.parseFailureResponse(retCode, errorMsg);

        if (this.mResponseHandler != null) {
            this.mResponseHandler.onResponse(response);
        }
    }

    public WXUserFirstLoginRequest(String grantType,
                                   String wxCode,
                                   int loginType,
                                   HttpResponseHandler<WXUserLoginResponse> responseHandler) {
        super(PATH);
        this.mGrantType = grantType;
        this.mWXCode = wxCode;
        this.mResponseHandler = responseHandler;
        this.reportIMEI=true;

        this.mLoginType = loginType;
        // 1 when the config switch is on and 0 otherwise. It is fixed when the request is created.
        boolean switchEnabled = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);
        this.mHopeSwitch = switchEnabled ? 1 : 0;
    }
}
