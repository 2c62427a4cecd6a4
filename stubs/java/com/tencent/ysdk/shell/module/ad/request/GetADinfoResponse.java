/* App-store SDK internal (missing): the SDK backend's ad info for the game, kept as the server's JSON. */
package com.tencent.ysdk.shell.module.ad.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class GetADinfoResponse extends HttpResponse {
    public String adInfo = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseJson(json);
        adInfo = json.toString();
    }
}
