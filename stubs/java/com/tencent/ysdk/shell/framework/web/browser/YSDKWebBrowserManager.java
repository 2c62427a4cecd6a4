package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.HashMap;

/**
 * Stand-in for the app-store SDK's browser windows while its own browser view is not joined to
 * this build: a page opens in a plain WebView dialog over the current activity of the given size,
 * and closing the dialog tells the listener.
 */
public class YSDKWebBrowserManager {
    public static YSDKWebBrowser getInstance(int browserId, Context context, final int width, final int height) {
        return new YSDKWebBrowser() {
            private OnBrowserStateChangeListener mListener;

            @Override
            public void loadURL(String url, HashMap<String, String> headers, HashMap<String, String> extraData) {
                Activity activity = YSDKSystem.getInstance().getActivity();
                WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String loaded) {
                        if (mListener != null) {
                            mListener.onPageFinish();
                        }
                    }
                });
                webView.loadUrl(url, headers);
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(webView);
                dialog.setOnDismissListener(d -> {
                    if (mListener != null) {
                        mListener.onClose();
                    }
                });
                dialog.show();
                if (width > 0 && height > 0) {
                    dialog.getWindow().setLayout(width, height);
                }
            }

            @Override
            public void regOnBrowserStateChangeListener(OnBrowserStateChangeListener listener) {
                mListener = listener;
            }
        };
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void initPreLoadSW() {
    }
}
