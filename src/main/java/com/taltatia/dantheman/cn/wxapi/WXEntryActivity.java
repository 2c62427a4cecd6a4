/*
 * Receives the WeChat SDK's callback intent, lets the API object dispatch it to this handler, and
 * forwards the response fields to YSDKSystem as extras on a new intent. The activity has no UI and
 * finishes right after handling.
 */
package com.taltatia.dantheman.cn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * WeChat answers the game here (the WeChat SDK opens <package>.wxapi.WXEntryActivity). The answer
 * is handed to the app-store SDK as the "wx_*" extras its WeChat login and share read.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, YSDKSystem.getInstance().getWXAppId()).handleIntent(getIntent(), this);
		finish();
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are passed on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent();
		intent.putExtra("wx_callback", "onResp");
		intent.putExtra("wx_transaction", resp.transaction);
		intent.putExtra("wx_errCode", resp.errCode);
		// The same errCode goes under two keys, so both the login and the share reader find it.
		intent.putExtra("wx_share_err_code", resp.errCode);
		intent.putExtra("wx_errStr", resp.errStr);
		intent.putExtra("wx_openId", resp.openId);
		// Only a login reply carries an authorization code; other replies are forwarded without
		// wx_code.
		if (resp instanceof SendAuth.Resp)
			intent.putExtra("wx_code", ((SendAuth.Resp)resp).code);
		YSDKSystem.getInstance().handleIntent(intent);
	}
}
