/*
 * Fills string maps with the shared fields of each statistics report: login identity and device
 * identifiers, device and OS details, app package and channel, session ids, a running sequence
 * number, event details, fixed location fields and plugin version. Each add method takes a map or
 * null, creates a HashMap for null, writes into that same map and returns it. Later puts overwrite
 * earlier ones, so call order decides which value wins for keys that several methods write, such
 * as "appid". Static state is shared across calls: a sequence counter, a cached application
 * context and a UUID loaded once per process.
 */
package com.tencent.ysdk.shell.module.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Only static members; StatHelper.reportBeaconData calls the add methods in a fixed order, while
 * normalParam and addExceptionParam bundle smaller subsets of them.
 */
public class StatCommonParam {
    /**
     * SharedPreferences file and key under which getUUID stores the generated id, so the same
     * value survives app restarts.
     */
    private static final String YSDK_STAT_CONFIG = "YSDK_STAT_CONFIG";
    private static final String YSDK_UUID = "uuid";
    /**
     * 默认值
     */
    private static final String DEFAULT_VAL = "-1"; // 默认值
    /**
     * Cached application context; see getApplicationContext for when it gets filled.
     */
    private static Context mApplicationContext;
    /**
     * 序列号
     */
    private static int mParamSequence = 1;
    /**
     * UUID
     */
    private static String mUUID = "";

