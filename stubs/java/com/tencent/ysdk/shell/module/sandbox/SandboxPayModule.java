/* App-store SDK internal (missing): pay through the app-store client when running in its sandbox; this build never runs there, so it answers unpaid. */
package com.tencent.ysdk.shell.module.sandbox;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;

public class SandboxPayModule {
    private static final SandboxPayModule INSTANCE = new SandboxPayModule();

    public static SandboxPayModule getInstance() {
        return INSTANCE;
    }

    public void launchRemotePay(APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.resultMsg = "not in the app-store sandbox";
        callBack.MidasPayCallBack(response);
    }
}
