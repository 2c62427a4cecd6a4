/*
 * Stand-in for the app-store SDK's QQ profile reply.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;

public class QQQueryUserInfoResponse extends HttpResponse {
    public UserInnerPersonInfo info;

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        info = QQQureyUserInfoRequest.parsePerson(json);
    }
}
