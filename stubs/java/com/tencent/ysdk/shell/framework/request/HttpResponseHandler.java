package com.tencent.ysdk.shell.framework.request;

/**
 * Stand-in for the app-store SDK's reply callback.
 */
public interface HttpResponseHandler<T> {
    void onResponse(T response);
}
