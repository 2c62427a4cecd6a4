/* App-store SDK internal (missing): asks the SDK's backend for the sandbox's pay offer id and key. */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GetMidasOfferIdRequest extends HttpRequest {
    private final HttpResponseHandler<GetMidasOfferIdResponse> mHandler;

    public GetMidasOfferIdRequest(HttpResponseHandler<GetMidasOfferIdResponse> handler) {
        super("/sandbox/get_offerid");
        mHandler = handler;
    }

    @Override
    protected String getUrl() {
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        try {
            return getBaseUrl() + "?pkg=" + SandboxConfig.getPackageName() + getBaseParams(ePlatform.getEnum(ret.platform), ret.open_id);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject rsp) {
        GetMidasOfferIdResponse response = new GetMidasOfferIdResponse();
        response.parseSuccessResponse(ret, rsp);
        mHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int errorCode, String errorMsg) {
        GetMidasOfferIdResponse response = new GetMidasOfferIdResponse();
        response.parseFailureResponse(errorCode, errorMsg);
        mHandler.onResponse(response);
    }
}
