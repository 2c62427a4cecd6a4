/*
 * Turns push-notification clicks into message-box messages, passing the payload's "extra_msg" text
 * to the MsgListener when the payload is meant for the current user. Clicks arrive in one of two
 * ways: as a local broadcast handled by onReceive, or parked by XGPushModule.handleXGIntent in the
 * shared static pendingClickResult. The constructor registers the receiver, starts push
 * registration without an account and subscribes to login results. A successful login stores
 * openId, binds the push account and then shows any parked click.
 */
package com.tencent.ysdk.module.msgbox.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.ysdk.framework.AppContext;
import com.tencent.ysdk.framework.hotfix.impl.Fix;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.push.XGPushModule;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;

public class DataSourceXGPush extends BroadcastReceiver implements UserLoginListener {
	/**
	 * Written by XGPushModule.handleXGIntent and read only after a login, so the openid check in
	 * showXGMsg has a user to compare against.
	 */
	public static XGPushClickedResult pendingClickResult = null;
	private MsgListener		   msgListener		  = null;
	/**
	 * Stays null until a login succeeds, so any earlier payload naming a real openid is dropped.
	 */
	private String			   openId			  = null;

	public DataSourceXGPush(MsgListener msgListener) {
		this.msgListener = msgListener;
		registerLocalReceiver();
		XGPushModule.init(null);
		UserApi.setUserInnerLoginListener(this);
		
		// 在此引用Fix类，确保其被打进安装包Dex
		Class<Fix> fixClass = Fix.class;
	}

	private void checkClickResultAndShow() {
		Logger.d(XGPushModule.TAG, "Check Click Result And Show");

		if (pendingClickResult != null) {

			showXGMsg(pendingClickResult);
			// Cleared after use so a later login does not show the same click a second time.
			pendingClickResult = null;
			Logger.d(XGPushModule.TAG, "Find ClickResult And Show");
		} else {
			Logger.d(XGPushModule.TAG, "Not Find ClickResult");
		}

	}

	protected void registerLocalReceiver() {
		Logger.d(XGPushModule.TAG, "registerInnerXGBroadcast");

		IntentFilter intentFilter = new IntentFilter("com.tencent.ysdk.Push_LOCAL_BROADCAST_NEW_MSG");
		LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).registerReceiver(this, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(XGPushModule.TAG, "On Receive :" + intent.getAction());

		XGPushClickedResult click = (XGPushClickedResult) intent.getSerializableExtra("Push_LOCAL_BROADCAST_NEW_MSG");
		showXGMsg(click);
	}

	public void showXGMsg(XGPushClickedResult clickResult) {
		Logger.d(XGPushModule.TAG, "showXGMsg");

		String custom_string = clickResult.getCustomContent();
		JSONObject jo;
		try {
			jo = new JSONObject(custom_string);
			String openid = jo.getString("openid");

			// An empty openid or the literal "null" means the message is for any user. Any other
			// value must equal the logged-in openId: a payload for "A" while logged in as "B"
			// returns here without showing.
			if (!TextUtils.isEmpty(openid) && !"null".equals(openid)) {
				if (!openid.equals(openId)) {
					Logger.d(XGPushModule.TAG, "Nothing to showXGMsg");
					return;
				}
			}

			String xgMsgContent = jo.getString("extra_msg");

			msgListener.showMsg(xgMsgContent);
		} catch (Exception ex) {
			Logger.e(XGPushModule.TAG, "showXGMsg Err");
		}

	}

	@Override
	public void onLoginResult(UserLoginRet ret) {
		if (ret != null) {
			// Success needs both ret and flag to be 0, and only login types 0 and 1 bind the
			// account and flush the parked click.
			if (ret.ret == 0 && ret.flag == 0) {
				if (ret.getLoginType() == 0 || 1 == ret.getLoginType()) {
					openId = ret.open_id;
					XGPushModule.bindAccount(ret.open_id);
					checkClickResultAndShow();
				}
			} else {
				// On a failed result with login type 3, every bound push account is removed.
				if (3 == ret.getLoginType()) {
					XGPushModule.unBindAccount();
				} else {
					Logger.e("YSDK MSGBOX", "MsgBox login Fail");
				}
			}
		}
	}
}
