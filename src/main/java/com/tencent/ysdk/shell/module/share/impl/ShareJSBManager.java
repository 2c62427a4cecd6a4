/*
 * Connects share requests made through a web page's JsBridge to ShareApiImpl and sends the share
 * result back to the page. Each shareURLTo* call reads the payload from the URI's query parameters
 * and stores the reply target (function, seqid, method, bridge) in fields. It then registers its
 * callback and calls the matching ShareApiImpl method. When a result arrives,
 * shareCallBackToJSBridge turns ShareRet into JSON, responds through the stored bridge and clears
 * the target. Only one pending reply target is held at a time, so a newer request replaces the
 * target of an older one. The whole feature depends on the YSDK_H5SHARE_SWITCH config switch,
 * which is read once when the singleton is created.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridge;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJSBManager {

    private static final String TAG = "ShareJSBManager";
    private static ShareJSBManager instance;
    private ShareApiImpl shareApiImpl;
    /**
     * Set only in the constructor. When it is false, shareApiImpl and the callback stay null, so
     * the share methods parse nothing and dispatch nothing.
     */
    public boolean isConfigEnable = false;
    private String shareFunction;
    private int shareSeqid;
    private String shareMethod;
    private JsBridge jsBridge;
    private ShareJSBManagerShareCallBackImpl shareJSBManagerShareCallBack;


    private ShareJSBManager() {
        isConfigEnable = Config.isSwitchEnabled("YSDK_H5SHARE_SWITCH", true);
        if (isConfigEnable) {
            Logger.w(TAG, "ShareJSBManager is enable");
            shareApiImpl = ShareApiImpl.getInstance();
            shareJSBManagerShareCallBack = new ShareJSBManagerShareCallBackImpl();
        } else {
            Logger.w(TAG, "ShareJSBManager is closed");
        }
    }

    public static synchronized ShareJSBManager getInstance() {
        if (instance == null) {
            instance = new ShareJSBManager();
        }
        return instance;
    }

    /**
     * Returns the switch value and logs an error each time a request arrives while the feature is
     * disabled.
     */
    private boolean isConfigEnable() {
        if (!isConfigEnable) {
            Logger.e("ShareJSBManager is closed ,set Config Enable first.");
        }
        return isConfigEnable;
    }

    /**
     * Share payload taken from the request URI. Each request overwrites these fields, and a query
     * parameter that is absent leaves null.
     */
    private String thumbURL;
    private String pageURL;
    private String title;
    private String description;
    private String extInfo;

    /**
     * Synchronized on the singleton, so the parsing and the dispatch of one request do not
     * interleave with another request or with a result callback.
     */
    public synchronized void shareURLToQQFriend(JsBridge jsBridge, Uri url, int seqid, String method, String function) {

        initShareFunctionParames(function, method, seqid, url, jsBridge);

        if (shareApiImpl != null) {
            shareApiImpl.shareURLToQQFriend(thumbURL, pageURL, title, description, extInfo);
        }
    }

    public synchronized void shareURLToQZone(JsBridge jsBridge, Uri url, int seqid, String method, String function) {

        initShareFunctionParames(function, method, seqid, url, jsBridge);
        if (shareApiImpl != null) {
            shareApiImpl.shareURLToQZone(thumbURL, pageURL, title, description, extInfo);
        }
    }


    public synchronized void shareURLToWXFriend(JsBridge jsBridge, Uri url, int seqid, String method, String function) {
        initShareFunctionParames(function, method, seqid, url, jsBridge);

        if (shareApiImpl != null) {
            shareApiImpl.shareURLToWXFriend(thumbURL, pageURL, title, description, extInfo);
        }
    }

    public synchronized void shareURLToWXTimeline(JsBridge jsBridge, Uri url, int seqid, String method, String function) {


        initShareFunctionParames(function, method, seqid, url, jsBridge);
        if (shareApiImpl != null) {
            shareApiImpl.shareURLToWXTimeline(thumbURL, pageURL, title, description, extInfo);
        }
    }

    /**
     * Returns early when the feature is disabled, leaving the previous reply target and payload
     * untouched. Otherwise it registers the callback again on every request.
     */
    private void initShareFunctionParames(String shareFunction, String shareMethod, int shareSeqid, Uri url, JsBridge jsBridge) {
        if (!isConfigEnable()) {
            return;
        }

        this.shareFunction = shareFunction;
        this.shareSeqid = shareSeqid;
        this.shareMethod = shareMethod;
        this.jsBridge = jsBridge;

        // getQueryParameter returns decoded values. For example, title=a%20b gives the title "a
        // b".
        thumbURL = url.getQueryParameter("thumbURL");
        pageURL = url.getQueryParameter("pageURL");
        title = url.getQueryParameter("title");
        description = url.getQueryParameter("description");
        extInfo = url.getQueryParameter("extInfo");

        shareApiImpl.regShareCallBack(shareJSBManagerShareCallBack);
    }


    /**
     * Does nothing when no reply target is pending, for instance when a second result arrives
     * after the first one has already cleared the fields.
     */
    private synchronized void shareCallBackToJSBridge(ShareRet ret) {
        if (jsBridge == null || TextUtils.isEmpty(shareFunction) || TextUtils.isEmpty(shareMethod)) {
            return;
        }

        JSONObject callBack = new JSONObject();

        // If put throws JSONException, the exception is printed and the partly filled object is
        // still sent to the page.
        try {
            callBack.put("shareType", ret.shareType.name());
            callBack.put("isFromCap",ret.isFromCap);
            callBack.put("retCode", ret.retCode);
            callBack.put("extInfo", ret.extInfo);
            callBack.put("retMsg", ret.retMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsBridge.response(shareFunction, shareSeqid, shareMethod, callBack.toString());

        // Clearing the target after responding means any later result for the same request is
        // ignored by the check at the top of this method.
        shareFunction = null;
        shareSeqid = 0;
        shareMethod = null;
    }



    /**
     * Success, error and cancel all take the same path; the page can tell them apart by retCode
     * and retMsg in the JSON it receives.
     */
    private class ShareJSBManagerShareCallBackImpl implements ShareCallBack {

        @Override
        public void onSuccess(ShareRet ret) {
            shareCallBackToJSBridge(ret);
        }

        @Override
        public void onError(ShareRet ret) {
            shareCallBackToJSBridge(ret);
        }

        @Override
        public void onCancel(ShareRet ret) {
            shareCallBackToJSBridge(ret);
        }
    }
}
