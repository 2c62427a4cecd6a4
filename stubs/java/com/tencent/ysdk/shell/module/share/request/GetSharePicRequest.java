/* App-store SDK internal (missing): uploads a share picture (POST of the PNG) to the SDK's backend. */
package com.tencent.ysdk.shell.module.share.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.File;
import java.nio.file.Files;

public class GetSharePicRequest extends HttpRequest {
    private final ShareRet.ShareType mShareType;
    private final boolean mIsFromCapture;
    private final HttpResponseHandler<GetSharePicResponse> mHandler;

    public GetSharePicRequest(File picture, ShareRet.ShareType shareType, boolean isFromCapture, HttpResponseHandler handler) {
        super("/share/upload_pic");
        mShareType = shareType;
        mIsFromCapture = isFromCapture;
        mHandler = handler;
        try {
            data = Files.readAllBytes(picture.toPath());
        } catch (Exception e) {
            data = new byte[0];
        }
    }

    @Override
    protected String getUrl() {
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        try {
            return getBaseUrl() + "?shareType=" + mShareType.name() + "&isCapture=" + (mIsFromCapture ? 1 : 0)
                    + getBaseParams(ePlatform.getEnum(ret.platform), ret.open_id);
        } catch (Exception e) {
            Logger.e("YSDK_SHARE", e.toString());
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject rsp) {
        GetSharePicResponse response = new GetSharePicResponse();
        response.parseSuccessResponse(ret, rsp);
        mHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int errorCode, String errorMsg) {
        GetSharePicResponse response = new GetSharePicResponse();
        response.parseFailureResponse(errorCode, errorMsg);
        mHandler.onResponse(response);
    }
}
