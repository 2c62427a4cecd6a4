/*
 * Hosts a WebView-backed browser page and acts as the presenter for its view. start() applies the
 * WebView settings, appends version tokens to the user agent, installs the page and download
 * clients, then creates the JS bridge and the chrome client that uses it. loadURL writes login
 * cookies for the target host, may hide the view until the page is ready, loads the URL and marks
 * history for clearing. Non-http navigations and console messages go to the bridge or to
 * IntentRouter, and the file chooser goes out through the host activity and back through
 * onActivityResult. start() must run before onResume, onPause and onBrowserClose, because they use
 * the bridge it creates.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.jsbridge.BaseJsBridgeProxy;
import com.tencent.ysdk.shell.framework.web.jsbridge.YYBJsBridgeProxy;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInnerApi;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;

/**
 * Owns the bridge, the listener and the pending file-chooser callbacks for a single view; the
 * inner clients read and write these fields directly.
 */
final class WebBrowserPresenter implements WebBrowserContract.Presenter {

    /**
     * These three names become the user-agent suffix built in initWebViewSettings, each followed
     * by "/" and its version.
     */
    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";
    private static final String URL_USER_AGENT_ICON_VERSION = "GameIcon";
    private static final String URL_USER_AGENT_JSBRIDGE_VERSION = "JVersion";

    /**
     * Passed to startActivityForResult by openFileInput; onActivityResult ignores every other
     * request code.
     */
    protected static final int REQUEST_CODE_FILE_PICKER = 51426;

    private static final String TAG = "WebBrowserPresenter";

    private Context mContext;
    private final WebBrowserContract.View mWebBrowserView;
    private YYBJsBridgeProxy mJsBridge;
    /**
     * Passed to the bridge and to YSDKWebBrowserManager.destroyByType; type 8 always uses the
     * hidden-until-loaded display.
     */
    private int mType;
    /**
     * Set by loadURL and consumed by doUpdateVisitedHistory, so the history clear waits for the
     * WebView's next history update.
     */
    private boolean needClearHistory;
    private YSDKWebBrowser.OnBrowserStateChangeListener listener;
    /**
     * Only set when open_params contains the key, so a true value stays in effect for later loads
     * that omit it.
     */
    private boolean mIsShowedDelay = false;

    /**
     * 文件选择器的待回调对象(单个Uri)
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    /**
     * 文件选择器的待回调对象(Uri数组)
     */
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;

    /**
     * The context comes from the view; setPresenter is called last, after every field the view
     * might use is assigned.
     */
    public WebBrowserPresenter(@NonNull WebBrowserContract.View webBrowserView, int type) {
        mWebBrowserView = webBrowserView;
        mContext = webBrowserView.getContext();
        mType = type;
        mWebBrowserView.setPresenter(this);
    }

    public YYBJsBridgeProxy getJsBridge() {
        return mJsBridge;
    }

    @Override
    public void start() {
        // Settings come first because initJSBridge installs the chrome client on the WebView that
        // has already been configured.
        initWebViewSettings();
        initJSBridge();
    }

    @Override
    public int getWebViewType() {
        return mType;
    }

