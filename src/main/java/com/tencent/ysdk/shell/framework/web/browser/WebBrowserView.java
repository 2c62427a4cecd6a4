/*
 * Shows an H5 page inside a translucent window that is added straight to the WindowManager, with
 * the page container sized as a percentage of the screen or full screen. The constructor inflates
 * the layout and computes pixel sizes, setPresenter starts the presenter, and buildWindow then
 * adds or updates the window, so the presenter must be set before buildWindow runs. Page start and
 * finish callbacks report statistics, and the finish time is kept for a dwell-time report. The
 * close button, a tap outside the container and the back key all end in closeH5, which reports the
 * close, tears down the web view and removes the window.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 打开H5页面的容器，一个透明背景的窗口
 * 可以按百分比定义大小，显示container(H5内容页)
 */
final class WebBrowserView extends RelativeLayout implements WebBrowserContract.View, View.OnClickListener {

    /**
     * Sentinel percentage: passing it as either the width or the height percentage to setSize
     * makes the container fill the screen.
     */
    protected static final int FULL_SCREEN_WEBVIEW_SIZE = -1;

    // framework values
    private static final String UI_ID_WEBVIEW = "com_tencent_ysdk_icon_webView";
    private static final String UI_ID_H5_CLOSE = "com_tencent_ysdk_icon_h5_xx";
    private static final String UI_ID_H5_CONTAINER = "com_tencent_ysdk_icon_h5_container";
    private static final String UI_ID_ERROR_PAGE = "com_tencent_ysdk_icon_errorpage";
    private static final String UI_LAYOUT_SAMPLE = "com_tencent_ysdk_icon_sample";

    /**
     * Left and top offsets in pixels that centre the container on screen; both are 0 in
     * full-screen mode.
     */
    private int mMarginLeft;
    private int mMarginTop;
    /**
     * width and height are container sizes in pixels, derived from the screen size and the
     * percentages in setSize.
     */
    private int width;// container width
    private int height;// container height
    private int mScreenWidth;// screen width
    private int mScreenHeight;
    private int mStatusBarHeight;
    private boolean isFullScreen;

    // framework views
    public WebView mWebView;
    private Button mCloseBtn;// X
    private RelativeLayout mContainer;// H5 view

    private WebBrowserContract.Presenter mPresenter;

    private Context mContext;

    private WindowManager mWindowManager;

    private ErrorPageView mErrorPageView;

    private YSDKWebBrowser.BrowserScene mScene;

    /**
     * Elapsed-realtime moment of the last finished page load, or -1 when no load has finished
     * since the last close; onWebViewClose skips the dwell report while it is -1.
     */
    private long webviewLoadFinishTime = -1;

    private boolean mIsWebviewLoadFinished = false;

    /**
     * Optional keys read here are pushId and businessId (appended to reported URLs) and
     * webview_outer_close (whether an outside tap closes the page).
     */
    private HashMap<String, String> mExtraData;

    /**
     * initView must run before setSize because later steps use the inflated children, and setSize
     * only stores sizes that buildWindow applies later.
     */
    public WebBrowserView(Context context, float webWidthPercentage, float webHeightPercentage) {
        super(context);

        mContext = context;
        isFullScreen = false;
        initView();
        setSize(webWidthPercentage, webHeightPercentage);
    }

    @Override
    public void setSize(float webWidthPercentage, float webHeightPercentage) {
        // Width comes from mContext (window width when it is an Activity), but height always comes
        // from the YSDKSystem activity window; the status bar height is only used later by
        // buildWindow.
        mScreenWidth = getScreenWidth();
        mStatusBarHeight = getStatusBarHeight();
        mScreenHeight = ViewUtils.getScreenWindowHeight(YSDKSystem.getInstance().getActivity());

        // A zero in either percentage replaces both with orientation defaults, 90 by 70 in
        // portrait and 70 by 85 otherwise.
        if (webWidthPercentage == 0 || webHeightPercentage == 0) {
            Configuration configuration = mContext.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                webWidthPercentage = 90;
                webHeightPercentage = 70;
            } else {
                webWidthPercentage = 70;
                webHeightPercentage = 85;
            }
        }

