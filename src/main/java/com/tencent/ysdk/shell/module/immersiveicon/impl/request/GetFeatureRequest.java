/*
 * Builds the query URL for the get_game_menu command on the same endpoint as the icon menu
 * request, and wraps every result in a GetFeatureResponse for the caller's handler. The parameters
 * match the menu request, except that no menu tag is sent and the icon version comes from
 * ImmersiveIconApiImpl.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;

/**
 * 获取游戏菜单（get_game_menu）请求对象
 */
public class GetFeatureRequest extends HttpRequest {

    private static final String PATH = "/icon/myapp_game_assist_menu";

    private static final String PARAM_CMD = "cmd";
    /**
     * This value, not the path, distinguishes this request from get_menu.
     */
    private static final String PARAM_CMD_VALUE = "get_game_menu";

    private static final String PARAM_PACKAGE_NAME = "pkg_name";
    private static final String PARAM_ACCESSTOKEN = "access_token";
    private static final String PARAM_ICON_VERSION = "icon_version";
    private static final String PARAM_ICON_OPENAPPID = "openappid";
    private static final String PARAM_TEMP_PLATFORM = "pf";

    private HttpResponseHandler<GetFeatureResponse> mResponseHandler;

    private ePlatform mPlatform;
    private String mOpenId;
    private String mAccessToken;

    public GetFeatureRequest(ePlatform platform, String openId, String accessToken,
                             HttpResponseHandler<GetFeatureResponse> handler) {
        super(PATH);
        this.mPlatform = platform;
        this.mOpenId = openId;
        this.mAccessToken = accessToken;
        this.mResponseHandler = handler;
    }

    @Override
    protected String getUrl() {
        StringBuilder sb = new StringBuilder();

        sb.append(PARAM_CMD).append("=").append(PARAM_CMD_VALUE);
        sb.append("&").append(PARAM_PACKAGE_NAME).append("=").append(YSDKURLUtils.getUrlEncodeValue(
                YSDKSystem.getInstance().getApplicationContext().getPackageName()));
        // Only the package name and access token go through URL encoding; the version, app id and
        // platform are appended as they are.
        sb.append("&").append(PARAM_ACCESSTOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        sb.append("&").append(PARAM_ICON_VERSION).append("=").append(
                ImmersiveIconApiImpl.getInstance().getIconVersion());
        sb.append("&").append(PARAM_ICON_OPENAPPID).append("=").append(YSDKSystem.getInstance().getQQAppId());
        sb.append("&").append(PARAM_TEMP_PLATFORM).append("=").append(mPlatform.val());

        // 日志中隐藏access_token
        Logger.d(sb.toString().replaceAll(PARAM_ACCESSTOKEN + "=[^&]*", PARAM_ACCESSTOKEN + "=***"));

        // The token is masked before logging, and the base parameters are added afterwards. An
        // exception while adding them yields an empty URL string.
        try {
            sb.append(getBaseParams(mPlatform, mOpenId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // The final URL is the base URL, a question mark, then the command parameters followed by
        // the base parameters.
        return getBaseUrl() + "?" + sb.toString();
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonResult) {
        // Success and failure both produce a GetFeatureResponse and call the same handler, which
        // is skipped when null.
        GetFeatureResponse response = new GetFeatureResponse();
        response.parseSuccessResponse(statusCode, jsonResult);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int errorCode, String msg) {
        GetFeatureResponse response = new GetFeatureResponse();
        response.parseFailureResponse(errorCode, msg);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
