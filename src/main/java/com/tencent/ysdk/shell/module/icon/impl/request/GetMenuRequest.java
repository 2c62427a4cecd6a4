/*
 * Builds the query URL for the get_menu command of the icon menu endpoint and turns each success
 * or failure into a GetMenuResponse for the caller's handler. getUrl adds the package name, access
 * token, icon version, menu tag, QQ app id and platform. It logs them with the token masked, then
 * appends the shared base parameters from HttpRequest.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;

/**
 * 获取信息面板（Menu）请求对象
 */
public class GetMenuRequest extends HttpRequest {

    /**
     * Same path as GetFeatureRequest; the cmd value selects which menu the server returns.
     */
    private static final String PATH = "/icon/myapp_game_assist_menu";

    private static final String PARAM_CMD = "cmd";
    private static final String PARAM_CMD_VALUE = "get_menu";

    private static final String PARAM_PACKAGE_NAME = "pkg_name";
    private static final String PARAM_ACCESSTOKEN = "access_token";
    private static final String PARAM_ICON_VERSION = "icon_version";
    private static final String PARAM_ICON_MENU_TAG = "menu_tag";
    private static final String PARAM_ICON_OPENAPPID = "openappid";
    private static final String PARAM_TEMP_PLATFORM = "pf";

    private HttpResponseHandler<GetMenuResponse> mResponseHandler;

    private ePlatform mPlatform;
    private String mOpenId;
    private String mAccessToken;
    private String mMenuTag;

    public GetMenuRequest(ePlatform platform, String openId, String accessToken, String menuTag,
                          HttpResponseHandler<GetMenuResponse> handler) {
        super(PATH);
        this.mPlatform = platform;
        this.mOpenId = openId;
        this.mAccessToken = accessToken;
        this.mMenuTag = menuTag;
        this.mResponseHandler = handler;
    }

    @Override
    protected String getUrl() {
        StringBuilder sb = new StringBuilder();

        sb.append(PARAM_CMD).append("=").append(PARAM_CMD_VALUE);
        sb.append("&").append(PARAM_PACKAGE_NAME).append("=").append(YSDKURLUtils.getUrlEncodeValue(
                YSDKSystem.getInstance().getApplicationContext().getPackageName()));
        sb.append("&").append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        // The icon version, app id and platform value are appended without URL encoding, unlike
        // the string fields.
        sb.append("&").append(PARAM_ICON_VERSION).append("=").append(IconApiImpl.getInstance().getIconVersion());
        sb.append("&").append(PARAM_ICON_MENU_TAG).append("=").append(YSDKURLUtils.getUrlEncodeValue(mMenuTag));
        sb.append("&").append(PARAM_ICON_OPENAPPID).append("=").append(YSDKSystem.getInstance().getQQAppId());
        sb.append("&").append(PARAM_TEMP_PLATFORM).append("=").append(mPlatform.val());

        // 日志中隐藏access_token
        Logger.d(sb.toString().replaceAll(PARAM_ACCESSTOKEN + "=[^&]*", PARAM_ACCESSTOKEN + "=***"));

        // Base parameters are appended after the log line, so they never appear in it. If building
        // them throws, getUrl returns an empty string instead of a partial URL.
        try {
            sb.append(getBaseParams(mPlatform, mOpenId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return getBaseUrl() + "?" + sb.toString();
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonResult) {
        // Both callbacks build a GetMenuResponse, so the handler gets one type for success and
        // failure and must tell them apart from the parsed result. With no handler, the response
        // is dropped.
        GetMenuResponse response = new GetMenuResponse();
        response.parseSuccessResponse(statusCode, jsonResult);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int errorCode, String msg) {
        GetMenuResponse response = new GetMenuResponse();
        response.parseFailureResponse(errorCode, msg);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
