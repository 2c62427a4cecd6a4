/*
 * Stand-in for the app-store SDK's WeChat profile query (GET /relation/wx_userinfo).
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.module.user.impl.UserInfoRequest;

public class WXUserInfoRequest extends UserInfoRequest<WXUserInfoResponse> {
    public WXUserInfoRequest(String openId, String accessToken, HttpResponseHandler<WXUserInfoResponse> handler) {
        super("/relation/wx_userinfo", ePlatform.WX, openId, accessToken, handler);
    }

    @Override
    protected WXUserInfoResponse newResponse() {
        return new WXUserInfoResponse();
    }
}
