/*
 * Wraps the XG push SDK, whose receiver callbacks this class implements. Static helpers register
 * the device, bind or clear the account, unregister, and capture the notification that opened the
 * current activity. A notification click that arrives as a callback goes to ClickedMsgDispatcher.
 * A click found when an activity starts is parked in DataSourceXGPush.pendingClickResult, which
 * shows it after login. The remaining callbacks only build status text, and the tag callbacks also
 * log it.
 */
package com.tencent.ysdk.module.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.ysdk.framework.AppContext;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.msgbox.impl.DataSourceXGPush;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushModule extends XGPushBaseReceiver {
	public static final String	TAG	= "TPush";

	public XGPushModule() {
	}

	/**
	 * Needs AppContext to know the current activity, which the lifecycle hooks provide. A non-null
	 * result from onActivityStarted is kept for DataSourceXGPush rather than shown at once,
	 * because no user is logged in yet to match against.
	 */
	public static void handleXGIntent() {
		Activity activty = AppContext.getInstance().getCurrentActivity();
		if (activty == null) {
			Logger.e(TAG, "XGPushModule handleXGIntent activity is null 检查YSDK生命周期接入");
			return;
		}
		Logger.d(XGPushModule.TAG, "XGPushModule handleXGIntent" + activty.getLocalClassName());
		XGPushClickedResult click = XGPushManager.onActivityStarted(activty);
		if (click != null) {
			Logger.d(TAG, "XGPushModule openBy XGPush Click");
			DataSourceXGPush.pendingClickResult = click;
			Logger.d(TAG, click.toString());
		}
	}

	public static void bindAccount(String openid) {
		// A null or empty openid is not sent to the SDK; the call only logs and returns.
		if (TextUtils.isEmpty(openid)) {
			Logger.d(XGPushModule.TAG, "New OpenID Err");
			return;
		}
		Logger.d(XGPushModule.TAG, "bindAccount" + openid);
		XGPushManager.bindAccount(AppContext.getInstance().getContext(), openid);
	}

	public static void unBindAccount() {
		Logger.d(XGPushModule.TAG, "unBindAccount");
		// Removes all accounts bound on this device, not just the one set by bindAccount.
		XGPushManager.delAllAccount(AppContext.getInstance().getContext());
	}

	public static void unRegister() {
		Logger.d(XGPushModule.TAG, "unRegister push");

		XGPushManager.unregisterPush(AppContext.getInstance().getContext());
	}

	public static void init(String openid) {
		Logger.d(XGPushModule.TAG, "XGPushModule init start");
		final Context context = AppContext.getInstance().getContext();
		XGPushConfig.enableDebug(context, false);

		// DataSourceXGPush passes null, so it takes this plain registration. The account is
		// attached later through bindAccount after login, not through the openid overload below.
		if (TextUtils.isEmpty(openid)) {
			Logger.d(XGPushModule.TAG, "Reg openID ：" + "empty");
			XGPushManager.registerPush(context, new RegisterCallback());
		} else {
			Logger.d(XGPushModule.TAG, "Reg openID ：" + openid);

			XGPushManager.registerPush(context, openid, new RegisterWithOpenIdCallback());
		}
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode != 0) {
			text = "反注册失败" + errorCode;
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		// Error code 0 means the tag was set; otherwise the text includes the code, and both cases
		// are logged.
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Logger.d(XGPushModule.TAG, text);
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		// Same convention as tag setting: 0 is success, and any other code is logged with the tag
		// name.
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Logger.d(XGPushModule.TAG, text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(customContent);
				// isNull is true both for a missing key and for a JSON null, so getString is
				// reached only when "key" holds a value.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
				}
			} catch (JSONException e) {
				// Custom content that is not valid JSON only prints the stack trace; the message
				// is otherwise ignored.
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only action type 0 is dispatched; type 2 just builds text, and any other type is
		// ignored.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
			ClickedMsgDispatcher.dispatch(context, message);

		} else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Error code 0 means registration succeeded, and only then is the token read from the
		// result.
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败错误码：" + errorCode;
		}
	}

}
