/* App-store SDK internal (missing): asks the SDK's backend for the user's messages (after login or after a payment), leaving out the given ids. */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class GetMsgListRequest extends HttpRequest {
    public enum SCENE {
        login, afterPay
    }

    private final SCENE mScene;
    private final ePlatform mPlatform;
    private final String mOpenId;
    private final String mToken;
    private final String mExcludeIds;
    private final HttpResponseHandler<GetMsgListResponse> mHandler;

    public GetMsgListRequest(SCENE scene, ePlatform platform, String openId, String token, String excludeIds,
                             HttpResponseHandler<GetMsgListResponse> handler) {
        super("/msgbox/get_msg_list");
        mScene = scene;
        mPlatform = platform;
        mOpenId = openId;
        mToken = token;
        mExcludeIds = excludeIds;
        mHandler = handler;
    }

    @Override
    protected String getUrl() {
        try {
            return getBaseUrl() + "?scene=" + mScene.name() + "&atk=" + YSDKURLUtils.getUrlEncodeValue(mToken)
                    + "&exclude=" + YSDKURLUtils.getUrlEncodeValue(mExcludeIds) + getBaseParams(mPlatform, mOpenId);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject rsp) {
        GetMsgListResponse response = new GetMsgListResponse();
        response.parseSuccessResponse(ret, rsp);
        mHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int errorCode, String errorMsg) {
        GetMsgListResponse response = new GetMsgListResponse();
        response.parseFailureResponse(errorCode, errorMsg);
        mHandler.onResponse(response);
    }
}
