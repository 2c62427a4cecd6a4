package com.tencent.ysdk.shell.framework.web.browser;

import java.util.HashMap;

/**
 * Stand-in for the app-store SDK's in-app browser window.
 */
public interface YSDKWebBrowser {
    interface OnBrowserStateChangeListener {
        void onPageStart();

        void onPageFinish();

        void onClose();
    }

    void loadURL(String url, HashMap<String, String> headers, HashMap<String, String> extraData);

    void regOnBrowserStateChangeListener(OnBrowserStateChangeListener listener);
}
