/*
 * Holds the identity of one user awaiting real-name registration across three steps.
 * showRegisterPage stores the platform, openId, token, nickname and the caller's listener, then
 * opens the registration screen. registerRealName adds the stored identity to the form, sends it,
 * and hands the server reply to its own listener argument on the UI thread. notifyRegisterRealName
 * delivers a final result to the stored listener once. Only one pending user is held, so a second
 * showRegisterPage replaces the first user's data and listener.
 */
package com.tencent.ysdk.shell.module.realName;

import android.content.Context;
import android.content.Intent;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequest;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameResponse;

/**
 * The app-store SDK's real-name facade: keeps the user waiting for registration,
 * opens RegisterRealNameActivity, sends the form to the server and hands the end result to the
 * login module that asked.
 */
public class RealNameApi {
    private static final RealNameApi instance = new RealNameApi();
    /**
     * These defaults mean nothing is pending: the platform is None and the strings are empty until
     * showRegisterPage runs.
     */
    private ePlatform mPlatform = ePlatform.None;
    private String mOpenId = "";
    private String mAccessToken = "";
    private String mNickname = "";
    private RealNameInnerListener mListener;

    public static RealNameApi getInstance() {
        return instance;
    }

    public void showRegisterPage(ePlatform platform, String openId, String accessToken, String nickname, RealNameInnerListener listener) {
        mPlatform = platform;
        mOpenId = openId;
        mAccessToken = accessToken;
        mNickname = nickname;
        mListener = listener;
        // Prefers the current activity and falls back to the application context when no activity
        // is tracked.
        Context context = YSDKSystem.getInstance().getActivity();
        if (context == null) {
            context = YSDKSystem.getInstance().getApplicationContext();
        }
        Intent intent = new Intent(context, RegisterRealNameActivity.class);
        // NEW_TASK is required when starting an activity from the application context, so it is
        // added in both cases.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void registerRealName(RegisterRealNameRequestPara para, final RealNameInnerListener listener) {
        // Overwrites the form's token, platform and openId with the stored ones, so this must
        // follow showRegisterPage to carry the right identity.
        para.access_token = mAccessToken;
        para.platform = mPlatform;
        para.open_id = mOpenId;
        YSDKServer.getInstance().doRequest(new RegisterRealNameRequest(para, new HttpResponseHandler<RegisterRealNameResponse>() {
            @Override
            public void onResponse(final RegisterRealNameResponse response) {
                // Copies only ret, flag and msg from the response into a plain BaseRet.
                final BaseRet ret = new BaseRet();
                ret.ret = response.ret;
                ret.flag = response.flag;
                ret.msg = response.msg;
                // The listener is always called on the UI thread, whatever thread delivered the
                // response.
                YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnRegisterRealNameNotify(ret);
                    }
                });
            }
        }));
    }

    public void notifyRegisterRealName(BaseRet ret) {
        // The listener is read and cleared before it is called. A second notify, or one made
        // inside the callback, therefore finds null and does nothing.
        RealNameInnerListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.OnRegisterRealNameNotify(ret);
        }
    }

    /**
     * Returns the values saved by the latest showRegisterPage, or the defaults before any.
     */
    public ePlatform getUserLoginPltform() {
        return mPlatform;
    }

    public String getUserNickname() {
        return mNickname;
    }
}
