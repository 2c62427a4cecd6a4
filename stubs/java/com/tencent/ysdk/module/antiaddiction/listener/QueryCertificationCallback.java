/*
 * Stand-in for the app-store SDK's certification query callback.
 */
package com.tencent.ysdk.module.antiaddiction.listener;

public interface QueryCertificationCallback {
    void onQueryCertification(int certification);
}
