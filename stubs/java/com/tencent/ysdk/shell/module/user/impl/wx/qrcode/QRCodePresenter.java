/*
 * Stand-in for the app-store SDK's WeChat QR login presenter (missing from the tree). It asks the
 * SDK backend for the scan-for-login code, shows its QR image in QRCodeView and asks again until
 * the code is scanned and confirmed; WeChat's auth code then goes to the SDK as WeChat's login
 * answer (the "wx_*" extras), and the login goes on in WXUserModule. A failed request is a failed
 * login; leaving the screen before the code is confirmed is a cancelled one.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserModule;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForLoginCodeRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForloginResponse;

import java.util.UUID;

public class QRCodePresenter implements HttpResponseHandler<WXUserScanForloginResponse> {
    private static final long POLL_INTERVAL_MS = 1000;
    private static final String SCOPE = "snsapi_userinfo";

    private final Activity activity;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final String noncestr = UUID.randomUUID().toString().replace("-", "");
    private final Runnable poll = this::requestCode;
    private QRCodeView qrCodeView;
    private boolean answered;

    public QRCodePresenter(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void start() {
        qrCodeView = new QRCodeView(this);
        qrCodeView.showLoading();
        requestCode();
    }

    /** The screen closes: without a confirmed code the login is cancelled. */
    public void stop() {
        uiHandler.removeCallbacks(poll);
        if (!answered) {
            answer(-2, "user cancel", null);
        }
    }

    private void requestCode() {
        String appId = YSDKSystem.getInstance().getWXAppId();
        YSDKServer.getInstance().doRequest(new WXUserScanForLoginCodeRequest(appId, appId, SCOPE, noncestr,
                String.valueOf(System.currentTimeMillis() / 1000), this));
    }

    @Override
    public void onResponse(final WXUserScanForloginResponse response) {
        uiHandler.post(() -> show(response));
    }

    private void show(WXUserScanForloginResponse response) {
        if (answered) {
            return;
        }
        if (response.ret != 0) {
            answer(-1, response.msg, null);
            activity.finish();
            return;
        }
        qrCodeView.hideLoading();
        qrCodeView.showQRCode(response.qrCode);
        if (response.scanned) {
            qrCodeView.showScanedInfo();
        }
        if (!YSDKTextUtils.ckIsEmpty(response.code)) {
            answer(0, "", response.code);
            activity.finish();
        } else {
            uiHandler.postDelayed(poll, POLL_INTERVAL_MS);
        }
    }

    private void answer(int errCode, String errStr, String code) {
        answered = true;
        Intent reply = new Intent();
        reply.putExtra("wx_callback", "onResp");
        reply.putExtra("wx_transaction", WXUserModule.WX_LOGIN_TRANSACTION);
        reply.putExtra("wx_errCode", errCode);
        reply.putExtra("wx_errStr", errStr);
        reply.putExtra("wx_code", code);
        YSDKSystem.getInstance().handleIntent(reply);
    }
}
