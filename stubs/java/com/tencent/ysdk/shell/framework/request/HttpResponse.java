/*
 * Stand-in for the app-store SDK's reply base: ret/flag/msg from the server JSON; a transport
 * failure gives ret 1 with the error code as flag.
 */
package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class HttpResponse {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";

    public void parseSuccessResponse(int ret, SafeJSONObject json) {
        this.ret = ret;
        parseJson(json);
    }

    public void parseFailureResponse(int errorCode, String errorMsg) {
        ret = 1;
        flag = errorCode;
        msg = errorMsg;
    }

    protected void parseBaseJson(SafeJSONObject json) {
        ret = json.optInt("ret", ret);
        flag = json.optInt("flag", json.optInt("errcode", 0));
        msg = json.optString("msg", "");
    }

    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
    }
}
