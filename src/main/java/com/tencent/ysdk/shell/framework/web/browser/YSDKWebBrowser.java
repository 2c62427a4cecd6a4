/*
 * App-store SDK (missing from the tree, written here): one in-app browser window, a WebBrowserView driven by its
 * WebBrowserPresenter, as IntentRouter, the JS bridge and the floating icon use it.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;

import com.tencent.ysdk.shell.framework.web.jsbridge.YYBJsBridgeProxy;

import java.util.HashMap;

/**
 * Pairs one view with one presenter built for it. Page loading, listeners and the JS bridge go to
 * the presenter, while scene, size, visibility, the error page and the close button go to the
 * view.
 */
public class YSDKWebBrowser {
    public static final String TAG = "YSDK_WEB_BROWSER";

    /**
     * Handed only to the view, and never read in this class.
     */
    public enum BrowserScene {
        DEFAULT, FLOAT_MENU
    }

    /**
     * Registered on the presenter, which alone decides when these callbacks fire.
     */
    public interface OnBrowserStateChangeListener {
        void onPageStart();

        void onPageFinish();

        void onClose();
    }

    private final WebBrowserView mView;
    private final WebBrowserPresenter mPresenter;

    /**
     * Package-private, so instances come from YSDKWebBrowserManager, which keeps one per type. The
     * type goes to the presenter and the two size percentages go to the view.
     */
    YSDKWebBrowser(int type, Context context, float widthPercentage, float heightPercentage) {
        mView = new WebBrowserView(context, widthPercentage, heightPercentage);
        mPresenter = new WebBrowserPresenter(mView, type);
    }

    public void loadURL(String url) {
        mPresenter.loadURL(url);
    }

    public void loadURL(String url, HashMap<String, String> headers, HashMap<String, String> extraData) {
        mPresenter.loadURL(url, headers, extraData);
    }

    public void regOnBrowserStateChangeListener(OnBrowserStateChangeListener listener) {
        mPresenter.regOnBrowserStateChangeListener(listener);
    }

    public void setScene(BrowserScene scene) {
        mView.setScene(scene);
    }

    public void setVisibility(int visibility) {
        mView.setVisibility(visibility);
    }

    public void showErrorPage(boolean show) {
        mView.showErrorPage(show);
    }

    public void hideCloseButton() {
        mView.hideCloseButton();
    }

    /**
     * Closes through the view's closeH5 with the fixed code 4, whatever the caller.
     */
    public void closeFromOuter() {
        mView.closeH5(4);
    }

    public YYBJsBridgeProxy getJsBridge() {
        return mPresenter.getJsBridge();
    }

    /**
     * Called by YSDKWebBrowserManager.onPause and onResume, which walk every stored browser.
     */
    void onResume() {
        mPresenter.onResume();
    }

    void onPause() {
        mPresenter.onPause();
    }

    /**
     * Lets the manager resize the view of a browser it already holds.
     */
    WebBrowserView getView() {
        return mView;
    }
}
