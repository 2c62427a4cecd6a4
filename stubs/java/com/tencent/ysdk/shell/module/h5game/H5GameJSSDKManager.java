/*
 * Stand-in for the SDK's H5-game module (login and pay for games inside a web page; a sign-in and
 * billing service, not rebuilt): every request is answered as failed (-1).
 */
package com.tencent.ysdk.shell.module.h5game;

import android.net.Uri;

import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridge;

public class H5GameJSSDKManager {
    private static final H5GameJSSDKManager INSTANCE = new H5GameJSSDKManager();

    public static H5GameJSSDKManager getInstance() {
        return INSTANCE;
    }

    private void refuse(JsBridge bridge, int seqid, String method, String function) {
        bridge.responseFail(function, seqid, method, -1);
    }

    public void requestAutoLogin(JsBridge bridge, Uri uri, int seqid, String method, String function) {
        refuse(bridge, seqid, method, function);
    }

    public void requestUserInfo(JsBridge bridge, Uri uri, int seqid, String method, String function) {
        refuse(bridge, seqid, method, function);
    }

    public void requestQQLogin(JsBridge bridge, Uri uri, int seqid, String method, String function) {
        refuse(bridge, seqid, method, function);
    }

    public void requestWXLogin(JsBridge bridge, Uri uri, int seqid, String method, String function) {
        refuse(bridge, seqid, method, function);
    }

    public void requestLogout(JsBridge bridge, Uri uri, int seqid, String method, String function) {
        refuse(bridge, seqid, method, function);
    }

    public void requestCharge(JsBridge bridge, Uri uri, int seqid, String method, String function) {
        refuse(bridge, seqid, method, function);
    }

    public void requestBuyItem(JsBridge bridge, Uri uri, int seqid, String method, String function) {
        refuse(bridge, seqid, method, function);
    }

    public void requestBuyItemURL(JsBridge bridge, Uri uri, int seqid, String method, String function) {
        refuse(bridge, seqid, method, function);
    }
}
