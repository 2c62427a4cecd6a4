package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.SensorManagerHelper;
import com.tencent.ysdk.shell.framework.web.YYBVersionHelper;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsBridgeProxy {

    /**
     * Values of the type query parameter read by pageControl; any other or unparsable value falls
     * back to reload.
     */
    public static final int PAGE_CONTROL_RELOAD = 0;
    public static final int PAGE_CONTROL_GO_BACK = PAGE_CONTROL_RELOAD + 1;
    public static final int PAGE_CONTROL_GO_FORWARD = PAGE_CONTROL_GO_BACK + 1;

    /**
     * Sends results and failures back to page script by callback name and sequence id, and also
     * pushes the unsolicited shake and activity-state events.
     */
    public JsBridge mJsBridge;

    protected WebView mWebView;
    protected Context mContext;
    /**
     * Passed to YSDKWebBrowserManager to pick which browser instance closeWebView and
     * hideH5CloseBtn act on; the two-argument constructor sets 2.
     */
    protected int mType;

    public final static String STATUS_OK = "1";
    public final static String STATUS_NO = "0";
    /**
     * Fixed script callback names for pushed events, sent with sequence id 0 and no method because
     * no page request started them.
     */
    private final static String ON_SHAKE_CALLBACK = "onShakeCallback";//摇一摇监听回调名
    private final static String ACTIVITY_STATE_CHANGE_CALLBACK = "activityStateCallback";//activity状态改变回调名


    /**
     * Null whenever shake listening is off; setShakeState creates it on enable and stops and
     * clears it on disable, so at most one listener runs.
     */
    private SensorManagerHelper sensorManagerHelper;

    /**
     * Both constructors build the JsBridge over the same WebView and Context, so replies always go
     * to the page the handlers act on.
     */
    public BaseJsBridgeProxy(WebView mWebView, Context mContext) {
        this.mWebView = mWebView;
        this.mContext = mContext;
        this.mJsBridge = new JsBridge(this.mWebView, this.mContext);
        mType = 2;
    }

    public BaseJsBridgeProxy(WebView mWebView, Context mContext, int mType) {
        this.mWebView = mWebView;
        this.mContext = mContext;
        this.mJsBridge = new JsBridge(this.mWebView, this.mContext);
        this.mType = mType;
    }

	/*
	 * @params
	 * url格式为 jsb://methodName/seqid/callback?param1&param2&param3
	 */

    public void invoke(final String url) {
        // Parsing and dispatch run off the caller's thread, so handler work never blocks the
        // thread delivering the URL; handlers that need the UI thread post back to it themselves.
        Runnable task = new Runnable() {
            public void run() {
                invokeAsync(url);
            }
        };

        YSDKThreadManager.getInstance().start(task);
    }

    private void invokeAsync(String url) {
        Uri uri = Uri.parse(url);
        String method = uri.getHost();

        // A URL with no host names nothing to call and is dropped without a reply, since no
        // callback has been read yet.
        if (TextUtils.isEmpty(method))
            return;

        List<String> paths = uri.getPathSegments();
        int seqid = 0;
        String callback = null;
        if (paths != null && paths.size() > 0) {
            String begin = paths.get(0);
            try {
                // A non-numeric first segment leaves seqid at 0 instead of aborting the call.
                seqid = Integer.parseInt(begin);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (paths.size() > 1) {
                callback = paths.get(1);
            }
        }

        // Only the exact name callBatch is unpacked; every other name is dispatched directly.
        if (!method.equals("callBatch")) {
            callBatchMethod(uri, method, seqid, callback);
        } else {
            try {
                // Malformed batch JSON is only logged and no page callback is answered.
                invokeAsyncInner(uri);
            } catch (Exception e) {
                Logger.d(e.toString());
                e.printStackTrace();
            }
        }
    }

    private void invokeAsyncInner(Uri uri) throws JSONException {
        // The param value must be a JSON array of objects, each with method and seqid and
        // optionally callback and args; a missing required field throws and skips the remaining
        // entries.
        String param = uri.getQueryParameter("param");
        JSONArray paramArray = new JSONArray(param);
        int len = paramArray.length();

        for (int i = 0; i < len; i++) {
            JSONObject args = paramArray.getJSONObject(i);
            String method = args.getString("method");
            int seqid = args.getInt("seqid");
            String callback = null;
            if (args.has("callback")) {
                callback = args.optString("callback");
            }
            String  rawUrl = "jsb://" + method + "/" + String.valueOf(seqid) + "/" + (YSDKTextUtils.ckIsEmpty(callback) ? "" : callback) + "?";
            StringBuilder finalUrl = new StringBuilder(rawUrl);
            if (args.has("args")) {
                JSONObject param0 = args.getJSONObject("args");
                if (param0 != null) {
                    Iterator<String> iter = param0.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value0 = param0.getString(key);
                        // Decoding before encoding keeps an already-encoded value from being
                        // encoded twice, so getQueryParameter later returns the plain text.
                        value0 = Uri.decode(value0);
                        value0 = Uri.encode(value0);
                        finalUrl.append(key).append("=").append(value0).append("&");
                    }
                }
            }
            // uri is reassigned on each pass, but every entry builds its URL from scratch, so
            // nothing carries over between entries.
            uri = Uri.parse(finalUrl.toString());
            callBatchMethod(uri, method, seqid, callback);
        }
    }

    private void callBatchMethod(Uri uri, String method, int seqid, String callback) {
        try {
            if (!YSDKTextUtils.ckIsEmpty(method)) {
                // Only public methods with exactly this signature are reachable, including
                // inherited ones and those declared by subclasses, because getMethod searches the
                // runtime class's public members.
                Method localMethod = this.getClass().getMethod(method, Uri.class, int.class, String.class, String.class);
                // Arguments go in the order uri, seqid, method, callback, matching every handler's
                // declaration.
                localMethod.invoke(this, uri, seqid, method, callback);
            } else {
                if (!YSDKTextUtils.ckIsEmpty(callback)) {
                    // With an empty method name, code -2 is sent back only when the page supplied
                    // a callback to receive it.
                    mJsBridge.responseFail(callback, seqid, method, -2);
                }
            }
        } catch (Exception e) {
            Logger.e("JSBridge method has error");
            Logger.d(e.toString());
            if (!YSDKTextUtils.ckIsEmpty(callback)) {
                // Any failure, whether no such method exists or the handler itself throws, is
                // answered with -3 when a callback exists.
                mJsBridge.responseFail(callback, seqid, method, -3);
            }
        }
    }


    //----------------------------------

    /**
     * 关闭网页
     *
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void closeWebView(Uri uri, int seqid, String method, String callback) {
        // Acts on the browser instance selected by mType; no reply is sent to the page.
        YSDKWebBrowserManager.closeForOut(mType);
    }

    /**
     * 隐藏H5的close按钮
     *
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void hideH5CloseBtn(Uri uri, int seqid, String method, String callback) {
        // When no browser of this type is open, getInstance gives null and the call does nothing.
        YSDKWebBrowser webBrowser = YSDKWebBrowserManager.getInstance(mType);
        if (webBrowser != null) {
            webBrowser.hideCloseButton();
        }
    }

    public void userLogout(Uri uri, int seqid, String method, String callback) {
        Logger.d("YSDK_LOGIN_ANTI_ADDICTION","logout");
        // Logout and the login notification run on the UI thread, and no callback reply is sent.
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                StatHelper.reportEventData("YSDK_User_Logout",0,"user logout",null,System.currentTimeMillis(),true, StatConstants.EventType.Click,"");
                YSDKApi.logout();
                // The result is handed to UserApi.notifyLoginAsync only after YSDKApi.logout has
                // run, so whoever receives it sees the logout already done.
                UserLoginRet ret = new UserLoginRet();
                ret.setLoginType(3);
                ret.ret = 1;
                ret.setLoginType(3);
                String errorMsg = "user logout";
                ret.flag = 3105;
                ret.msg = errorMsg;
                UserApi.getInstance().notifyLoginAsync(ret);
            }
        });
    }

    public void visitorLogin(Uri uri, int seqid, String method, String callback) {
        AntiAddictionApi.getInstance().visitorLogin();
    }

    public void registerRealName(Uri uri, int seqid, String method, String callback) {
        AntiAddictionApi.getInstance().registerRealName();
    }

    /**
     * 控制页面 reload forward back
     *
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void pageControl(Uri uri, int seqid, String method, String callback) {
        // A missing or non-numeric type parameter lands in the catch and selects reload.
        int paramType;
        try {
            String type = uri.getQueryParameter("type");
            paramType = Integer.parseInt(type);
        } catch (Exception e) {
            e.printStackTrace();
            paramType = 0;
        }
        if (mWebView != null) {
            if (paramType == PAGE_CONTROL_GO_BACK) {
                mWebView.goBack();
            } else if (paramType == PAGE_CONTROL_GO_FORWARD) {
                mWebView.goForward();
            } else {
                mWebView.reload();
            }
        }
        // Replies with an empty result even when mWebView is null and nothing was done.
        mJsBridge.response(callback, seqid, method, "");
    }

    /**
     * 显示错误页面
     */
    public void showErrorPage(final Uri uri, final int seqid, final String method, final String callback) {
        // Runs directly when already on the main thread and otherwise posts to it, the same
        // pattern toast and the clipboard handlers follow.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    showErrorPageUiThread(uri, seqid, method, callback);
                }
            };
            YSDKThreadManager.getInstance().runOnUIThread(task);
        } else {
            showErrorPageUiThread(uri, seqid, method, callback);
        }
    }

    private void showErrorPageUiThread(Uri uri, int seqid, String method, String callback) {
        int flag = 0;
        try {
            String param = uri.getQueryParameter("flag");
            if (!YSDKTextUtils.ckIsEmpty(param)) {
                flag = Integer.parseInt(param);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            flag = 0;
        }
        // An absent flag or 0 passes false and 1 passes true; any other number shows nothing, and
        // no reply is sent either way.
        if (flag == 0) {
            IconManager.getInstance().showErrorPage(false);
        } else if (flag == 1) {
            IconManager.getInstance().showErrorPage(true);
        }
    }

    /**
     * 显示toast
     *
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void toast(Uri uri, int seqid, String method, String callback) {
        // A duration of 1 gives LENGTH_LONG; an absent, unparsable or other value gives
        // LENGTH_SHORT.
        int type = 0;
        try {
            String param = uri.getQueryParameter("duration");
            if (!YSDKTextUtils.ckIsEmpty(param)) {
                type = Integer.parseInt(param);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            type = 0;
        }
        final String text = uri.getQueryParameter("text");
        // Copied into a final local so the posted Runnable can capture it.
        final int duration = type;
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Shown against the SDK's current Activity, not mContext; no callback reply is
                    // sent.
                    Toast toast = Toast.makeText(YSDKSystem.getInstance().getActivity(), text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                }
            };
            YSDKThreadManager.getInstance().runOnUIThread(task);
        } else {
            Toast toast = Toast.makeText(YSDKSystem.getInstance().getActivity(), text, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 设置剪贴板
     *
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void setClipboard(final Uri uri, final int seqid, final String method, final String callback) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setClipboardUiThread(uri, seqid, method, callback);
                }
            };
            YSDKThreadManager.getInstance().runOnUIThread(task);
        } else {
            setClipboardUiThread(uri, seqid, method, callback);
        }
    }

    private void setClipboardUiThread(Uri uri, int seqid, String method, String callback) {
        String content = uri.getQueryParameter("content");
        // API levels above 10 use the content ClipboardManager with ClipData; older levels fall
        // back to the text ClipboardManager.
        if (Build.VERSION.SDK_INT > 10) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Absent or empty content sets the clipboard to an empty string instead of leaving
                // it unchanged.
                if (YSDKTextUtils.ckIsEmpty(content)) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                } else {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
                }
                mJsBridge.response(callback, seqid, method, "");
            } else {
                // A missing clipboard service answers -2; success carries an empty result.
                mJsBridge.responseFail(callback, seqid, method, -2);
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                if (YSDKTextUtils.ckIsEmpty(content)) {
                    clipboard.setText("");
                } else {
                    clipboard.setText(content);
                }
                mJsBridge.response(callback, seqid, method, "");
            } else {
                mJsBridge.responseFail(callback, seqid, method, -2);
            }
        }
    }

    /**
     * 获取剪贴板
     *
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void getClipboard(final Uri uri, final int seqid, final String method, final String callback) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    getClipboardUiThread(uri, seqid, method, callback);
                }
            };
            YSDKThreadManager.getInstance().runOnUIThread(task);
        } else {
            getClipboardUiThread(uri, seqid, method, callback);
        }
    }

    private void getClipboardUiThread(Uri uri, int seqid, String method, String callback) {
        String content = "";
        if (Build.VERSION.SDK_INT > 10) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                if (clipboard.hasPrimaryClip()) {
                    ClipData clip = clipboard.getPrimaryClip();
                    // Only the first item is read; when it has no text, content stays empty.
                    CharSequence clipText = clip.getItemAt(0).getText();
                    // 非文本内容（如图片、链接）没有文字
                    if (clipText != null) {
                        content = clipText.toString();
                    }
                }
                final JSONObject retObj = new JSONObject();
                try {
                    retObj.put("content", content);
                } catch (Exception e) {
                    e.printStackTrace();
                    mJsBridge.responseFail(callback, seqid, method, -3);
                }
                // The page receives a JSON object with a single content key, empty when the
                // clipboard holds no text.
                mJsBridge.response(callback, seqid, method, retObj.toString());
            } else {
                mJsBridge.responseFail(callback, seqid, method, -2);
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                if (clipboard != null) {
                    if (clipboard.hasText()) {
                        if (clipboard.getText() != null) {
                            content = clipboard.getText().toString();
                        }
                    }
                    final JSONObject retObj = new JSONObject();
                    try {
                        retObj.put("content", content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mJsBridge.responseFail(callback, seqid, method, -3);
                    }
                    mJsBridge.response(callback, seqid, method, retObj.toString());
                } else {
                    mJsBridge.responseFail(callback, seqid, method, -2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //生命周期
    public void onResume() {
        // Pushes to the fixed activity-state callback with seqid 0 and no method, adding state 1
        // as an extra field; onPause sends no such map.
        HashMap<String, String> callbackMap = new HashMap<>();
        //状态值 1：onResume状态
        callbackMap.put("state", "1");
        mJsBridge.response(ACTIVITY_STATE_CHANGE_CALLBACK, 0, null, "onResume", callbackMap);
    }

    public void onPause() {
        mJsBridge.response(ACTIVITY_STATE_CHANGE_CALLBACK, 0, null, "onPause");
    }

    public void onWebViewClose() {
        // Releases the shake sensor so it does not outlive the page; does nothing when shaking was
        // never enabled.
        setShakeState(false);
    }

    /**
     * 是否安装应用宝app
     *
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void isMyAPPInstalled(Uri uri, int seqid, String method, String callback) {
        // Answers 1 or 0 as a string rather than a boolean.
        int retParam = YSDKSystem.getInstance().isPlatformInstalled(ePlatform.MyApp) ? 1 : 0;
        mJsBridge.response(callback, seqid, method, String.valueOf(retParam));
    }

    /**
     * 获取渠道id
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void getChannel(Uri uri, int seqid, String method, String callback) {
        String channelId = YSDKSystem.getInstance().getChannelId();
        mJsBridge.response(callback, seqid, method, channelId);
    }

    /**
     * 获取YSDK版本号
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void getYSDKVersion(Uri uri, int seqid, String method, String callback) {
        String version = YSDKSystem.getInstance().getVersion();
        mJsBridge.response(callback, seqid, method, version);
    }

    public void getGameScreenDir(Uri uri, int seqid, String method, String callback) {
        // The numeric value of the screen direction is sent as a string.
        int retParam = YSDKSystem.getInstance().getGameScreenDir().val();
        mJsBridge.response(callback, seqid, method, String.valueOf(retParam));
    }

    /**
     * 获取应用宝Lite SDK版本号
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void getYYBLiteVersion(Uri uri, int seqid, String method, String callback) {
        String version = YYBVersionHelper.getYYBListVersion();
        mJsBridge.response(callback, seqid, method, version);
    }

    /**
     * 开启或关闭摇一摇功能
     *
     * @param uri
     * @param seqid
     * @param method
     * @param callback
     */
    public void setShake(Uri uri, int seqid, String method, String callback) {
        boolean paramEnable = false;
        try {
            String enable = uri.getQueryParameter("enable");
            if (!TextUtils.isEmpty(enable)) {
                // Only the exact string true enables; anything else, including an absent
                // parameter, disables listening.
                paramEnable = "true".equals(enable);
            }
            setShakeState(paramEnable);
            // Replies with the state actually applied, as true or false.
            mJsBridge.response(callback, seqid, method, String.valueOf(paramEnable));
        } catch (Exception e) {
            e.printStackTrace();
            mJsBridge.responseFail(callback, seqid, method, -3);
        }
    }

    /**
     * 开启或关闭摇一摇功能
     *
     * @param paramEnable
     */
    private void setShakeState(boolean paramEnable) {
        if (paramEnable) {
            //开启摇一摇
            if (sensorManagerHelper == null) {
                sensorManagerHelper = new SensorManagerHelper(mContext);
                sensorManagerHelper.start();
                sensorManagerHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                    @Override
                    public void onShake() {
                        // Each shake pushes onShake to the fixed shake callback with seqid 0.
                        mJsBridge.response(ON_SHAKE_CALLBACK, 0, null, "onShake");
                    }
                });
            }
        } else {
            //关闭摇一摇
            if (sensorManagerHelper != null) {
                sensorManagerHelper.stop();
                // Cleared so a later enable builds a fresh helper.
                sensorManagerHelper = null;
            }
        }
    }

}