    @Override
    public void initWebViewSettings() {
        // JavaScript is enabled and file access is disabled; the bridge depends on the first
        // setting.
        WebSettings settings = mWebBrowserView.getWebView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //禁止文件访问
        settings.setAllowFileAccess(false);

        //设置宽屏模式的显示
        settings.setUseWideViewPort(true);
        //加载的网页自适应，保证内容不增出屏幕
        settings.setLoadWithOverviewMode(true);

        // 开启数据库和DOM存储
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true); // 存储DOM元素
        // The database path is an app-private directory named "database" under the application
        // context, not under the activity.
        settings.setDatabasePath(mWebBrowserView.getWebView().getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

        //开启定位
        settings.setGeolocationEnabled(true);
        //设置appcache的最大尺寸
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        //设置appcache的存储路径
        settings.setAppCachePath(mWebBrowserView.getWebView().getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        //设置appcache可用
        settings.setAppCacheEnabled(true);

        // Only the page and download clients are installed here; the chrome client is installed in
        // initJSBridge because it needs the bridge.
        mWebBrowserView.getWebView().setWebViewClient(new MyWebViewClient());
        mWebBrowserView.getWebView().setDownloadListener(new MyWebViewDownloadListener());
        // Remote debugging is only toggled above KITKAT, and it is enabled only while the config
        // switch is on (its default is false).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (Config.isSwitchEnabled("YSDK_ICON_WEBVIEW_DEBUG", false)) {
                WebView.setWebContentsDebuggingEnabled(true);
                UserTips.showIconJSDebug();
            } else {
                WebView.setWebContentsDebuggingEnabled(false);
            }
        }

        // LOAD_DEFAULT uses cached responses according to their HTTP cache headers and goes to the
        // network otherwise.
        mWebBrowserView.getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebBrowserView.getWebView().getSettings().setAppCacheEnabled(true);
        // 禁止文件访问
        mWebBrowserView.getWebView().getSettings().setAllowFileAccess(false);

        //在UA后追加YSDK、ICON和JS桥的版本标记
        String sUserAgent = mWebBrowserView.getWebView().getSettings().getUserAgentString();

