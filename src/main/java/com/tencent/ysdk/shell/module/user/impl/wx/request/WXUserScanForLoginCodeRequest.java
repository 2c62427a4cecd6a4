/*
 * Calls the server's WeChat scan-code login endpoint, sending the open app id, scope and nonce
 * plus the shared parameters. The reply is turned into a WXUserScanForloginResponse for the
 * handler. The constructor stores all inputs, but getUrl reads only openappid, scope and noncestr.
 * Success and failure both produce a response object and skip delivery when the handler is null.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.net.URLEncoder;

public class WXUserScanForLoginCodeRequest extends HttpRequest {
    private static final String PATH = "/auth/wx_scan_code_login";
    private static final String PARAM_OPEN_APPID = "openappid";
    private static final String PARAM_SCOPE = "scope";
    private static final String PARAM_NONCESTR = "noncestr";

    /**
     * Package-private fields, each set once by the constructor.
     */
    String appid;
    String openappid;
    String scope;
    String noncestr;
    String timestamp;

    private static final String PARAM_WX_APPID = "appid";
    private static final String PARAM_TIME_STAMP = "timestamp";

    private HttpResponseHandler<WXUserScanForloginResponse> mResponseHandler;

    @Override
    protected String getUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        // The whole query is built inside one try block. A null scope, which makes
        // URLEncoder.encode throw, or a failure in getBaseParams both log the error and return an
        // empty string.
        try {
            urlBuilder.append("?").append(PARAM_OPEN_APPID).append("=").append(this.openappid);
            // Only the scope is URL-encoded as UTF-8, so "a,b" becomes "a%2Cb" and a space becomes
            // "+". The open app id and nonce are appended exactly as given.
            urlBuilder.append("&").append(PARAM_SCOPE).append("=").append(URLEncoder.encode(this.scope, "UTF-8"));
            urlBuilder.append("&").append(PARAM_NONCESTR).append("=").append(this.noncestr);

            // Logs the request-specific query before the common parameters are added.
            Logger.d(urlBuilder.toString());

            String baseParams = getBaseParams(ePlatform.WX, "");

            return getBaseUrl() + urlBuilder.append(baseParams).toString();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int retCode, SafeJSONObject jsonObject) {
        WXUserScanForloginResponse response = new WXUserScanForloginResponse();
        response.parseSuccessResponse(retCode, jsonObject);
        if (this.mResponseHandler != null) {
            this.mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int retCode, String errorMsg) {
        WXUserScanForloginResponse response = new WXUserScanForloginResponse();
        response.parseFailureResponse(retCode, errorMsg);

        if (this.mResponseHandler != null) {
            this.mResponseHandler.onResponse(response);
        }
    }

    public WXUserScanForLoginCodeRequest(String appid,
                                          String openappid,
                                          String scope,
                                          String noncestr,
                                          String timestamp,
                                          HttpResponseHandler<WXUserScanForloginResponse> responseHandler) {
        super(PATH);

        this.appid = appid;
        this.openappid = openappid;

        this.scope = scope;
        this.noncestr = noncestr;
        this.timestamp = timestamp;
        this.mResponseHandler = responseHandler;

        this.reportIMEI=true;
    }
}
