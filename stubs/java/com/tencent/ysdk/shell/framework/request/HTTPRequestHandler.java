/*
 * Stand-in for the app-store SDK's transport callback that HttpRequest gives YSDKServer.
 */
package com.tencent.ysdk.shell.framework.request;

public abstract class HTTPRequestHandler {
    public abstract void onSuccess(int statusCode, String responseBody);

    public abstract void onFailure(int statusCode, String errorMsg);
}