        // The suffix is joined to the existing agent with no separating space. With SDK version
        // 1.8.0 and icon version 3 the suffix is "YSDKVersion/1.8.0/GameIcon/3/JVersion/1.1.0".
        String sYSDKUserAgent = URL_PARA_YSDK_VERSION + "/" + YSDKSystem.getInstance().getVersion();
        sYSDKUserAgent += "/" + URL_USER_AGENT_ICON_VERSION + "/" + IconApiImpl.getInstance().getIconVersion();
        sYSDKUserAgent += "/" + URL_USER_AGENT_JSBRIDGE_VERSION + "/" + "1.1.0";
        // If the WebView reports an empty agent, the suffix becomes the whole user agent.
        if (!YSDKTextUtils.ckIsEmpty(sUserAgent)) {
            sUserAgent += sYSDKUserAgent;
        } else {
            sUserAgent = sYSDKUserAgent;
        }
        mWebBrowserView.getWebView().getSettings().setUserAgentString(sUserAgent);
    }

    @Override
    public void initJSBridge() {
        // getJsBridge returns null until this line runs; onResume, onPause and onBrowserClose
        // dereference the bridge without a check.
        mJsBridge = new YYBJsBridgeProxy(mWebBrowserView.getWebView(), mContext, mType);
        mWebBrowserView.getWebView().setWebChromeClient(new MyWebChromeClient(mJsBridge, mContext));
        //移除系统默认注入的JS接口
        if (Build.VERSION.SDK_INT >= 11) {
            // Removes these named JavaScript interfaces from the WebView, so pages can reach only
            // what the bridge exposes.
            mWebBrowserView.getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
            mWebBrowserView.getWebView().removeJavascriptInterface("accessibility");
            mWebBrowserView.getWebView().removeJavascriptInterface("accessibilityTraversal");
        }
    }

    @Override
    public void loadURL(String url) {
        // Both short overloads pass null for the missing maps, and the three-argument version
        // handles null maps.
        loadURL(url, null);
    }

    @Override
    public void loadURL(String url, HashMap<String, String> headers) {
        loadURL(url, headers, null);
    }

    @Override
    public void loadURL(String url, HashMap<String, String> headers, HashMap<String, String> open_params) {
        // The check is a plain substring match, so "alpha=0.5" also counts as transparent. An
        // empty or null URL is never transparent.
        boolean isTransparent = !TextUtils.isEmpty(url) && url.contains("alpha=0");//是否为半透明
        if (isTransparent) {
            // The size is set before buildWindow so the window is built with it.
            mWebBrowserView.setSize(-1.0F, -1.0F);
        }
        mWebBrowserView.buildWindow();
        // Cookies are written before loadUrl so the first request for the page already carries
        // them.
        synCookies(mWebBrowserView.getWebView().getContext(), url, headers);
        if (YSDKSystem.getInstance().isDebug()) {
            Logger.d(YSDKWebBrowser.TAG, url);
        }
        mWebBrowserView.setExtraData(open_params);
        // Boolean.valueOf returns true only for "true" in any letter case; any other value, or
        // null, sets the flag to false.
        if (open_params != null && open_params.containsKey("webview_showed_delay")) {
            mIsShowedDelay = Boolean.valueOf(open_params.get("webview_showed_delay"));
        }
        // 0 is fully transparent, and -1 is 0xFFFFFFFF, which is opaque white.
        mWebBrowserView.getWebView().setBackgroundColor(isTransparent ? 0 : -1);

        // The view stays hidden until onPageFinished or the 3-second fallback in onPageStarted
        // shows it.
        if (mType == 8 || mIsShowedDelay) {
            //先隐藏界面，页面加载完成或3秒后再显示
            mWebBrowserView.getView().setVisibility(View.GONE);
        }
        mWebBrowserView.getWebView().loadUrl(url);
        // The flag makes the first history update after this load clear the WebView's back list.
        asyncClearHistory();
    }

    private void synCookies(Context context, String url, HashMap<String, String> headers) {
        // An empty URL returns before the CookieManager is configured, so nothing is written.
        if (YSDKTextUtils.ckIsEmpty(url)) {
            return;
        }
        // The sync manager instance is created before getInstance, which the sync call at the end
        // depends on.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(mWebBrowserView.getWebView(), true);
        Uri uri = Uri.parse(url);
        String domain = uri.getHost();
        // A URL without a host, such as "about:blank", writes no cookies.
        if (domain == null) {
            return;
        }
        //主域名是qq.com，才同步cookie
        if (!domain.toLowerCase().endsWith(".qq.com")) {
            Logger.d("host is not qq.com");
            return;
        }
        String pkg_name = context.getPackageName();
        // The login record is dereferenced below without a null check, so a record must exist
        // whenever a matching host is loaded.
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        String logintype = "MOBILEQ";
        String appid;
        // Platform 1 and any unknown platform use the QQ app id with logintype MOBILEQ; only
        // platform 2 switches to the WX app id and logintype "WX".
        if (1 == record.platform) {
            appid = YSDKSystem.getInstance().getQQAppId();
        } else if (2 == record.platform) {
            appid = YSDKSystem.getInstance().getWXAppId();
            logintype = "WX";
        } else {
            appid = YSDKSystem.getInstance().getQQAppId();
        }
        // Caller headers are stored as cookies scoped to the domain, not sent as HTTP headers. A
        // pair with an empty key or value is skipped.
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    String cookie = getSetCookieSring(key, value, ".qq.com");
                    cookieManager.setCookie(url, cookie);
                }
            }
        }
        // These fixed cookies are written after the caller's, so a header with the same name, such
        // as "openid", is replaced by the login value.
        cookieManager.setCookie(url, getSetCookieSring("yyb_guid", String.valueOf(LaunchGiftInnerApi.getYYB_GUID()), ".qq.com"));
        cookieManager.setCookie(url, getSetCookieSring("game_uid", String.valueOf(LaunchGiftInnerApi.getGameUID()), ".qq.com"));
        cookieManager.setCookie(url, getSetCookieSring("pf", String.valueOf(record.platform), ".qq.com"));
        cookieManager.setCookie(url, getSetCookieSring("logintype", logintype, ".qq.com"));
        // A null open_id or token turns into the literal text "null" through string concatenation
        // in getSetCookieSring.
        cookieManager.setCookie(url, getSetCookieSring("openid", record.open_id, ".qq.com"));
        cookieManager.setCookie(url, getSetCookieSring("access_token", record.getAccessToken(), ".qq.com"));
        cookieManager.setCookie(url, getSetCookieSring("pkg_name", pkg_name, ".qq.com"));
        cookieManager.setCookie(url, getSetCookieSring("appid", appid, ".qq.com"));
        // Pushes the cookies written above to persistent storage before loadUrl runs.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void removeCookie(Context context) {
        // Removes every cookie in the shared store, not only the ones written by synCookies.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    private void asyncClearHistory() {
        // Despite the name, nothing runs on another thread; the clear happens later, in
        // doUpdateVisitedHistory.
        needClearHistory = true;
    }

    @Override
    public void regOnBrowserStateChangeListener(YSDKWebBrowser.OnBrowserStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBrowserClose() {
        try {
            //同类型的webview可能被复用，在这里主动销毁
            YSDKWebBrowserManager.destroyByType(mType);
            mJsBridge.onWebViewClose();
            if (null != listener) {
                listener.onClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Forwards the lifecycle event to the bridge created in initJSBridge.
        mJsBridge.onResume();
    }

    @Override
    public void onPause() {
        mJsBridge.onPause();
    }

    /**
     * 拼接cookie字符串
     *
     * @param name   参数变量
     * @param value  值
     * @param domain 域名
     */
    private static String getSetCookieSring(String name, String value, String domain) {
        // For example, ("pf", "2", ".qq.com") gives "pf=2; path=/; domain=.qq.com". A null domain
        // gives only "pf=2".
        String sCookie = name + "=" + value;
        if (domain != null) {
            sCookie += "; path=/";
            sCookie += "; domain=" + domain;
        }

        return sCookie;
    }

    /**
     * Any result other than RESULT_OK, including a cancelled chooser, answers the pending callback
     * with null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.d(YSDKWebBrowser.TAG, "onActivityResult");
        if (requestCode == REQUEST_CODE_FILE_PICKER) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    handleFilePickerSucc(intent);
                } else {
                    handleFilePickerFail();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * openFileInput stores only one non-null callback at a time, so at most one branch applies.
     */
    private void handleFilePickerFail() {
        if (null != mFileUploadCallbackFirst) {
            mFileUploadCallbackFirst.onReceiveValue(null);
            mFileUploadCallbackFirst = null;
        } else if (null != mFileUploadCallbackSecond) {
            mFileUploadCallbackSecond.onReceiveValue(null);
            mFileUploadCallbackSecond = null;
        }
    }

    private void handleFilePickerSucc(Intent intent) {
        //用户选择文件后的处理
        if (null == intent) {
            return;
        }

        // The single-Uri callback receives the data URI directly, and it may be null.
        if (null != mFileUploadCallbackFirst) {
            mFileUploadCallbackFirst.onReceiveValue(intent.getData());
            mFileUploadCallbackFirst = null;
        } else if (null != mFileUploadCallbackSecond) {
            Uri[] dataUris = null;
            try {
                // A single data URI takes priority. Multi-select results arrive as ClipData, one
                // Uri per item.
                if (intent.getDataString() != null) {
                    dataUris = new Uri[]{Uri.parse(intent.getDataString())};
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (intent.getClipData() != null) {
                            final int numSelectedFiles = intent.getClipData().getItemCount();
                            dataUris = new Uri[numSelectedFiles];
                            for (int i = 0; i < numSelectedFiles; i++) {
                                dataUris[i] = intent.getClipData().getItemAt(i).getUri();
                            }
                        } else {
                            dataUris = null;
                        }
                    } else {
                        dataUris = null;
                    }
                }
            } catch (Exception ignored) {
            }
            // The callback is always answered and cleared, even when parsing threw, in which case
            // it receives whatever dataUris held.
            mFileUploadCallbackSecond.onReceiveValue(dataUris);
            mFileUploadCallbackSecond = null;
        }
    }

    /**
     * 实现对 WebViewChromeClient 的扩展
     */
    final class MyWebChromeClient extends WebChromeClient {
        public BaseJsBridgeProxy mJsBridgeProxy = null;
        public Context mContext;

        public MyWebChromeClient(BaseJsBridgeProxy jsBridge, Context context) {
            mJsBridgeProxy = jsBridge;
            mContext = context;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // 直接确认alert，不弹窗
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jsr) {
            // Prompts keep the library's default handling.
            return super.onJsPrompt(view, url, message, defaultValue, jsr);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // console中的jsb://消息交给JS桥处理
            if (null != consoleMessage) {
                handleConsoleMessage(consoleMessage.message());
                return true;
            }
            return false;
        }

        public boolean handleConsoleMessage(String consoleMessage) {
            if (YSDKTextUtils.ckIsEmpty(consoleMessage)) {
                return false;
            }
            // The "http" prefix also matches "https" URLs, which are left to the WebView.
            if (consoleMessage.startsWith("http") || consoleMessage.startsWith("https")) {
                return false;
            } else if (consoleMessage.startsWith("jsb://")) {
                if (null != mJsBridgeProxy) {
                    mJsBridgeProxy.invoke(consoleMessage);
                }
                return true;
            } else if (consoleMessage.equals("about:blank;") || consoleMessage.equals("about:blank")) {
                // Below HONEYCOMB, about:blank is consumed; on later versions it falls through to
                // return false.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    //HONEYCOMB版本以下消化掉about:blank，HONEYCOMB之上不做处理, 放行给webview
                    return true;
                }
            } else {
                return false;
            }

            return false;
        }

        /**
         * The legacy overloads all reach openFileInput with the single-Uri callback and ignore the
         * accept type and capture arguments.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, null);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, null);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileInput(valueCallback, null, false);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means the callback will be answered later, through
            // handleFilePickerSucc or handleFilePickerFail.
            openFileInput(null, filePathCallback, false);
            return true;
        }

        protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst,
                                     final ValueCallback<Uri[]> fileUploadCallbackSecond, final boolean allowMultiple) {
            try {
                Logger.d(YSDKWebBrowser.TAG, "Open File for Select");
                // Any earlier pending callback is answered with null before it is replaced, so its
                // request gets an answer before being dropped.
                if (mFileUploadCallbackFirst != null) {
                    mFileUploadCallbackFirst.onReceiveValue(null);
                }
                mFileUploadCallbackFirst = fileUploadCallbackFirst;

                if (mFileUploadCallbackSecond != null) {
                    mFileUploadCallbackSecond.onReceiveValue(null);
                }
                mFileUploadCallbackSecond = fileUploadCallbackSecond;

                // The picker asks for openable content of any MIME type, and the chooser has an
                // empty title.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                // If there is no current activity, the exception is caught and printed, and the
                // callback just stored stays pending.
                Activity activity = YSDKSystem.getInstance().getActivity();
                activity.startActivityForResult(
                        Intent.createChooser(i, ""),
                        REQUEST_CODE_FILE_PICKER
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Define listener for download
     */
    private class MyWebViewDownloadListener implements DownloadListener {
        /**
         * @param url                :由哪个URL下载
         * @param userAgent          :浏览器的用户代理
         * @param contentDisposition :内容的配置
         * @param mimetype           :互联网资源的类型(possibly the mime-type that the server reports)
         * @param contentLength      :内容的长度
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {

            // The download URL is handed to whichever app handles ACTION_VIEW. NEW_TASK lets
            // startActivity work when the context is not an activity.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mWebBrowserView.getWebView().getContext().startActivity(intent);
        }
    }

    /**
     * WebViewClient: 帮助WebView处理一些页面控制和请求通知
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * -1 means no page load is being timed. onPageStarted sets the start time and
         * onPageFinished resets it after reporting.
         */
        long startLoadTime = -1;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only this older overload switches to the error page and records the failing URL; the
            // request-based overload only reports the error.
            mWebBrowserView.showErrorPage(true);
            mWebBrowserView.setFailingUrl(view, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            WebViewStatHelper.reportWebViewLoadError(view.getOriginalUrl(), String.valueOf(errorCode), description);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            WebViewStatHelper.reportWebViewLoadError(webView.getOriginalUrl(), String.valueOf(error.getErrorCode()), "WebResourceError");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation URL is recorded as the failing URL before the scheme checks, so an
            // error page can refer to the most recent target.
            mWebBrowserView.setFailingUrl(view, url);

            if (YSDKTextUtils.ckIsEmpty(url)) {
                return false;
            }
            if (url.startsWith("http") || url.startsWith("https")) {
                //如果是http和https的，直接返回false，不处理，由webview自己打开
                return false;
            } else if (url.startsWith("jsb://")) {
                if (null != mJsBridge) {
                    mJsBridge.invoke(url);
                }
                return true;
            } else if (url.equals("about:blank;") || url.equals("about:blank")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    //HONEYCOMB版本以下消化掉about:blank，HONEYCOMB之上不做处理, 放行给webview
                    return true;
                }
            } else {
                // Any other scheme is passed to IntentRouter.tmastJump and blocked in the WebView.
                IntentRouter.tmastJump(mContext, url);
                return true;
            }

            // Reached only for about:blank on HONEYCOMB and later, which the WebView then loads
            // itself.
            return false;
        }

        /**
         * 网页开始载入
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startLoadTime = SystemClock.elapsedRealtime();
            Logger.d(TAG, "pageStart:" + startLoadTime);
            // The view is hidden again on every page start, so redirects and reloads each get the
            // delay.
            if (mType == 8 || mIsShowedDelay) {
                //先隐藏界面，页面加载完成或3秒后再显示
                mWebBrowserView.getView().setVisibility(View.GONE);
                // Handler() is bound to the calling thread's looper, so the reveal runs on the
                // same thread as this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the view only if onPageFinished has not already done so, which
                        // keeps the reveal from happening twice.
                        if (mWebBrowserView.getView().getVisibility() == View.GONE) {
                            mWebBrowserView.getView().setVisibility(View.VISIBLE);
                            mWebBrowserView.getView().requestFocus();
                            Logger.d(TAG, "page show over 3s:" + (SystemClock.elapsedRealtime() - startLoadTime));
                        }
                    }
                }, 3000);
            }
            mWebBrowserView.pageLoadStart(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // For delayed types, a page that finishes before the 3-second fallback is shown at
            // this point.
            if ((mType == 8 || mIsShowedDelay) && mWebBrowserView.getView().getVisibility() == View.GONE) {
                mWebBrowserView.getView().setVisibility(View.VISIBLE);
                mWebBrowserView.getView().requestFocus();
                Logger.d(TAG, "page show less than 3s:" + (SystemClock.elapsedRealtime() - startLoadTime));
            }
            // Each timed start is reported only once. A start at 10000 ms and a finish at 12500 ms
            // report 2500, and any further finish calls report nothing.
            if (startLoadTime > -1) {
                mWebBrowserView.pageLoadFinish(SystemClock.elapsedRealtime() - startLoadTime);
                startLoadTime = -1;
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            // The flag is reset before the clear, so only the first history update after loadURL
            // clears the back list and later navigations keep their history.
            if (needClearHistory) {
                needClearHistory = false;
                mWebBrowserView.getWebView().clearHistory();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Sub-resource HTTP errors are ignored; only errors for the main document are
            // reported.
            if (request.isForMainFrame()) {
                WebViewStatHelper.reportWebViewLoadError(request.getUrl().toString(), String.valueOf(errorResponse.getStatusCode()), "HttpError");
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // Reports the primary SSL error code for the page's original URL.
            WebViewStatHelper.reportWebViewLoadError(webView.getOriginalUrl(), String.valueOf(sslError.getPrimaryError()), "SslError");
        }
    }

}
