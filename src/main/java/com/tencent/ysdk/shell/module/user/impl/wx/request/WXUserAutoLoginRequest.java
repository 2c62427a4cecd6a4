/*
 * Builds and handles the server call that logs a WeChat user in again from stored tokens instead
 * of an authorization code. The constructor captures the open id, tokens, registration channel,
 * token-check flag and login type, and reads the anti-addiction config switch once.
 * setVisitorSwitch can adjust one more value before the inherited request machinery asks getUrl
 * for the address. getUrl joins these into a query after the base URL and ends it with the shared
 * parameters from getBaseParams. Success and failure are both wrapped in a WXUserLoginResponse and
 * passed to the single handler, if one was given.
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

public class WXUserAutoLoginRequest extends HttpRequest {
    public static final String PARAM_PLATFORM_PF = "platform";
    private static final String PATH = "/auth/wx_verify_login";
    private static final String PARAM_ACCESS_TOKEN = "atk";
    private static final String PARAM_REFRESH_TOKEN = "rtk";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_CHECK_TOKEN = "isCheckATK";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    private String mAccessToken = "";
    private String mRefreshToken = "";
    private String mOpenId = "";
    private String mRegChannel = "";
    private int mCheckTokenFlag = -1;
    private HttpResponseHandler<WXUserLoginResponse> mResponseHandler;
    private int mLoginType = -1;
    /**
     * Holds 1 when the config switch is enabled and 0 otherwise, with false as the default when it
     * is unset.
     */
    private int mHopeSwitch;
    /**
     * Sent as -1 unless setVisitorSwitch is called before the URL is built.
     */
    private int mVisitorSwitch = -1;

    @Override
    protected String getUrl() {
        YSDKSystem global = YSDKSystem.getInstance();
        StringBuilder urlBuilder = new StringBuilder();

        // The first parameter opens the query with "?" and every later one uses "&". String values
        // are URL-encoded, while the two int flags are appended raw because digits and a minus
        // sign need no encoding.
        urlBuilder.append("?").append(PARAM_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(global.getChannelId()));
        urlBuilder.append("&").append(PARAM_ACCESS_TOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mAccessToken));
        urlBuilder.append("&").append(PARAM_OFFERID).append("=").append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
        urlBuilder.append("&").append(PARAM_REFRESH_TOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mRefreshToken));
        urlBuilder.append("&").append(PARAM_REG_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mRegChannel));
        urlBuilder.append("&").append(PARAM_CHECK_TOKEN).append("=").append(this.mCheckTokenFlag);
        urlBuilder.append("&").append(PARAM_LOGIN_TYPE).append("=").append(this.mLoginType);

        // Joins the start platform's pf string and the WX platform string with an underscore, so
        // "a" and "b" give "a_b", which is then sent encoded.
        String platform = UserApi.getInstance().getStartPlatform().pfStr()+"_"+ePlatform.WX.platformStr();
        Logger.d("final platform:"+platform);

        urlBuilder.append("&").append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(platform));
        urlBuilder.append("&").append(PARAM_HOPE_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(this.mHopeSwitch)));
        urlBuilder.append("&").append(PARAM_VISITOR_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(this.mVisitorSwitch)));

        String baseParams;
        // If gathering the common parameters throws, the method logs the error and returns an
        // empty string instead of a URL that lacks them.
        try {
            baseParams = getBaseParams(ePlatform.WX, this.mOpenId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        // The shared parameters come last, after every request-specific one.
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

    public WXUserAutoLoginRequest(int loginType,
                                  String openId,
                                  String accessToken,
                                  String refreshToken,
                                  String regChannel,
                                  int isCheckATK,
                                  HttpResponseHandler<WXUserLoginResponse> responseHandler) {
        super(PATH);
        this.mOpenId = openId;
        this.mAccessToken = accessToken;
        this.mRefreshToken = refreshToken;
        this.mResponseHandler = responseHandler;
        this.mCheckTokenFlag = isCheckATK;
        this.mRegChannel = regChannel;
        this.reportIMEI=true;
        this.mLoginType = loginType;
        // The config is read once here, so changing the switch after construction does not change
        // this request.
        boolean switchEnabled = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);
        this.mHopeSwitch = switchEnabled ? 1 : 0;
    }

    /**
     * The value is sent exactly as given, and it only has an effect if this is called before
     * getUrl runs.
     */
    public void setVisitorSwitch(int visitor_switch){
        this.mVisitorSwitch = visitor_switch;
    }


}