        // Either value alone being -1 is enough for full screen, even if the other is a normal
        // percentage.
        if (webWidthPercentage == FULL_SCREEN_WEBVIEW_SIZE || webHeightPercentage == FULL_SCREEN_WEBVIEW_SIZE) {// Full-Screen
            width = mScreenWidth;
            height = mScreenHeight;
            isFullScreen = true;
            mMarginLeft = 0;
            mMarginTop = 0;
        } else {
            // Example on a 1080 by 1920 portrait screen with the defaults 90 and 70: width is 972,
            // height is 1344, left margin is 1080*10/200 = 54 and top margin is 1920*30/200 = 288,
            // half the free space on each axis.
            width = (int) (mScreenWidth * webWidthPercentage / 100);
            height = (int) (mScreenHeight * webHeightPercentage / 100);
            isFullScreen = false;
            mMarginLeft = (int) (mScreenWidth * (100 - webWidthPercentage) / 200);
            mMarginTop = (int) (mScreenHeight * (100 - webHeightPercentage) / 200);
        }
    }

    public void setScene(YSDKWebBrowser.BrowserScene scene) {
        this.mScene = scene;
    }

    /**
     * Reports the time from page-load finish to close, then resets the load state and drops the
     * extra data, so a second call reports nothing until another page finishes loading.
     */
    private void onWebViewClose() {
        if (webviewLoadFinishTime == -1) {
            return;
        }
        long dwellingTime = SystemClock.elapsedRealtime() - webviewLoadFinishTime;
        WebViewStatHelper.reportWebViewDurationTime(dwellingTime, getUrl(),
                YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene);
        webviewLoadFinishTime = -1;
        mIsWebviewLoadFinished = false;
        mExtraData = null;
    }

    /**
     * start() is invoked as soon as the presenter is attached, so initView must already have run,
     * which the constructor ensures.
     */
    @Override
    public void setPresenter(WebBrowserContract.Presenter presenter) {
        mPresenter = presenter;
        presenter.start();
    }

    /**
     * init webview layout
     */
    @Override
    public void initView() {
        // The inflater is built from the plugin context, not from this view's context, and the
        // layout is inflated directly into this view, so every findViewById below searches its
        // children.
        Context context = YSDKSystem.getInstance().getPluginContext();
        int mainlayout = Res.layout(UI_LAYOUT_SAMPLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(mainlayout, this);

        mContainer = (RelativeLayout) findViewById(Res.id(UI_ID_H5_CONTAINER));
        mErrorPageView = (ErrorPageView) findViewById(Res.id(UI_ID_ERROR_PAGE));
        mCloseBtn = (Button) findViewById(Res.id(UI_ID_H5_CLOSE));
        mCloseBtn.setOnClickListener(this);

        // Taps on this view itself, the area around the container, reach onClick as outside taps;
        // giving the container its own listener makes it consume taps inside it so they never
        // count as outside.
        setOnClickListener(this);
        mContainer.setOnClickListener(this);
        mWebView = (WebView) findViewById(Res.id(UI_ID_WEBVIEW));
    }

    @Override
    public void buildWindow() {

        // Returns the cached manager or creates it from the YSDKSystem activity.
        mWindowManager = getWindowManager();

        // setup mView layout params
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1000);
        // The float-menu scene uses a window as wide as the container; every other scene makes the
        // window fill the parent with -1 in both dimensions and shows the close button.
        if (YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene) {
            params.width = width;
            params.height = -1;
            params.flags = 544;
        } else {
            params.width = -1;
            params.height = -1;
            mCloseBtn.setVisibility(View.VISIBLE);
        }

        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.START | Gravity.CENTER;
        params.x = mMarginLeft;
        params.y = mMarginTop;

        // A view without a parent has not been added yet; calling buildWindow again on an attached
        // view only updates its layout.
        if (getParent() == null) {
            // For web view type 16 the view is never added to the window here, so closeH5 skips
            // the removeView call for that type.
            if (mPresenter.getWebViewType() != 16) {
                mWindowManager.addView(this, params);
            }
        } else {
            mWindowManager.updateViewLayout(this, params);
        }

        LayoutParams webParams = (LayoutParams) mContainer.getLayoutParams();
        webParams.width = width;
        webParams.height = height;
        // The height equals the screen height in full-screen mode or at 100 percent; then the
        // container starts below the status bar, otherwise it is centred vertically.
        if (height == mScreenHeight) {
            webParams.topMargin = mStatusBarHeight;
        } else {
            webParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        webParams.addRule(RelativeLayout.ALIGN_LEFT);
        mContainer.setLayoutParams(webParams);

        // Focus is requested so that dispatchKeyEvent receives the back key.
        this.setVisibility(View.VISIBLE);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    /**
     * Returns 0 in a fullscreen window. If the cast of mContext to Activity fails, the exception
     * is logged and the unadjusted resource value is returned; if the resource lookup itself
     * fails, the result is 0.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Resources resources = this.getContext().getResources();
            // 获取status_bar_height资源的ID
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // 根据资源ID获取响应的尺寸值
            statusBarHeight = resources.getDimensionPixelSize(resourceId);

            // 全屏时状态栏高度按0处理
            WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
            boolean flag = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams
                    .FLAG_FULLSCREEN;
            if (flag) {
                statusBarHeight = 0;
            }

            Logger.w("Browser", "status_bar_height:" + statusBarHeight);
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }

        return statusBarHeight;
    }

    /**
     * Posting runs the change on the button's UI thread, so this can be called from any thread.
     */
    public void hideCloseButton() {
        mCloseBtn.post(new Runnable() {
            @Override
            public void run() {
                mCloseBtn.setVisibility(View.GONE);
            }
        });
    }

    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        try {
            Resources resources = this.getContext().getResources();
            int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            boolean hasNavigationBar = false;
            if (id > 0) {
                hasNavigationBar = resources.getBoolean(id);
            }
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method m = systemPropertiesClass.getMethod("get", String.class);
                String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
                if ("1".equals(navBarOverride)) {
                    hasNavigationBar = false;
                } else if ("0".equals(navBarOverride)) {
                    hasNavigationBar = true;
                }

            } catch (Exception e) {
                Logger.w("Browser", e.toString());
            }

            if (hasNavigationBar) {
                navigationBarHeight = resources
                        .getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
                Logger.w("Browser", "navigation_bar_height:" + navigationBarHeight);
            } else {
                Logger.w("Browser", "No Navigation Bar");
            }
        } catch (Exception e) {
            Logger.e("Browser", e.toString());
        }
        return navigationBarHeight;
    }

    /**
     * An Activity context gives its window width, any other context gives the full screen width.
     */
    private int getScreenWidth() {
        if (mContext instanceof Activity) {
            return ViewUtils.getScreenWindowWidth((Activity) mContext);
        } else {
            return ViewUtils.getScreenWidth(mContext);
        }
    }

    private int getScreenHeight() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenHeight = dm.heightPixels;

        return screenHeight;
    }

    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The web view becomes INVISIBLE rather than GONE, so it keeps its place in the layout while
     * the error page is shown.
     */
    @Override
    public void showErrorPage(boolean show) {
        if (mWebView != null) {
            mWebView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
        if (mErrorPageView != null) {
            mErrorPageView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setFailingUrl(WebView view, String failingUrl) {
        mErrorPageView.setFailingUrl(view, failingUrl);
    }

    /**
     * Type codes seen at the call sites are 1 for the close button, 2 for an outside tap and 3 for
     * the back key. All teardown is posted to the web view, and the early return makes calls after
     * destruction do nothing.
     */
    @Override
    public void closeH5(final int type) {
        if (mWebView == null) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The close must be reported before onWebViewClose, because that call clears
                    // mIsWebviewLoadFinished and mExtraData, which this report reads directly and
                    // through getUrl.
                    WebViewStatHelper.reportWebViewClose(getUrl(),
                            YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene,
                            type, mIsWebviewLoadFinished);
                    onWebViewClose();
                    mWebView.stopLoading();
                    mWebView.clearHistory();
                    // Both branches use reflection to set the static sConfigCallback field to
                    // null, reached through WebView internals on older APIs and through
                    // BrowserFrame from API 16 on; a missing class or field is silently ignored.
                    if (Build.VERSION.SDK_INT < 16) {
                        try {
                            Field field = WebView.class.getDeclaredField("mWebViewCore");
                            Class<?> clazz = field.getType();
                            Field field1 = clazz.getDeclaredField("mBrowserFrame");
                            clazz = field1.getType();
                            Field field2 = clazz.getDeclaredField("sConfigCallback");
                            field2.setAccessible(true);
                            field2.set(null, null);
                        } catch (NoSuchFieldException e) {
                        } catch (IllegalAccessException e) {
                        }
                    } else {
                        try {
                            Class<?> clazz = Class.forName("android.webkit.BrowserFrame");
                            Field field = clazz.getDeclaredField("sConfigCallback");
                            if (field != null) {
                                field.setAccessible(true);
                                field.set(null, null);
                            }
                        } catch (ClassNotFoundException e) {
                        } catch (NoSuchFieldException e) {
                        } catch (IllegalAccessException e) {
                        }
                    }

                    // The window is removed only for types other than 16, matching buildWindow,
                    // which adds the window only for those types; the web view is then destroyed
                    // and nulled so that getUrl and later closes see it as gone.
                    mPresenter.onBrowserClose();
                    if (mPresenter.getWebViewType() != 16) {
                        mWindowManager.removeView(WebBrowserView.this);
                    }
                    mWebView.destroy();
                    mWebView = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When extra data exists, the pushId and businessId values are appended to the URL before the
     * start report, using the same rule as getUrl.
     */
    @Override
    public void pageLoadStart(String url) {
        if (mExtraData != null) {
            url = WebViewStatHelper.appendPushID(url, mExtraData.get("pushId"), mExtraData.get("businessId"));
        }
        WebViewStatHelper.reportWebviewLoadStart(url, YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene,
                "3");
    }

    @Override
    public void pageLoadFinish(long costTime) {
        // The stored time starts the dwell interval measured in onWebViewClose, and the flag marks
        // a finished load for the close report.
        webviewLoadFinishTime = SystemClock.elapsedRealtime();
        mIsWebviewLoadFinished = true;
        WebViewStatHelper.reportWebViewLoadTime(costTime, getUrl(),
                YSDKWebBrowser.BrowserScene.FLOAT_MENU == mScene);
    }

    /**
     * Returns an empty string once the web view has been destroyed, otherwise its original URL
     * with the push parameters from extra data appended.
     */
    private String getUrl() {
        if (mWebView == null) {
            return "";
        }
        String url = mWebView.getOriginalUrl();
        if (mExtraData != null) {
            url = WebViewStatHelper.appendPushID(url, mExtraData.get("pushId"), mExtraData.get("businessId"));
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            // setAlpha exists only from API 11, so below that level the close button does nothing.
            if (Build.VERSION.SDK_INT > 10) {
                mCloseBtn.setAlpha(0.6f);
                closeH5(1);
            }
        } else if (v == mContainer) {
            //Ignore Container Click
        } else {
            // An outside tap closes by default. Boolean.valueOf returns true only for "true" in
            // any letter case, so a webview_outer_close value such as "false", "no" or "1" keeps
            // the page open.
            boolean outerClose = true;
            if (null != mExtraData) {
                if (mExtraData.containsKey("webview_outer_close")) {
                    outerClose = Boolean.valueOf(mExtraData.get("webview_outer_close"));
                }
            }
            if (outerClose) {
                closeH5(2);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only ACTION_DOWN of the back key is consumed. It steps back through the page history and
        // closes with type 3 when there is none; the matching ACTION_UP, and any back key after
        // the web view is destroyed, goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        closeH5(3);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The map is replaced, not merged, and onWebViewClose clears it, so it must be set again for
     * each page shown.
     */
    @Override
    public void setExtraData(HashMap<String, String> hashMap) {
        mExtraData = hashMap;
    }

    @Override
    public View getView() {
        return this;
    }
}
