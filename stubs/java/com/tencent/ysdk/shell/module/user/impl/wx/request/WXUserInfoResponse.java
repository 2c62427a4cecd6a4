/*
 * Stand-in for the app-store SDK's WeChat profile reply.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;

public class WXUserInfoResponse extends HttpResponse {
    public UserInnerPersonInfo userInfo;

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        userInfo = WXUserInfoRequest.parsePerson(json);
    }
}
