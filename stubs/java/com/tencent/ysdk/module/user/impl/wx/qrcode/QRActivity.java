package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserModule;

/**
 * Stand-in for the app-store SDK's WeChat QR-code login screen, used when WeChat is not
 * installed. There is no QR login service here: the screen says so, and leaving it hands the SDK
 * a cancelled WeChat login (errCode -2), as closing the real screen would.
 */
public class QRActivity extends Activity {
    public static void enterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("请安装微信后重试");
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        Intent reply = new Intent();
        reply.putExtra("wx_callback", "onResp");
        reply.putExtra("wx_transaction", WXUserModule.WX_LOGIN_TRANSACTION);
        reply.putExtra("wx_errCode", -2);
        reply.putExtra("wx_errStr", "user cancel");
        YSDKSystem.getInstance().handleIntent(reply);
        super.onDestroy();
    }
}
