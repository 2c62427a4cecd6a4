/*
 * Stand-in for the app-store SDK's WeChat QR-code login screen, used when WeChat is not
 * installed: the layout com_tencent_ysdk_qr, driven by QRCodePresenter (QR code from the SDK
 * backend, then WeChat's auth code once the code is confirmed). Closing the screen before that
 * counts as a cancelled login.
 */
package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.user.impl.wx.qrcode.QRCodePresenter;

public class QRActivity extends Activity {
    private QRCodePresenter presenter;

    public static void enterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout("com_tencent_ysdk_qr"));
        presenter = new QRCodePresenter(this);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
    }
}
