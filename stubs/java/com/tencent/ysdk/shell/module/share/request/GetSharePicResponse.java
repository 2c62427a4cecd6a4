/* App-store SDK internal (missing): reply to a share-picture upload: the URL the server keeps the picture under. */
package com.tencent.ysdk.shell.module.share.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class GetSharePicResponse extends HttpResponse {
    public String imgUrl = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseJson(json);
        imgUrl = json.optString("img_url", "");
    }

    @Override
    public String toString() {
        return "GetSharePicResponse{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", imgUrl=" + imgUrl + "}";
    }
}
