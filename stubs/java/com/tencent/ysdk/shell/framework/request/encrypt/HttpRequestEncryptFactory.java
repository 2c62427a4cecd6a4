/*
 * Stand-in for the app-store SDK's parameter encryption: the "default" kind here is URL-safe
 * Base64 of the joined parameters, which the backend stand-in reads back.
 */
package com.tencent.ysdk.shell.framework.request.encrypt;

import android.util.Base64;

public class HttpRequestEncryptFactory {
    public interface HttpRequestEncrypt {
        String encrypt(String timestamp, String params);
    }

    private static final HttpRequestEncrypt DEFAULT = new HttpRequestEncrypt() {
        @Override
        public String encrypt(String timestamp, String params) {
            return Base64.encodeToString(params.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        }
    };

    public static HttpRequestEncrypt getHttpRequestEncrypt() {
        return DEFAULT;
    }
}
