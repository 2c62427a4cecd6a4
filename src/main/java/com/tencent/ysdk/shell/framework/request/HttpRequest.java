/*
 * Base class for the SDK's HTTP requests. It builds a query string of common parameters, a
 * signature and an encrypted block of device fields, and turns each raw response into a call to
 * one of two abstract hooks that subclasses implement. A subclass passes its path to the
 * constructor and supplies getUrl; getBaseUrl and getBaseParams give it the resolved domain plus
 * path and the parameter string. The shared mHttpResponseHandler parses the JSON body, calls
 * onRequestSuccess or onRequestFailure, and then reports a "ysdkHttpRequest" stat event timed from
 * requestTime. The domain and the origin host are cached in static fields that all instances share
 * after the first lookup.
 */
package com.tencent.ysdk.shell.framework.request;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.encrypt.HttpRequestEncryptFactory;
import com.tencent.ysdk.shell.framework.request.encrypt.SigEncryptHelper;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.apk.YYBUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class HttpRequest {
    private static final String LOG_TAG = "YSDK_REQUEST";

    /**
     * Each parameter is written as key, "=", value, and pairs are joined with "&"; both builders
     * put "&" before every pair, not between them.
     */
    public static final String HTTP_REQ_ENTITY_MERGE = "=";
    public static final String HTTP_REQ_ENTITY_JOIN = "&";

    public static final String PARAM_SIG = "sig";//签名
    public static final String PARAM_APPID = "appid";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_OPENID = "openid";
    public static final String PARAM_PLATFORM_LOGIN = "loginplatform";
    public static final String PARAM_ANDROID = "pay_os";
    public static final String PARAM_YYB_INSTALL = "yyb_install";
    public static final String PARAM_YYB_VER = "yyb_vercode";
    public static final String PARAM_YYB_NAME = "yyb_vername";
    public static final String PARAM_YYB_APP = "yyb_app";
    /**
     * These two keys carry the encryption type (always "default" here) and the encrypted block
     * built by getEncryptParams.
     */
    public static final String PARAM_ENCRYPT_TYPE = "sk";
    public static final String PARAM_ENCRYPT_VAL = "sf";
    public static final String PARAM_BRAND = "pay_brand";

    public static final String PARAM_MODEL = "pay_model";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_QIMEI = "qimei";
    public static final String PARAM_IMEI2 = "imei2";
    public static final String PARAM_OPERATOR = "operator";
    public static final String PARAM_APN = "apn";
    public static final String PARAM_APP_NAME = "app_name";
    public static final String PARAM_APP_VERSION = "app_version";
    public static final String PARAM_CHANNEL_ID = "channel_id";
    public static final String PARAM_ORIENTATION = "orientation";
    public static final String PARAM_RESOULUTION = "resolution";
    public static final String PARAM_QIMEI36 = "qimei36";

    public static final String ENCRYPT_TYPE_DEFAULT_VAL = "default";

    public static final String PARAM_OFFERID = "offerid";
    public static final String PARAM_WX_APPID = "wx_appid";
    public static final String PARAM_QQ_APPID = "qq_appid";

    public static final String PARAM_ANTIADDICT_SWITCH = "anti_hope_switch";

    public static final String DURATION_TIME = "duration_time";

    /**
     * Relative path appended to the domain; the constructor makes sure it is never null.
     */
    protected String path = "";
    /**
     * Start time in milliseconds, used for both DURATION_TIME and requestCost; it must be set
     * before the request is sent, or the durations count from zero.
     */
    protected long requestTime = 0L;
    public byte[] data = null;
    public HashMap<String, String> cookieInfo = new HashMap<>();

    /**
     * Controls whether imei, qimei and imei2 go into the encrypted map; qimei36 is added either
     * way.
     */
    protected boolean reportIMEI = true; // 默认上报IMEI

    /**
     * Static caches filled on first use and shared by every request instance.
     */
    protected static String HTTP_DOMAIN = "";
    protected static String HTTP_ORIGIN_HOST = "";

    /**
     * Shared callback that maps transport results to the subclass hooks and sends one stat event
     * per response.
     */
    public HTTPRequestHandler mHttpResponseHandler = new HTTPRequestHandler() {
        @Override
        public void onSuccess(int statusCode, String responseBody) {
            try {
                if (YSDKTextUtils.ckIsEmpty(responseBody)) {
                    Logger.e(LOG_TAG, "responseBody is null");
                    // An empty body is passed to onRequestFailure, then logged and reported.
                    onRequestFailure(100103, "responseBody is null");
                    reportHttpRequestEvent(statusCode, 0, "responseBody is null", 100103);
                    return;
                }

                SafeJSONObject rsp;
                // The code reported is errcode when the body has it, otherwise ret; for example
                // {"ret":0,"errcode":1001} reports 1001 and {"ret":-1} reports -1.
                int ret = -1;
                int finalErrorCode;
                try {
                    rsp = new SafeJSONObject(responseBody);
                    ret = rsp.getInt("ret");
                    int errcode = 0;
                    if (rsp.has("errcode")) {
                        errcode = rsp.getInt("errcode");
                        finalErrorCode = errcode;
                    } else {
                        finalErrorCode = ret;
                    }
                    // 统计耗时
                    rsp.put(DURATION_TIME, System.currentTimeMillis() - requestTime);
                    onRequestSuccess(ret, rsp);
                } catch (JSONException e) {
                    finalErrorCode = 100104;
                    onRequestFailure(finalErrorCode, responseBody);
                }

                // Sent for both parsed and unparseable bodies, always with eFlag 0.
                reportHttpRequestEvent(statusCode, 0, "http request success", finalErrorCode);
            } catch (Exception e) {
                StatHelper.reportStatError(null, e);
                Logger.e(LOG_TAG, e);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            // Status 0 through 300 maps to 100000 and anything above 300 to 100102; a 404 gives
            // 100102, and status 0 gives 100000.
            int finalCode = 100000;
            if (statusCode != 0) {
                if (statusCode > 300) {
                    finalCode = 100102;
                }
            }
            // The status is added to the message so the hook can tell failures apart, e.g.
            // "timeout statusCode=0".
            String finalErrorMsg = errorMsg + " statusCode=" + statusCode;
            onRequestFailure(finalCode, finalErrorMsg);

            // Failures are reported with eFlag -1; successes use 0.
            reportHttpRequestEvent(statusCode, -1, "http request failed", finalCode);
        }

        // Reports the path, the time since requestTime, the HTTP status and the mapped error code,
        // together with device information.
        public void reportHttpRequestEvent(int statusCode, int eFlag, String msg, int errorCode) {
            Map<String, String> stParams = new HashMap<>();
            stParams.put("path", path);
            stParams.put("requestCost", String.valueOf(System.currentTimeMillis() - requestTime));
            stParams.put("statusCode", String.valueOf(statusCode));
            stParams.put("errorCode", String.valueOf(errorCode));

            StatHelper.reportApiEventWithDeviceInfo("ysdkHttpRequest",
                    eFlag, msg, stParams, requestTime, true);
        }
    };

    protected abstract void onRequestSuccess(int ret, SafeJSONObject rsp);

    protected abstract void onRequestFailure(int errorCode, String errorMsg);

    /**
     * A null or empty path is stored as "", so getBaseUrl then gives only the domain.
     */
    protected HttpRequest(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.d(LOG_TAG, "path is null");
            this.path = "";
        } else {
            this.path = path;
        }
    }

    /**
     * 获取原始的域名
     */
    public String getOriginHostName() {
        if (YSDKTextUtils.ckIsEmpty(HTTP_ORIGIN_HOST)) {
            HTTP_ORIGIN_HOST = YSDKSystem.getInstance().getDomain();
            HTTP_ORIGIN_HOST = HTTP_ORIGIN_HOST.replace("https://", "");
            HTTP_ORIGIN_HOST = HTTP_ORIGIN_HOST.replace("http://", "");
            if (YSDKTextUtils.ckIsEmpty(HTTP_ORIGIN_HOST)) {
                Logger.e(LOG_TAG, "OriginHostName is not found in config file");
                return "";
            } else {
                Logger.e(LOG_TAG, "OriginHostName=" + HTTP_ORIGIN_HOST);
                return HTTP_ORIGIN_HOST;
            }
        }
        return HTTP_ORIGIN_HOST;
    }

    protected abstract String getUrl();

    /**
     * The domain comes from getDomain, which runs it through HttpDNSManager first.
     */
    protected String getBaseUrl() {
        return getDomain() + path;
    }

    /**
     * Same as the three-argument form, with no extra parameters to encrypt.
     */
    protected String getBaseParams(ePlatform platform, String openId) throws Exception {
        return getBaseParams(platform, openId, null);
    }

    /**
     * 获取基础参数
     *
     * @param params   额外透传参数
     */
    protected String getBaseParams(ePlatform platform, String openId, Map<String, Object> params) throws Exception {
        // The plain parameters and the encrypted fields are built separately. The encryption then
        // reuses the plain map's timestamp, so the signature and the cipher share one timestamp.
        Map<String, Object> baseParamMap = generateBaseParams(platform, openId);
        Map<String, Object> encryptMap = generateEncryptMap(params);

        // The result starts with "&", for example "&timestamp=…&appid=…&sk=default&sf=…". Plain
        // pairs come in HashMap iteration order, not in the order they were put.
        return getBaseParams(baseParamMap) + HTTP_REQ_ENTITY_JOIN + getEncryptParams((String) baseParamMap.get(PARAM_TIMESTAMP), encryptMap);
    }

    /**
     * Serialises every entry as "&key=value" with no extra encoding; values must already be
     * URL-encoded where needed.
     */
    private String getBaseParams(Map<String, Object> baseParams) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> entry : baseParams.entrySet()) {
            sb.append(HTTP_REQ_ENTITY_JOIN)
                    .append(entry.getKey())
                    .append(HTTP_REQ_ENTITY_MERGE)
                    .append(entry.getValue());
        }

        return sb.toString();
    }


    /**
     * A platform other than QQ or WX falls back to QQ for the appid and signature. The
     * loginplatform field still carries the caller's platform.val().
     */
    protected Map<String, Object> generateBaseParams(ePlatform platform, String openId) throws Exception {
        Map<String, Object> baseParams = new HashMap<>();

        ePlatform finalPlatform = (ePlatform.QQ == platform || ePlatform.WX == platform) ? platform : ePlatform.QQ;
        String timestamp = String.valueOf(System.currentTimeMillis());
        baseParams.put(PARAM_TIMESTAMP, timestamp);
        // Config errors from getAppIdByPlatform are thrown out of this method here, before the
        // signature is tried.
        baseParams.put(PARAM_APPID, getAppIdByPlatform(finalPlatform));

        String sig = "";
        // If signing fails, the error is reported and logged, and the request goes ahead with an
        // empty sig.
        try {
            sig = SigEncryptHelper.e(timestamp, getAppIdByPlatform(finalPlatform), openId, YSDKSystem.getInstance().getVersion());
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
            Logger.e(LOG_TAG, e);
        }

        baseParams.put(PARAM_SIG, sig);
        // timestamp, appid, sig, pay_os and the anti-addiction switch are stored without URL
        // encoding; the other values are encoded.
        baseParams.put(PARAM_VERSION, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getVersion()));
        baseParams.put(PARAM_OPENID, YSDKURLUtils.getUrlEncodeValue(openId));
        baseParams.put(PARAM_PLATFORM_LOGIN, platform.val());
        baseParams.put(PARAM_ANDROID, Build.VERSION.SDK_INT);

        // If YYB is installed, its install flag, version name, version code and label are added;
        // otherwise yyb_install is 0. If anything here throws, the catch sets yyb_install to 0,
        // and any YYB fields already added stay.
        try {
            PackageInfo yyb = YYBUtils.getInstalledYYBInfo();
            if (yyb != null) {
                baseParams.put(PARAM_YYB_INSTALL, YSDKURLUtils.getUrlEncodeValue(String.valueOf(1)));
                baseParams.put(PARAM_YYB_NAME, YSDKURLUtils.getUrlEncodeValue(String.valueOf(yyb.versionName)));
                baseParams.put(PARAM_YYB_VER, YSDKURLUtils.getUrlEncodeValue(String.valueOf(yyb.versionCode)));
                baseParams.put(PARAM_YYB_APP, YSDKURLUtils.getUrlEncodeValue(
                        String.valueOf(yyb.applicationInfo.loadLabel(YSDKSystem.getInstance().getApplicationContext().getPackageManager()))));
            } else {
                baseParams.put(PARAM_YYB_INSTALL, YSDKURLUtils.getUrlEncodeValue(String.valueOf(0)));
            }
            baseParams.put(PARAM_ANTIADDICT_SWITCH, YSDKSystem.getInstance().getAntiAddictionSwitch());
        } catch (Exception e) {
            baseParams.put(PARAM_YYB_INSTALL, YSDKURLUtils.getUrlEncodeValue(String.valueOf(0)));
            Logger.e(LOG_TAG, "get YYBInstallInfo err");
        }
        baseParams.put(PARAM_APP_NAME, YSDKURLUtils.getUrlEncodeValue(PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext())));
        baseParams.put(PARAM_APP_VERSION, YSDKURLUtils.getUrlEncodeValue(PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext())));
        baseParams.put(PARAM_QQ_APPID, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getQQAppId()));
        baseParams.put(PARAM_WX_APPID, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getWXAppId()));
        baseParams.put(PARAM_OFFERID, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
        baseParams.put(PARAM_CHANNEL_ID, YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getChannelId()));
        baseParams.put(PARAM_ORIENTATION, YSDKURLUtils.getUrlEncodeValue(String.valueOf(DeviceUtils.getOrientation(YSDKSystem.getInstance().getApplicationContext()))));
        baseParams.put(PARAM_RESOULUTION, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getResolution(YSDKSystem.getInstance().getApplicationContext())));
        // Put again outside the try, so the switch is sent even when the YYB block throws before
        // reaching it.
        baseParams.put(PARAM_ANTIADDICT_SWITCH, YSDKSystem.getInstance().getAntiAddictionSwitch());


        return baseParams;
    }

    /**
     * Caller parameters are copied first, so device fields with the same key replace them. Caller
     * values are used as given, without URL encoding.
     */
    protected Map<String, Object> generateEncryptMap(Map<String, Object> params) {

        Map<String, Object> encryptParams = new HashMap<>();

        if (params != null && !params.isEmpty()) {
            encryptParams.putAll(params);
        }

        if (!TextUtils.isEmpty(Build.BRAND)) {
            encryptParams.put(PARAM_BRAND, YSDKURLUtils.getUrlEncodeValue(Build.BRAND));
        }

        if (!TextUtils.isEmpty(Build.MODEL)) {
            encryptParams.put(PARAM_MODEL, YSDKURLUtils.getUrlEncodeValue(Build.MODEL));
        }
        // The three identifiers are read only when reportIMEI is true.
        if (reportIMEI) {
            encryptParams.put(PARAM_IMEI, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getImei(YSDKSystem.getInstance().getApplicationContext())));
            encryptParams.put(PARAM_QIMEI, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getQImei()));
            encryptParams.put(PARAM_IMEI2, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.buildImei2WithOAID(YSDKSystem.getInstance().getApplicationContext())));
        }
        encryptParams.put(PARAM_QIMEI36, YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getQImei36()));
        encryptParams.put(PARAM_OPERATOR, YSDKURLUtils.getUrlEncodeValue(APNUtil.getSimOperator(YSDKSystem.getInstance().getApplicationContext())));
        encryptParams.put(PARAM_APN, YSDKURLUtils.getUrlEncodeValue(APNUtil.getNetworkType(YSDKSystem.getInstance().getApplicationContext())));

        return encryptParams;
    }

    /**
     * An empty or null map gives "". Otherwise every pair is serialised and the whole string is
     * encrypted under the "sf" key with type "default".
     */
    protected String getEncryptParams(String timestamp, Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();

        if (map == null || map.isEmpty()) {
            return "";
        }

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(HTTP_REQ_ENTITY_JOIN)
                    .append(entry.getKey())
                    .append(HTTP_REQ_ENTITY_MERGE)
                    .append(entry.getValue());
        }

        return PARAM_ENCRYPT_TYPE +
                HTTP_REQ_ENTITY_MERGE +
                ENCRYPT_TYPE_DEFAULT_VAL +
                HTTP_REQ_ENTITY_JOIN +
                PARAM_ENCRYPT_VAL +
                HTTP_REQ_ENTITY_MERGE +
                encrypt(timestamp, sb.toString());
    }

    /**
     * Drops the single leading "&" left by the builder, so "&pay_brand=X&apn=wifi" becomes
     * "pay_brand=X&apn=wifi". An empty result, before or after trimming, gives "".
     */
    private String encrypt(String timestamp, String params) {
        if (TextUtils.isEmpty(params)) { // 参数为空,返回空
            return "";
        }

        if (params.startsWith(HTTP_REQ_ENTITY_JOIN)) {
            params = params.substring(1);
        }

        if (TextUtils.isEmpty(params)) {
            return "";
        }

        // The encryptor supplied by the factory gets the request timestamp along with the
        // serialised pairs.
        return HttpRequestEncryptFactory.getHttpRequestEncrypt().encrypt(timestamp, params);
    }

    /**
     * Platforms are compared by val(). A WX appid must be non-empty and start with "wx". A QQ
     * appid must parse as a positive long, so "0" throws the config error and a non-numeric value
     * throws NumberFormatException.
     */
    private String getAppIdByPlatform(ePlatform platform) throws Exception {
        String appId;
        if (platform.val() == ePlatform.WX.val()) {
            appId = YSDKSystem.getInstance().getWXAppId();
            if (TextUtils.isEmpty(appId) || !appId.startsWith("wx")) {
                throw new RuntimeException("应用WXAppid配置错误，请检查YSDKConfig.ini");
            }
        } else {
            appId = YSDKSystem.getInstance().getQQAppId();
            if (TextUtils.isEmpty(appId) || Long.parseLong(appId) <= 0) {
                throw new RuntimeException("应用QQAppid配置错误，请检查YSDKConfig.ini");
            }
        }

        return appId;
    }

    /**
     * Empty by default; subclasses can override it to set headers or timeouts on the connection.
     */
    public void setURLConnectionCustomParam(HttpURLConnection conn) {
    }

    /**
     * Caches the configured domain, but asks HttpDNSManager on every call. An empty config returns
     * "", so the URL is then only the path.
     */
    private String getDomain() {
        if (YSDKTextUtils.ckIsEmpty(HTTP_DOMAIN)) {
            HTTP_DOMAIN = YSDKSystem.getInstance().getDomain();
            if (YSDKTextUtils.ckIsEmpty(HTTP_DOMAIN)) {
                Logger.e(LOG_TAG, "Domain is not found in config file");
                return "";
            }
        }

        return HttpDNSManager.getInstance().getHttpDns(HTTP_DOMAIN);
    }
}
