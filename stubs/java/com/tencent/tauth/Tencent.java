/*
 * Stand-in for the QQ login SDK (a sign-in service, not rebuilt). login asks the QQ app for
 * authorisation with an activity result (request code 11101, action LOGIN_ACTION); the app answers
 * RESULT_OK with the JSON reply in "key_response" (openid, access_token, expires_in, pay_token,
 * pf, pfkey), RESULT_CANCELED for a cancel, or "key_error_code"/"key_error_msg" for an error. A
 * share goes to the QQ app the same way (request code 10103). With no QQ app the call fails at once
 * (code -6).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static final String LOGIN_ACTION = "com.tencent.tauth.action.LOGIN";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE = 10103;

    private final String mAppId;
    private String mOpenId = "";
    private String mAccessToken = "";
    private long mExpiresAt;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        // Each call makes a new Tencent and ignores context in this stub, so a session set on one
        // instance is not seen by another, unlike the QQ SDK, which keeps one shared instance per
        // app id.
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return mAccessToken.length() > 0 && System.currentTimeMillis() < mExpiresAt;
    }

    public void logout(Context context) {
        mOpenId = "";
        mAccessToken = "";
        mExpiresAt = 0;
    }

    public void setOpenId(String openId) {
        mOpenId = openId == null ? "" : openId;
    }

    /**
     * expiresIn: seconds from now, as text.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken == null ? "" : accessToken;
        try {
            mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            mExpiresAt = 0;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra("client_id", mAppId);
        intent.putExtra("scope", scope);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-6, "QQ not installed", "no app answers " + LOGIN_ACTION));
            return -1;
        }
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /** Hands a share to the QQ app; with no QQ app it fails at once (code -6). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "com.tencent.tauth.action.SHARE_TO_QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "com.tencent.tauth.action.SHARE_TO_QZONE", params, listener);
    }

    private void share(Activity activity, String action, Bundle params, IUiListener listener) {
        Intent intent = new Intent(action);
        intent.putExtra("client_id", mAppId);
        intent.putExtras(params);
        if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-6, "QQ not installed", "no app answers " + action));
            return;
        }
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // requestCode is ignored in this stub, so a result from any request reaches the listener
        // and true is always returned, unlike the QQ SDK, which only handles its own request
        // codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("key_error_code")) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "bad response", String.valueOf(e)));
            }
        }
        return true;
    }
}
