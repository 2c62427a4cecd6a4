/* App-store SDK internal (missing): the sandbox's pay offer id and key. */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class GetMidasOfferIdResponse extends HttpResponse {
    public String mOfferId = "";
    public String mMidasKey = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseJson(json);
        mOfferId = json.optString("offerid", "");
        mMidasKey = json.optString("midaskey", "");
    }
}
