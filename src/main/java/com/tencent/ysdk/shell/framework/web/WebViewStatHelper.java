/*
 * Sends statistics for WebView pop-ups through StatHelper: load start, load time, preload time,
 * display duration, close, and load errors. Each event's parameters are built from query fragments
 * of the page URL. Methods with a bypass flag return at once when it is true; the others build a
 * map with fillParams and pass it to reportDuration or straight to StatHelper. The only shared
 * state is mWebviewLoadFinish: reportWebViewClose sets it, and the next reportOtherWindowClose
 * sends it once and clears it.
 */
package com.tencent.ysdk.shell.framework.web;

import android.text.TextUtils;

import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebViewStatHelper {

    private static final String WEBVIEW_LOAD_FINISH = "loadFinish";

    private static final String WEBVIEW_ERROR_CODE = "errorCode";

    private static final String WEBVIEW_ERROR_URL = "errorUrl";

    private static final String WEBVIEW_ERROR_TYPE = "errorType";

    private static final String PUSH_ID = "pushId";

    private static final String BUSSINESS_ID = "bussinessId";

    /**
     * Query-key prefixes that include the equals sign. They are used both to find a key in a URL
     * and to cut out its value.
     */
    private static final String ID_TYPE ="pushId=";

    private static final String BUSSINESS_ID_TYPE ="bussinessId=";

    private static final int WEBVIEW_LOAD_FINISH_CONSTANT = 1;

    private static final int WEBVIEW_LOAD_NOT_FINISH_CONSTANT = 0;

    // -1 表示尚未记录加载结果
    private static int mWebviewLoadFinish = -1;

    /**
     * Close reasons numbered 1 to 4; reportOtherWindowClose folds any value above 4 into
     * CLOSE_BY_OTHERS.
     */
    public static final int CLOSE_BY_CLICK_BUTTON = 1;

    public static final int CLOSE_BY_CLICK_OUT = 2;

    public static final int CLOSE_BY_CLICK_BACK = 3;

    public static final int CLOSE_BY_OTHERS = 4;

    /**
     * String window types. When no type is given, getWindowTypeByUrl yields "1" or "3" from this
     * set.
     */
    public static final String WINDOW_TYPE_TRANCE = "1";

    public static final String WINDOW_TYPE_FORCE = "2";

    public static final String WINDOW_TYPE_H5 = "3";

    public static final String WINDOW_TYPE_TOP_BAR = "4";

    public static final int WINDOW_SCENE_LAUNCH = 1;

    public static final int WINDOW_SCENE_AFTER_LOGIN = 2;

    public static final int WINDOW_SCENE_AFTER_PAY = 3;

    private static final String WINDOW_TYPE = "type";

    private static final String ID = "id";

    private static final String SCENE = "scene";

    private static final String SCENE_TYPE = "scene=";



    /**
     * WebView被关闭时，使用该方法上报关闭消息
     *
     * @param url       webview url
     * @param bypass    是否绕过上报
     * @param closeType 关闭Window的类型，可以是按钮关闭，点击外部关闭和点击返回键关闭
     * @param isSuccess 是否已经加载URL成功
     */
    public static void reportWebViewClose(String url, boolean bypass, int closeType,
            boolean isSuccess) {
        //页面关闭上报
        if (bypass) {
            return;
        }
        // Stored in the static field so that the close report sent next carries loadFinish as 1 or
        // 0.
        mWebviewLoadFinish = isSuccess ? WEBVIEW_LOAD_FINISH_CONSTANT
                : WEBVIEW_LOAD_NOT_FINISH_CONSTANT;
        reportOtherWindowClose(url, closeType, null);
    }

    /**
     * 非精准模式时使用此方法上报，不区分Window的类型
     *
     * @param url       webview的URL
     * @param closeType 关闭Window的类型，可以是按钮关闭，点击外部关闭和点击返回键关闭
     */
    public static void reportOtherWindowClose(String url, int closeType, String windowType) {
        // Only values above 4 are clamped; zero or negative close types pass through unchanged.
        if (closeType > CLOSE_BY_OTHERS) {
        	closeType = CLOSE_BY_OTHERS;
        }
        Map<String, String> params = fillParams(url, windowType);
        params.put("closeType", String.valueOf(closeType));
        // The load result is sent once and then reset. A close that is not preceded by
        // reportWebViewClose therefore omits loadFinish.
        if (mWebviewLoadFinish != -1) {
            params.put(WEBVIEW_LOAD_FINISH, String.valueOf(mWebviewLoadFinish));
            mWebviewLoadFinish = -1;
        }
        // The window type taken from the parameters is also passed as the event's own type
        // argument.
        StatHelper.reportEventData("ysdkMsgBoxExposure", 0, "", params, System.currentTimeMillis(), true, StatConstants.EventType.Click, params.get(WINDOW_TYPE));
    }

    /**
     * WebView被关闭时，使用该方法上报WebView的展示时长
     *
     * @param duration WebView的展示时长
     * @param url      webview URL
     * @param bypass   是否绕过上报
     */
    public static void reportWebViewDurationTime(long duration, String url, boolean bypass) {
        if (bypass) {
            return;
        }
        reportDuration("ysdkMsgBoxDuration", duration, fillParams(url, null));
    }


    /**
     * WebView加载完成后，使用该方法上报加载成功后的网页耗时
     *
     * @param duration 耗时
     * @param url      webview URL
     * @param bypass   是否绕过上报
     */
    public static void reportWebViewLoadTime(long duration, String url, boolean bypass) {
        if (bypass) {
            return;
        }
        reportOtherWindowLoadTime(duration, url, null);
    }

    /**
     * 非精准模式上报，不区分Window的类型
     *
     * @param duration 耗时
     * @param url      webview URL
     */
    public static void reportOtherWindowLoadTime(long duration, String url, String windowType) {
        reportDuration("ysdkMsgBoxLoadDuration", duration, fillParams(url, windowType));
    }

    /**
     * WebView预加载完成后，使用该方法上报预加载的网页耗时
     *
     * @param duration 耗时
     * @param url      webview URL
     * @param windowType 该window的类型
     */
    public static void reportWebViewPreLoadTime(long duration, String url, String windowType, boolean bypass) {
        if (bypass) {
            return;
        }
        Map<String, String> params = fillParams(url, windowType);
        params.put("duration", String.valueOf(duration));

        // A random UUID with its hyphens removed (32 hex characters) tags this single page report.
        String timeToken = UUID.randomUUID().toString().replace("-", "");
        StatHelper.reportPageData( "ysdkMsgBoxPreLoadDuration",0, "", params,System.currentTimeMillis(), true, StatConstants.PageType.PopWindow, params.get(WINDOW_TYPE), timeToken, StatConstants.EventType.Show, params.get(WINDOW_TYPE));
    }

    /**
     * WebView开始加载时上报
     *
     * @param url      url
     * @param bypass   是否绕过上报
     * @param windowType 弹窗类型
     */
    public static void reportWebviewLoadStart(String url, boolean bypass, String windowType) {
        if (bypass) {
            return;
        }
        StatHelper.reportApiEventWithDeviceInfo("ysdkMsgBoxLoadStart", 0, "webview load start", fillParams(url, windowType), System.currentTimeMillis(), true);
    }

    /**
     * WebView加载发生异常时，使用该方法上报具体的错误类型和错误码
     *
     * @param url       webview URL
     * @param errorCode 错误码
     * @param errorType 错误类型
     */
    public static void reportWebViewLoadError(String url, String errorCode, String errorType) {
        // The map sent holds only the failing URL, the error code and the error type.
        HashMap<String, String> params = new HashMap<>();
        params.put(WEBVIEW_ERROR_URL, url);
        params.put(WEBVIEW_ERROR_CODE, errorCode);
        params.put(WEBVIEW_ERROR_TYPE, errorType);
        fillParams(url, null);
        StatHelper.reportApiEventWithDeviceInfo("YSDK_WEBVIEW_LOAD_ERROR", 0, "", params, System.currentTimeMillis(), true);
    }

    /**
     * 给Url追加pushId字段
     *
     * @param url 需要追加字段的url
     * @param pushId pushId
     * @param bussinessId
     * @return 追加url后的字符串
     */
    public static String appendPushID(String url, String pushId, String bussinessId) {
        // A null or empty URL is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String resultUrl = url;
        // The separator is '?' unless the URL already has one; after pushId is added, the next
        // separator must be '&'. Example: "a.html" with pushId 7 and bussinessId 9 gives
        // "a.html?pushId=7&bussinessId=9", and "a.html?x=1" gives
        // "a.html?x=1&pushId=7&bussinessId=9".
        String urlAppender = "?";
        if (url.contains(urlAppender)) {
            urlAppender = "&";
        }
        // pushId is skipped when the URL already contains "pushId=" or when the value is null or
        // empty.
        if (!url.contains(ID_TYPE) && !TextUtils.isEmpty(pushId)) {
            resultUrl = resultUrl + urlAppender +  ID_TYPE + pushId;
            urlAppender = "&";
        }

        // This check looks for the bare text "bussinessId" in the URL built so far, so any earlier
        // occurrence of that text stops the append.
        if (!resultUrl.contains(BUSSINESS_ID) && !TextUtils.isEmpty(bussinessId)) {
            resultUrl = resultUrl + urlAppender +  BUSSINESS_ID_TYPE + bussinessId;
        }
        return resultUrl;
    }

    private static void reportDuration(final String eventName, long duration, Map<String, String> params) {
        // duration is added to the caller's map before sending, so the map passed in is changed.
        params.put("duration", String.valueOf(duration));
        StatHelper.reportApiEventWithDeviceInfo(eventName, 0, "", params, System.currentTimeMillis(), true);
    }

    private static Map<String, String> fillParams(String url, String windowType) {
        // A null windowType means the type is derived from the URL; any other value, even an empty
        // one, is used as given.
        String type = windowType == null ? getWindowTypeByUrl(url) : windowType;
        String scene = getWindowSceneByUrl(url);
        String id = getWindowIdByUrl(url);
        String bussinessId = getBussinessIdByUrl(url);
        // A new map is built on each call, so callers may add keys such as duration or closeType
        // without affecting other reports. A key missing from the URL gets an empty string, while
        // url itself may be null.
        Map<String, String> params = new HashMap<>();
        params.put(WINDOW_TYPE, type);
        params.put(SCENE, scene);
        params.put(ID, id);
        params.put(BUSSINESS_ID, bussinessId);
        params.put("url", url);
        return params;
    }

    // 通过URL的内容来区分消息中心的type，URL含alpha=0时为透明弹窗
    private static String getWindowTypeByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // "1" matches WINDOW_TYPE_TRANCE and "3" matches WINDOW_TYPE_H5; any URL containing
        // "alpha=0" gets the first.
        if (url.contains("alpha=0")) {
            return "1";
        } else {
            return "3";
        }
    }

    /**
     * Each of these getters returns an empty string when the URL is empty or lacks the key.
     */
    private static String getWindowSceneByUrl(String url) {
        if (!TextUtils.isEmpty(url)&&url.contains(SCENE_TYPE)) {
            return subStringFromObject(url, SCENE_TYPE);
        }
        return "";
    }

    private static String getWindowIdByUrl(String url) {
        if (!TextUtils.isEmpty(url)&&url.contains(ID_TYPE)) {
            return subStringFromObject(url, ID_TYPE);
        }
        return "";
    }

    private static String getBussinessIdByUrl(String url) {
        if (!TextUtils.isEmpty(url)&&url.contains(BUSSINESS_ID_TYPE)) {
            return subStringFromObject(url, BUSSINESS_ID_TYPE);
        }
        return "";
    }

    private static String subStringFromObject(String url, String character) {
        int idTypeLength = character.length();

        // Takes the text after the first occurrence of the key, up to the next '&' or the end of
        // the URL. Example: "p?scene=2&pushId=5" gives "2" for "scene=" and "5" for "pushId=".
        String subString = url.substring(url.indexOf(character) + idTypeLength);
        if (subString.contains("&")) {
            subString = subString.substring(0, subString.indexOf("&"));
        }
        return subString;
    }
}
