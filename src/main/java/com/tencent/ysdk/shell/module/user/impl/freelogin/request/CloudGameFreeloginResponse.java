/*
 * Parses a JSON reply holding an outer code and message plus a nested "data" object with its own
 * ret and errmsg, storing both levels for callers and rendering them in toString for logs.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameFreeloginResponse extends HttpResponse {
    public int dataRet;
    public String dataErrMsg;
    public static final String HTTP_RESP_PARAM_RET = "code";
    public static final String HTTP_RESP_PARAM_DATA = "data";
    public static final String HTTP_RESP_PARAM_SUBCODE = "subcode";
    public static final String HTTP_RESP_PARAM_ERR_MSG = "errmsg";
    public static final String HTTP_RESP_PARAM_BODY_CODE = "ret";
    public static final String HTTP_RESP_PARAM_BODY_ERR_MSG = "errmsg";
    public JSONObject mDataJson;

    @Override
    public void parseJson(SafeJSONObject json) {
        // A null reply is logged as an empty string and leaves every field at its default.
        Logger.d("YSDK_FREE_LOGIN",
                "parseJson:" + ((json != null) ? json.toString() : ""));
        if (json != null) {
            try {
                // getInt and getJSONObject throw when a key is missing, and fields assigned before
                // the throw keep their values. For example, a reply with "code" but no "data" sets
                // ret and msg, while mDataJson, dataRet and dataErrMsg stay null, 0 and null.
                this.ret = json.getInt(HTTP_RESP_PARAM_RET);
                // optString yields an empty string instead of throwing, so a missing outer errmsg
                // never aborts parsing.
                this.msg = json.optString(HTTP_RESP_PARAM_ERR_MSG);
                this.mDataJson = json.getJSONObject(HTTP_RESP_PARAM_DATA);
                this.dataRet = mDataJson.getInt(HTTP_RESP_PARAM_BODY_CODE);
                // Both error-message constants hold "errmsg", so this reads the same key as the
                // body constant would.
                this.dataErrMsg = mDataJson.getString(HTTP_RESP_PARAM_ERR_MSG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "CloudGameFreeloginResponse{" +
                "dataRet=" + dataRet +
                ", dataErrMsg='" + dataErrMsg + '\'' +
                ", mDataJson=" + mDataJson +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                '}';
    }
}
