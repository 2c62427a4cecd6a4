/*
 * Stand-in for the common part of the app-store SDK's profile queries: GET path?atk=... and the
 * reply {"nick_name", "picture"} as a profile.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public abstract class UserInfoRequest<T extends HttpResponse> extends HttpRequest {
    private final ePlatform mPlatform;
    private final String mOpenId;
    private final String mAccessToken;
    private final HttpResponseHandler<T> mHandler;

    protected UserInfoRequest(String path, ePlatform platform, String openId, String accessToken, HttpResponseHandler<T> handler) {
        super(path);
        mPlatform = platform;
        mOpenId = openId;
        mAccessToken = accessToken;
        mHandler = handler;
    }

    protected abstract T newResponse();

    public static UserInnerPersonInfo parsePerson(SafeJSONObject json) {
        UserInnerPersonInfo info = new UserInnerPersonInfo();
        info.openId = json.optString("openid", "");
        info.nickName = json.optString("nick_name", "");
        info.pictureMiddle = json.optString("picture", "");
        return info;
    }

    @Override
    protected String getUrl() {
        try {
            return getBaseUrl() + "?atk=" + YSDKURLUtils.getUrlEncodeValue(mAccessToken) + getBaseParams(mPlatform, mOpenId);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject rsp) {
        T response = newResponse();
        response.parseSuccessResponse(ret, rsp);
        mHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int errorCode, String errorMsg) {
        T response = newResponse();
        response.parseFailureResponse(errorCode, errorMsg);
        mHandler.onResponse(response);
    }
}