    /**
     * 登陆用户相关参数
     *
     * @param params
     * @return
     */
    protected static Map<String, String> addUserLogParams(Map<String, String> params, String open_id,
            int platform) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Any Throwable from the identifier lookups goes to StatHelper.reportStatError with the
        // partly filled map, which adds the stack trace and exception fields to that same map
        // before it is returned here.
        try {
            addUserLogParamsInner(params, open_id, platform);
        } catch (Throwable e) {
            StatHelper.reportStatError(params, e);
        }
        return params;
    }

    /**
     * Any exception thrown here propagates to addUserLogParams, which catches and reports it.
     */
    private static void addUserLogParamsInner(Map<String, String> params, String open_id,
            int platform) {
        // An empty open_id (normalParam always passes "" with platform 0) means the stored login
        // record is used, and both open_id and platform are replaced from it, so the caller's
        // platform is ignored in that case.
        if (TextUtils.isEmpty(open_id)) {
            UserLoginRet ret = UserApi.getInstance().getLoginRecord();
            open_id = ret.open_id;
            platform = ret.platform;
        }

        // Platform codes 1, 2 and 7 map to "qq", "wx" and "guest"; any other code is written as
        // its decimal text, e.g. platform 0 gives login_type "0". login_id is the open_id in every
        // branch.
        switch (platform) {
            case 1: {
                params.put("login_id", open_id);
                params.put("login_type", "qq");
                break;
            }
            case 2: {
                params.put("login_id", open_id);
                params.put("login_type", "wx");
                break;
            }
            case 7: {
                params.put("login_type", "guest");
                params.put("login_id", open_id);
                break;
            }
            // 其他登录
            default: {
                params.put("login_type", String.valueOf(platform));
                params.put("login_id", open_id);
            }
        }
        // user_id carries the same open_id as login_id.
        params.put("user_id", open_id); //用户唯一标示

        params.put("qimei", StatApi.getQImei());  //qimei号
        params.put("qimei36", DeviceUtils.getQImei36()); //qimei36号
        params.put("imei", StatApi.getInstance().getIMEI()); // imei
        // imei1 and imei2 take the first two entries of the returned array; a null or shorter
        // array leaves the missing slot as a null value in the map.
        String[] imeis = DeviceUtils.getImeis(YSDKSystem.getInstance().getApplicationContext());
        params.put("imei1", (imeis != null && imeis.length > 0) ? imeis[0] : null);
        params.put("imei2", (imeis != null && imeis.length > 1) ? imeis[1] : null);
        params.put("imsi1", DeviceUtils.getImsi(getApplicationContext())); //imsi号
        params.put("mac", DeviceUtils.getMacAddress(getApplicationContext())); //mac地址
        // Per-install id from getUUID, generated once and then reused from memory or
        // SharedPreferences.
        params.put("uuid", getUUID(getApplicationContext()));
        params.put("oaid", DeviceUtils.getOAID());
        params.put("guid", null); // 游戏内部标示
        params.put("country", Locale.getDefault().getCountry()); // 国家
        params.put("timezone", TimeZone.getDefault().getID()); // 时区
        params.put("yyb_installed", StatApi.getYYBInstallState()); // 应用宝安装状态
    }

    /**
     * 设备机型参数
     *
     * @param params
     * @return
     */
    protected static Map<String, String> addDeviceLogParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Fields are written inline; a failure part way leaves the earlier keys in place and the
        // error is reported into this same map.
        try {
            // sdk_version, sdk_o_version and ysdk_version all carry the same YSDKSystem version
            // string.
            params.put("sdk_version", YSDKSystem.getInstance().getVersion()); //SDK版本
            params.put("sdk_o_version", YSDKSystem.getInstance().getVersion());
            params.put("android_id", DeviceUtils.getAndroidId(YSDKSystem.getInstance().getApplicationContext())); //andriodid
            params.put("android_id_sdcard", DeviceUtils.getAndroidIdInSdCard(YSDKSystem.getInstance().getApplicationContext())); //andriodid
            // ip and wifi_bssid are always the fixed DEFAULT_VAL "-1" and are not read from the
            // device.
            params.put("ip", DEFAULT_VAL); //IP
            params.put("locale", Locale.getDefault().toString()); // 区域
            params.put("network_type", APNUtil.getNetworkType(getApplicationContext())); //网络类型
            params.put("wifi_bssid", DEFAULT_VAL);//wifi_bssid
            params.put("brand", DeviceUtils.getBrand());//手机品牌
            params.put("model", DeviceUtils.getModel());//机型
            params.put("resolution", DeviceUtils.getAbsolutelyResolution(getApplicationContext()));//分辨率
            params.put("dpi", String.valueOf(DeviceUtils.getDpi(getApplicationContext())));// dpi
            params.put("os_type", "android");//操作系统
            params.put("os_version", DeviceUtils.getSystemVersion());//系统版本
            params.put("ysdk_version", YSDKSystem.getInstance().getVersion()); //SDK版本
            params.put("media_type", PackageUtils.getPackageName(getApplicationContext())); //包名
            params.put("media_version", PackageUtils.getAppVersionName(getApplicationContext())); //版本号
            params.put("media_channel", YSDKSystem.getInstance().getChannelId()); //渠道号
            // Session fields come from YSDKLifeCycle; addExceptionParam copies the same three into
            // error reports.
            params.put("session_id", YSDKLifeCycle.getSessionId());
            params.put("session_start_time", YSDKLifeCycle.getSessionStartTime());
            params.put("last_session_id", YSDKLifeCycle.getLastSessionId());
            params.put("sn", StatApi.getSN());
        } catch (Throwable e) {
            StatHelper.reportStatError(params, e);
        }

        return params;
    }

    /**
     * 上报事件参数
     *
     * @param params       map的上报参数
     * @param eventCode    上报事件的名称
     * @param costTime     上报事件的时间
     * @param param_errorc 上报事件的错误码
     * @param extraMsgs    上报事件的扩展信息
     * @param platform     上报事件的平台
     * @param args         上报事件的自定义参数
     */

    protected static Map<String, String> addEventLogParams(Map<String, String> params, String eventCode,
            long costTime, int param_errorc, String extraMsgs, int platform, Map<String, String> args) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        try {
            // event_time receives the value passed as costTime; reportBeaconData passes its
            // startTime here, not the elapsed time.
            params.put("event_code", eventCode); //事件id
            params.put("event_time", String.valueOf(costTime)); //事件时间
            // A non-null args map belongs to the caller and gets the CPU, error and app keys below
            // added to it; reportBeaconData later hands that same map to StatApi.reportEvent.
            if (args == null) {
                args = new HashMap<String, String>();
            }
            args.put("architecture", DeviceUtils.getCPUArchitecture());
            args.put("is_64ibt", String.valueOf(DeviceUtils.getIs64bit()));
            args.put("cpu_model", DeviceUtils.getCpuName());
            args.put("cpu_core_number", String.valueOf(DeviceUtils.getCpuCoreNumber()));
            args.put("param_FailCode", "" + param_errorc); // 扩展参数错误码
            args.put("detail_msg", extraMsgs); //参数的扩展信息
            // Platform 2 selects the WX app id; every other platform value, including 1, selects
            // the QQ app id.
            String appid = (2 == platform) ? YSDKSystem.getInstance().getWXAppId() : ((1 == platform) ? YSDKSystem.getInstance().getQQAppId() : YSDKSystem.getInstance().getQQAppId());
            args.put("appid", appid); //参数的appid
            args.put("open_platform_id",YSDKSystem.getInstance().getQQAppId());
            // App fields go into args rather than params, so they end up inside the encoded
            // event_value.
            addAppLogParams(args);
            // All of args is flattened into one encoded string by generateParams, e.g. entries a=1
            // and b=2 become the encoded form of a=1&b=2 followed by ";".
            params.put("event_value", generateParams(args));//参数的参数值
            params.put("event_value_format", "1"); //参数值格式
        } catch (Throwable e) {
            StatHelper.reportStatError(params, e);
        }

        return params;
    }

    /**
     * Builds key=value pairs joined by "&", encoding each key and value with
     * YSDKURLUtils.getUrlEncodeValue, then encodes the whole joined string a second time and
     * appends ";". Pair order follows the map's iteration order, which for a HashMap is
     * unspecified.
     */
    private static String generateParams(@NonNull Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // first suppresses the "&" before the initial pair, so two entries give k1=v1&k2=v2 with
        // no leading or trailing separator.
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (first) {
                builder.append(YSDKURLUtils.getUrlEncodeValue(entry.getKey()))
                        .append("=")
                        .append(YSDKURLUtils.getUrlEncodeValue(entry.getValue()));
                first = false;
            } else {
                builder.append("&")
                        .append(YSDKURLUtils.getUrlEncodeValue(entry.getKey()))
                        .append("=")
                        .append(YSDKURLUtils.getUrlEncodeValue(entry.getValue()));
            }
        }
        return YSDKURLUtils.getUrlEncodeValue(builder.toString()) + ";";
    }

    protected static Map<String, String> addSequenceLogParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Each call takes a fresh 32-character hex log_id: a random UUID with its four dashes
        // removed.
        String log_id = UUID.randomUUID().toString().replace("-", "");
        // Post-increment: the first report after class load or resetSequenceId gets sequence "1",
        // the next "2", and so on; the counter is static, so it counts across every report in the
        // process.
        params.put("sequence", String.valueOf(mParamSequence++)); //上报序号
        params.put("report_type", "0"); // 上报类型
        params.put("log_id", log_id);
        // log_version is the SDK version, the same value written as sdk_version.
        params.put("log_version", YSDKSystem.getInstance().getVersion());  //日志版本
        return params;
    }

    protected static Map<String, String> addAppLogParams(Map<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        // No try/catch here, so a failure propagates to the caller; addEventLogParams and
        // reportBeaconData both catch it.
        params.put("package_name", getApplicationContext().getPackageName());
        params.put("channel_id", YSDKSystem.getInstance().getChannelId());
        params.put("app_name", PackageUtils.getAppName(getApplicationContext()));
        params.put("app_version", PackageUtils.getAppVersionName(getApplicationContext()));
        // app_version comes from the installed package, while appVersionName and appVersionCode
        // come from YSDKSystem's game version settings.
        params.put("appVersionName", YSDKSystem.getInstance().getGameVersionName());
        params.put("appVersionCode", String.valueOf(YSDKSystem.getInstance().getGameVersionCode()));
        return params;
    }

    protected static Map<String, String> addBizId(Map<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        // biz_id is fixed to "ysdk"; open_platform_id is the QQ app id, the same value
        // addEventLogParams writes into args.
        params.put("biz_id", "ysdk");
        params.put("open_platform_id",YSDKSystem.getInstance().getQQAppId());
        return params;
    }

    /**
     * Works on the args map and writes keys exactly as named, with the platform code stored under
     * "paltform"; there is no try/catch, so errors reach the caller.
     */
    protected static Map<String, String> addNormalParam(int errorCode, String msg, int platform,
            String openid, Map<String, String> args) {
        if (null == args) {
            args = new HashMap<String, String>();
        }
        args.put("paltform", "" + platform);
        args.put("param_FailCode", "" + errorCode);
        args.put("detail_msg", msg);
        args.put("sdk_tag", YSDKSystem.getInstance().getTag());
        args.put("sdk_o_tag", YSDKSystem.getInstance().getTag());
        // timestamp is the wall-clock time in milliseconds when the params are built.
        args.put("timestamp", String.valueOf(System.currentTimeMillis())); //时间戳
        String appid = (2 == platform) ? YSDKSystem.getInstance().getWXAppId() : ((1 == platform) ? YSDKSystem.getInstance().getQQAppId() : YSDKSystem.getInstance().getQQAppId());
        args.put("appid", appid); //参数的appid
        // Concatenation with "" turns a null openid into the text "null".
        args.put("open_id", "" + openid);
        return args;
    }

    /**
     * 地理位置参数
     *
     * @param params
     * @return
     */
    protected static Map<String, String> addLocationLogParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        try {
            // All five location fields are always DEFAULT_VAL "-1"; no location is read.
            params.put("longitude", DEFAULT_VAL); //经度
            params.put("latitude", DEFAULT_VAL); //纬度
            params.put("province", DEFAULT_VAL); //省
            params.put("city", DEFAULT_VAL); //市
            params.put("district", DEFAULT_VAL); //区
        } catch (Throwable e) {
            StatHelper.reportStatError(params, e);
        }
        return params;
    }

    protected static Map<String, String> addPluginParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        try {
            // plugin_version comes from PluginManager's loaded plugin, and plugin_host_version is
            // always "1".
            params.put("plugin_version", String.valueOf(
                    PluginManager.getInstance().getLoadedPluginVersion()));
            params.put("plugin_host_version",
                    String.valueOf(1));
        } catch (Throwable e) {
            StatHelper.reportStatError(params, e);
        }
        return params;
    }

    protected static Context getApplicationContext() {
        // Fetched from YSDKSystem on first use and cached; while YSDKSystem returns null the
        // lookup is retried on each call.
        if (mApplicationContext == null) {
            mApplicationContext = YSDKSystem.getInstance().getApplicationContext();
        }
        return mApplicationContext;
    }

    /**
     * 打点固定参数信息，内含用户、设备、APP、session等信息
     *
     * @param params
     */
    public static HashMap<String, String> normalParam(HashMap<String, String> params) {
        // Passing "" and 0 below makes addUserLogParams take open_id and platform from the stored
        // login record. Device fields come first, then user, then app; no sequence, event or
        // business id keys are added.
        if (params == null) {
            params = new HashMap<String, String>();
        }
        //设备信息
        addDeviceLogParams(params);
        //用户信息
        addUserLogParams(params, "", 0);
        //APP信息
        addAppLogParams(params);
        return params;
    }

    /**
     * 异常上报参数
     *
     * @param params
     * @return
     */
    public static Map<String, String> addExceptionParam(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // A smaller set than reportBeaconData's: business id, sequence, app name, package,
        // version, channel and session fields, without device or user identifiers.
        try {
            //业务Id
            addBizId(params);
            //序列号信息Map
            addSequenceLogParams(params);
            //APP信息
            params.put("app_name", PackageUtils.getAppName(getApplicationContext()));
            params.put("media_type", PackageUtils.getPackageName(getApplicationContext()));
            params.put("media_version", PackageUtils.getAppVersionName(getApplicationContext()));
            params.put("media_channel", YSDKSystem.getInstance().getChannelId());
            params.put("session_id", YSDKLifeCycle.getSessionId());
            params.put("session_start_time", YSDKLifeCycle.getSessionStartTime());
            params.put("last_session_id", YSDKLifeCycle.getLastSessionId());
        } catch (Exception e) {
            // Reported straight through StatApi.reportEvent, since going through reportStatError
            // would call this method again. Only Exception is caught here, not Error.
            StatApi.getInstance().reportEvent("YSDK_Report_Error", false, -1L, -1L, params,
                    null, true);
        }
        return params;
    }

    public static void resetSequenceId() {
        // The next addSequenceLogParams call produces sequence "1" again.
        mParamSequence = 1;
    }

    /**
     * 生成UUID
     *
     * @param context
     * @return
     */
    private static String getUUID(Context context) {
        // Lookup order: the in-memory mUUID, then the stored SharedPreferences value, then a new
        // random 32-character hex id that is saved. apply() writes asynchronously, but mUUID is
        // set first, so later calls in the same process already see the new id.
        try {
            if (TextUtils.isEmpty(mUUID)) {
                SharedPreferences sp = context
                        .getSharedPreferences(YSDK_STAT_CONFIG, Context.MODE_PRIVATE);
                if (sp.contains(YSDK_UUID)) {
                    //如果存在直接从sp读
                    mUUID = sp.getString(YSDK_UUID, "");
                }
                // Also covers a stored value that is empty, which is treated as absent and
                // replaced.
                if (TextUtils.isEmpty(mUUID)) {
                    //如果不存在则重新生成
                    String log_id = UUID.randomUUID().toString().replace("-", "");
                    mUUID = log_id;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(YSDK_UUID, mUUID);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            // On failure the error is reported with a fresh map, and whatever mUUID holds,
            // possibly empty, is returned.
            StatHelper.reportStatError(null, e);
        }
        return mUUID;
    }
}
