/*
 * Stand-in for the app-store SDK's certification answer: {"certification": n}, -1 when unknown.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class QueryCertificationResponse extends HttpResponse {
    private int mCertification = -1;

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        mCertification = json.optInt("certification", -1);
    }

    public int getCertificationRect() {
        return mCertification;
    }
}
