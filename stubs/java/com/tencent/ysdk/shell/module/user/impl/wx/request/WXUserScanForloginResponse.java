/*
 * Stand-in for the app-store SDK's reply to the WeChat scan-for-login request: the QR image (a
 * base64 PNG), whether it has been scanned, and once the player confirmed, WeChat's auth code.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import android.util.Base64;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class WXUserScanForloginResponse extends HttpResponse {
    public byte[] qrCode;
    public boolean scanned;
    public String code = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        qrCode = Base64.decode(json.optString("qrcode", ""), Base64.DEFAULT);
        scanned = json.optInt("scanned", 0) == 1;
        code = json.optString("code", "");
    }
}
