/*
 * Builds a Bundle for a QQ friend share or a QZone share and posts the Tencent SDK call to the UI
 * thread. The call uses the current activity and reports the outcome to the callback given at
 * construction. The Bundle is kept in the shared params field and read later inside the Runnable,
 * so a second call made before the first Runnable runs changes the bundle the first Runnable
 * sends.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.util.ArrayList;

public class ShareManagerQQ {
    private static final String LOG_TAG = "YSDK_SHARE_QQ";
    private Tencent mTencent;
    private Bundle params;
    /**
     * Receives the outcome of every shareToQQ and shareToQzone call that this instance makes.
     */
    private ShareModule.QQShareCallBack mQQShareCallBack;

    public ShareManagerQQ(Tencent tencent, ShareModule.QQShareCallBack callBack) {
        mTencent = tencent;
        mQQShareCallBack = callBack;
    }

    /**
     * Uses imagePath as both imageUrl and targetUrl, so the shared link points at the image
     * itself. All four methods put the same req_type value.
     */
    public void shareToFriend(String imagePath, String title, String description) {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("imageUrl", imagePath);
        params.putString("targetUrl", imagePath);
        params.putString("appName", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        // The activity is looked up when the Runnable runs on the UI thread, not when this method
        // is called.
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(YSDKSystem.getInstance().getActivity(), params, mQQShareCallBack);
            }
        });
    }

    /**
     * Same as shareToFriend, except that the image and the link target come from separate
     * arguments.
     */
    public void shareURLToFriend(String image, String url, String title, String description) {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("imageUrl", image);
        params.putString("targetUrl", url);
        params.putString("appName", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(YSDKSystem.getInstance().getActivity(), params, mQQShareCallBack);
            }
        });
    }

    /**
     * QZone takes imageUrl as a string list, so qZoneUrl goes in a one-entry list and is also used
     * as targetUrl. No appName is put here, unlike the friend shares.
     */
    public void shareToQZone(String qZoneUrl, String title, String description) {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", qZoneUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(qZoneUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(YSDKSystem.getInstance().getActivity(), params, mQQShareCallBack);
            }
        });

    }


    /**
     * Same as shareToQZone, except that the thumbnail image and the link target come from separate
     * arguments.
     */
    public void shareURLToQZone(String image, String url, String title, String description) {
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(image);
        params.putStringArrayList("imageUrl", imageUrls);
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(YSDKSystem.getInstance().getActivity(), params, mQQShareCallBack);
            }
        });

    }



}
