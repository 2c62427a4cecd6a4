/*
 * Stand-in for the pay service's entry (billing service, not rebuilt). Every payment answers unpaid
 * (result code -1) unless a test's own call to setNextResponse hands in the answer for the next payment.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.midas.api.request.APMidasBaseRequest;

public class APMidasPayAPI {
    private static String env = "release";
    private static boolean logEnable;
    private static APMidasBaseRequest initRequest;
    private static APMidasResponse nextResponse;

    public static void setEnv(String e) {
        env = e;
    }

    public static void setLogEnable(boolean enable) {
        // The flag is stored but never read in this stub, so it turns on no pay logging, unlike
        // the pay SDK.
        logEnable = enable;
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        initRequest = request;
    }

    public static String getMidasPluginVersion() {
        return "stand-in";
    }

    /** For tests only: the answer to the next launchPay. */
    public static void setNextResponse(APMidasResponse response) {
        nextResponse = response;
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, final IAPMidasPayCallBack callBack) {
        APMidasResponse r = nextResponse;
        nextResponse = null;
        if (r == null) {
            r = new APMidasResponse();
            r.resultCode = -1;
            r.resultMsg = "pay service not available (" + env + ")";
        }
        final APMidasResponse response = r;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.MidasPayCallBack(response);
            }
        });
    }
}
