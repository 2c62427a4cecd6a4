/*
 * Stand-in for the app-store SDK's reply callback.
 */
package com.tencent.ysdk.shell.framework.request;

public interface HttpResponseHandler<T> {
    void onResponse(T response);
}
