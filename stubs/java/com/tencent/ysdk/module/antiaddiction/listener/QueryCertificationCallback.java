package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Stand-in for the app-store SDK's certification query callback.
 */
public interface QueryCertificationCallback {
    void onQueryCertification(int certification);
}
