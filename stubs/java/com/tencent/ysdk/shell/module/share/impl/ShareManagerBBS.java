/*
 * App-store SDK internal (missing): shares a picture to the game community: opens the community's
 * post page in the in-app browser; the page fetches the picture (getSharePicBase64) and reports the
 * result (shareCallBack) through the JS bridge.
 */
package com.tencent.ysdk.shell.module.share.impl;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;

import java.io.File;

public class ShareManagerBBS {
    private static final int BROWSER_TYPE_BBS = 4;
    private final ShareModule.BBSShareCallBack mShareCallBack;
    private File mFile;
    private String mTitle;
    private String mDescription;

    public ShareManagerBBS(ShareModule.BBSShareCallBack shareCallBack) {
        mShareCallBack = shareCallBack;
    }

    public void shareToBBS(File file, String title, String description, String url) {
        mFile = file;
        mTitle = title;
        mDescription = description;
        YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(BROWSER_TYPE_BBS, YSDKSystem.getInstance().getActivity(), -1, -1);
        browser.loadURL(url);
        browser.getJsBridge().regShareManagerBBS(this);
    }

    public File getmFile() {
        return mFile;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public ShareModule.BBSShareCallBack getShareCallBack() {
        return mShareCallBack;
    }
}
