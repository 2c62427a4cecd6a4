/*
 * Stand-in for the app-store SDK's QQ profile query (GET /relation/qq_userinfo).
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.module.user.impl.UserInfoRequest;

public class QQQureyUserInfoRequest extends UserInfoRequest<QQQueryUserInfoResponse> {
    public QQQureyUserInfoRequest(String openId, String accessToken, HttpResponseHandler<QQQueryUserInfoResponse> handler) {
        super("/relation/qq_userinfo", ePlatform.QQ, openId, accessToken, handler);
    }

    @Override
    protected QQQueryUserInfoResponse newResponse() {
        return new QQQueryUserInfoResponse();
    }
}
