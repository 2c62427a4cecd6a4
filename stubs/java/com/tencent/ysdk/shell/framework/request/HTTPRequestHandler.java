package com.tencent.ysdk.shell.framework.request;

/**
 * Stand-in for the app-store SDK's transport callback that HttpRequest gives YSDKServer.
 */
public interface HTTPRequestHandler {
    void onSuccess(int statusCode, String responseBody);

    void onFailure(int statusCode, String errorMsg);
}
