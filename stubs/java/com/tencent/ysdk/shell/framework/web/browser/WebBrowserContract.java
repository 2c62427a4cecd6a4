/* App-store SDK internal (missing): the in-app browser's view/presenter contract, as WebBrowserView and WebBrowserPresenter use it. */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public interface WebBrowserContract {
    interface View {
        void setPresenter(Presenter presenter);

        void initView();

        void buildWindow();

        void setSize(float webWidthPercentage, float webHeightPercentage);

        WebView getWebView();

        void showErrorPage(boolean show);

        void setFailingUrl(WebView view, String failingUrl);

        void closeH5(int type);

        void pageLoadStart(String url);

        void pageLoadFinish(long costTime);

        void setExtraData(HashMap<String, String> hashMap);

        android.view.View getView();

        Context getContext();
    }

    interface Presenter {
        void start();

        int getWebViewType();

        void initWebViewSettings();

        void initJSBridge();

        void loadURL(String url);

        void loadURL(String url, HashMap<String, String> headers);

        void loadURL(String url, HashMap<String, String> headers, HashMap<String, String> openParams);

        void removeCookie(Context context);

        void regOnBrowserStateChangeListener(YSDKWebBrowser.OnBrowserStateChangeListener listener);

        void onBrowserClose();

        void onResume();

        void onPause();
    }
}
