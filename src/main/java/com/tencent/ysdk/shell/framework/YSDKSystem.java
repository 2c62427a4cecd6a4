/*
 * Holds the SDK's process-wide state in a lazily created singleton and runs its start-up in a
 * fixed order. The host calls init(Application, LoadedPluginInfo) to store the application
 * context, onCreate(Activity) to record the activity and read app ids and debug flags from Config
 * once, and then init(boolean). That last call runs initSdk only when an activity is already
 * recorded and start-up has not finished. initSdk brings up logging, game info, modules, cloud
 * settings, reporting, ads and a background web environment, timing each stage into a map that is
 * reported off the calling thread. The lifecycle and intent callbacks do nothing until mInited is
 * set, and the getters expose the stored ids, domain, activity and platform package checks.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.ysdk.so.SoInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginInfoActivity;
import com.tencent.ysdk.shell.framework.common.EnumScreenDir;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.ad.ADManager;
import com.tencent.ysdk.shell.module.cloud.CloudSettingApiImpl;
import com.tencent.ysdk.shell.module.hades.HadesApi;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserDurationTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class YSDKSystem {
    public static final String KEY_LOG_LEVEL = "YSDK_LOG_LEVEL";
    public static final String KEY_QQ_APPID = "QQ_APP_ID";
    public static final String YSDK_CONFIG_FILE = "ysdkconf.ini";
    public static final String YSDK_VERSION = "1.8.1";
    public static final String YSDK_TAG = "Tag_YSDK_1.3.0.11_100";
    private static final String YSDK_PATCH_SO = "YSDK";
    private static final String CLOUD_GAME_SCHEME_PREFIX = "tencentysdk";
    private static final boolean IS_TEST_VERSION = false;
    private static final String LOG_TAG = "YSDK";
    private static final String LOG_INIT_TAG = "YSDK_INIT";
    /**
     * These numbers become the suffix of the timing-map keys built in initSdk, so "init_time_1"
     * holds the logger stage and "init_time_7" the whole of initSdk.
     */
    private static final int STAT_INIT_TIME_HOT = 1;
    private static final int STAT_INIT_TIME_CONFIG = 2;
    private static final int STAT_INIT_TIME_SERVER_GAME = 3;
    private static final int STAT_INIT_TIME_PERMISSION = 4;
    private static final int STAT_INIT_TIME_MODULE = 5;
    private static final int STAT_INIT_TIME_CLOUD = 6;
    private static final int STAT_INIT_TIME_ALL = 7;
    /**
     * volatile is what makes the double-checked locking in getInstance work, so another thread
     * never sees a half-built instance.
     */
    private static volatile YSDKSystem instance;
    /**
     * Static and set at the start of initSdk, then read again by the reporting runnable on a
     * worker thread as the event's start time.
     */
    private static long sInitStartTime;
    private boolean isX5Inited = false;
    private boolean preInit;
    /**
     * Set inside initSdk right after the cloud settings pull; it blocks repeat init calls, the
     * lifecycle and intent callbacks, and the forwarding in setSensitivePermissionStatus.
     */
    private boolean mInited = false;
    private boolean mIsDev = false;
    private boolean mIsDdebug = false;
    private boolean mIsHostDebugMode = false;

    private Activity mActivity = null;
    private Context mApplicationContext = null;
    private String mQQAppId = "";
    private String mWXAppId = "";
    private String mOfferId = "";
    /**
     * Stays -1 until init(boolean) finishes, then becomes 1 or 0 from the
     * YSDK_ANTIADDICTION_SWITCH config switch.
     */
    private int mAntiAddictionSwitch = -1;
    /**
     * Held in whole seconds, not milliseconds; see onPause.
     */
    private long mPauseTime = 0;
    private String mAppPkgName;
    /**
     * Defaults to open; a value set before start-up is only stored, and initSdk applies it once
     * mInited is true.
     */
    private boolean mIsSensitivePermissionOpen = true;
    private boolean autoLoginByYSDK = true;
    /**
     * Cached result of getDomain; a non-empty value is returned from then on without reading
     * preferences or Config again.
     */
    private String mHttpDomain;
    private String mMainActivityClzName;
    /**
     * One-shot guard, so checkFreeLoginActivity queries the package manager at most once per
     * instance.
     */
    private boolean isCheckFreeLoginActivityConfig;
    private LoadedPluginInfo mPluginInfo = null;

    private YSDKSystem() {
    }

    /**
     * The first null check skips the lock on the common path, and the second, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static YSDKSystem getInstance() {
        if (instance == null) {
            synchronized (YSDKSystem.class) {
                if (instance == null) {
                    instance = new YSDKSystem();
                }
            }
        }
        return instance;
    }

    /**
     * Stores only the context, with no lifecycle registration or plugin info, unlike
     * init(Application, LoadedPluginInfo).
     */
    public void setupApplicationContext(Application application) {
        mApplicationContext = application;
    }

    /**
     * Must run before onCreate, which reads the application info through mApplicationContext and
     * would fail on a null context.
     */
    public void init(Application application, LoadedPluginInfo loadedPluginInfo) {
        mApplicationContext = application;
        YSDKLifeCycle.register(application);
        mPluginInfo = loadedPluginInfo;
        Logger.e(
                "YSDK_PLUGIN",
                "init信息: com.tencent.ysdk.shell"
        );
    }

    /**
     * Needs onCreate to have stored an activity first, or it logs and returns without starting; a
     * second call after a successful start also returns early because initSdk set mInited.
     */
    public void init(boolean autoLoginByYSDK) {
        if (mInited) {
            Logger.e(LOG_INIT_TAG, "ysdk had init");
            return;
        }
        if (mActivity == null) {
            Logger.e("YSDK_DOCTOR", "YSDK init : activity is null");
            return;
        }
        this.autoLoginByYSDK = autoLoginByYSDK;
        initSdk(mActivity);
        // Times only the duration task and the tips that follow; printInitLog shows the cost only
        // in debug mode.
        long user = System.currentTimeMillis();
        TaskManager.getInstance().addTask(new UserDurationTask());
        if (isDebug()) {
            UserTips.showTestVersionInfo();
        }
        UserTips.showYSDKInit();
        printInitLog("UserTips : " + (System.currentTimeMillis() - user));
        // Read after initSdk, so Config was already loaded by onCreate; enabled gives 1, otherwise
        // 0.
        mAntiAddictionSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
        Log.d(LOG_TAG, "onCreate end");
    }

    /**
     * mActivity is replaced on every call, but preInit makes the Config reads happen only for the
     * first activity.
     */
    public void onCreate(Activity activity) {
        Logger.d("YSDK_DOCTOR", "onCreate start");
        mActivity = activity;
        Logger.d(LOG_TAG, activity.toString());
        if (!preInit) {
            Config.init();
            // Masks the host's manifest debuggable bit, so the result is true only when that flag
            // is set in the application info.
            mIsHostDebugMode = (mApplicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            mQQAppId = Config.readConfig("QQ_APP_ID", "");
            mWXAppId = Config.readConfig("WX_APP_ID", "");
            mOfferId = Config.readConfig("OFFER_ID", "");
            // Needs Config.init() first, because getDomain falls back to the YSDK_URL config
            // value.
            setTestAndDebug();
            Logger.d(LOG_TAG, "YSDK Version:" + getVersion());
            Logger.d(LOG_TAG, "YSDK TAG:" + getTag());
            Logger.d(LOG_TAG, "YSDK SO:" + SoInfo.getInfo());
            preInit = true;
        }
    }

    /**
     * Each stage's cost is the current time minus the previous stage's timestamp, stored as a
     * string under "init_time_" plus the stage number. For example, a logger set-up taking 12 ms
     * puts "12" under "init_time_1". The method is synchronized on the instance, and the order
     * below is kept so that logging exists before any later stage writes to it.
     */
    private synchronized void initSdk(Activity activity) {
        Logger.d("YSDK_DOCTOR", "initSDK");
        Map<String, String> timeMap = new HashMap<>();
        sInitStartTime = System.currentTimeMillis();
        // 1.log 初始化
        long initLoggerTime = sInitStartTime;

        // The application context is passed here, and the log level and app id come from the
        // bundled ysdkconf.ini asset rather than from Config.
        initLogger(mApplicationContext);

        long middleTime = System.currentTimeMillis();
        long cost = middleTime - initLoggerTime;
        timeMap.put("init_time_" + STAT_INIT_TIME_HOT, String.valueOf(cost));
        printInitLog("STAT_INIT_TIME_HOT: " + String.valueOf(cost));

        // 2.全局配置初始化
        initLoggerTime = System.currentTimeMillis();
        cost = initLoggerTime - middleTime;
        timeMap.put("init_time_" + STAT_INIT_TIME_CONFIG, String.valueOf(cost));
        printInitLog("STAT_INIT_TIME_CONFIG: " + cost);

        // Later channel, version and screen-direction getters delegate to YSDKGame, so they depend
        // on this call.
        YSDKGame.getInstance().init(activity);

        long initConfigTime = System.currentTimeMillis();
        cost = initConfigTime - initLoggerTime;
        timeMap.put("init_time_" + STAT_INIT_TIME_SERVER_GAME, String.valueOf(cost));
        printInitLog("STAT_INIT_TIME_SERVER_GAME: " + cost);

        initLoggerTime = System.currentTimeMillis();
        cost = initLoggerTime - initConfigTime;
        timeMap.put("init_time_" + STAT_INIT_TIME_PERMISSION, String.valueOf(cost));
        printInitLog("STAT_INIT_TIME_PERMISSION: " + cost);

        // 5.功能模块组件初始化
        ModuleManager.getInstance().init();

        // Marks the end of module start-up; checkModuleConfig runs only after every module has
        // been created by ModuleManager.init.
        long gsdkModuleTime = System.currentTimeMillis();
        printInitLog("模块管理初始化: " + (gsdkModuleTime - initLoggerTime));
        ModuleManager.getInstance().checkModuleConfig();


        initConfigTime = System.currentTimeMillis();
        cost = initConfigTime - gsdkModuleTime;
        timeMap.put("init_time_" + STAT_INIT_TIME_MODULE, String.valueOf(cost));
        printInitLog("各模块配置检查: " + cost);

        // 5.云控敏感权限控制
        CloudSettingApiImpl.getInstance().pullCloudSettings(0);

        mInited = true;
        // mInited was set on the line above, so this call now reaches DeviceUtils and StatApi; if
        // the host closed the switch before start-up, nothing is forwarded here.
        if (mIsSensitivePermissionOpen) {
            setSensitivePermissionStatus(true);
        }

        // 7.游戏那边透传进来的 可以上报了
        DelayReportManager.getInstance().report();

        // The cloud stage cost covers the settings pull, the permission switch and the
        // delayed-report flush.
        long initPluginTime = System.currentTimeMillis();
        cost = initPluginTime - initConfigTime;
        timeMap.put("init_time_" + STAT_INIT_TIME_CLOUD, String.valueOf(cost));
        printInitLog("STAT_INIT_TIME_CLOUD: " + cost);

        // 9.打点初始化延迟
        timeMap.put("init_time_" + STAT_INIT_TIME_ALL, String.valueOf(System.currentTimeMillis() - sInitStartTime));
        // 10.上报性能
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread after every map entry, including the total under
                // "init_time_7", was already written, so the map is not changed while it is
                // reported.
                UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
                StatHelper.reportApiEventWithDeviceInfo("YSDK_System_Init",
                        0, userLoginRet.msg, userLoginRet.platform, userLoginRet.open_id, timeMap, sInitStartTime, true);
            }
        });


        gsdkModuleTime = System.currentTimeMillis();
        printInitLog("data upload: " + (gsdkModuleTime - initPluginTime));

        // init oaid
        DeviceUtils.getOAID();

        // Marks the time after the device id lookup, so the ADManager log below shows only the ad
        // stage's cost.
        initConfigTime = System.currentTimeMillis();
        printInitLog("getOAID: " + (initConfigTime - gsdkModuleTime));

        // 12. 广告
        ADManager.getInstance().initAD();
        printInitLog("ADManager: " + (System.currentTimeMillis() - initConfigTime));

        // 13. reporter for hotfix
        reportHotfixEvent();

        // TBS X5 初始化
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread, and any exception is only logged, so a web-environment
                // failure does not stop start-up. The activity is read when the thread runs, so it
                // may be one stored later by onResume.
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("use_private_classloader", true);
                    // The settings map is handed to QbSdk before initX5Environment is called.
                    QbSdk.initTbsSettings(map);
                    QbSdk.initX5Environment(YSDKSystem.getInstance().getActivity(), new QbSdk.PreInitCallback() {
                        @Override
                        public void onCoreInitFinished() {
                        }

                        @Override
                        public void onViewInitFinished(boolean arg0) {
                            Logger.d("YSDK_DOCTOR", "TBS X% init end");
                            // Browser preloading starts only after the view initialization
                            // callback, not when initX5Environment returns.
                            YSDKWebBrowserManager.initPreLoadSW();
                        }
                    });
                    Logger.d("YSDK_DOCTOR", "TBS X5 init");
                } catch (Exception e) {
                    Logger.d("TBS init err");
                }
            }
        });

        // 14. 初始化hades
        HadesApi.startSCFPSDK();
    }

    /*************************************Plugin******************************************/

    private void reportHotfixEvent() {
        // The loaded plugin version is turned into a string, and the literal "ext" is sent as the
        // plugin_ext value.
        String version = String.valueOf(PluginManager.getInstance().getLoadedPluginVersion());
        Logger.d("YSDK_PLUGIN", "reportHotfixEvent ver = " + version + " , ext = " + "ext");
        Map<String, String> extendInfo = new HashMap<>();
        extendInfo.put("plugin_version", version);
        extendInfo.put("plugin_ext", "ext");
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Plugin_Report", 0, "report hotfix msg", extendInfo);
    }

    /**
     * Ignored before start-up. Integer division stores whole seconds, so 125999 ms is recorded as
     * 125 and later returned by getPauseTime.
     */
    public void onPause(Activity activity) {
        if (!mInited) {
            return;
        }
        Logger.d("YSDK_DOCTOR", "onPause:" + activity.toString());
        mPauseTime = System.currentTimeMillis() / 1000;
        UserApi.getInstance().onPause(activity);
        IconApiImpl.getInstance().onPause(activity);
        YSDKWebBrowserManager.onPause();
    }

    /**
     * The activity is stored even before start-up, so a later init(boolean) uses the most recently
     * resumed activity.
     */
    public void onResume(Activity activity) {
        mActivity = activity;
        if (!mInited) {
            return;
        }
        Logger.d("YSDK_DOCTOR", "onResume:" + activity.toString());
        UserApi.getInstance().onResume(activity);
        IconApiImpl.getInstance().onResume(activity);
        YSDKWebBrowserManager.onResume();
    }

    public void onDestroy(Activity activity) {
        if (!mInited) {
            return;
        }
        Logger.d("YSDK_DOCTOR", "YSDK onDestroy:" + activity.toString());
        IconApiImpl.getInstance().onDestroy(activity);
    }

    /**
     * The share module is checked first; when it claims the intent, the user module never sees it.
     * A null intent is logged and passed on to UserApi.
     */
    public void handleIntent(Intent intent) {
        if (!mInited) {
            return;
        }
        Logger.d("YSDK_DOCTOR", "handleIntent");

        //微信回调特殊处理
        if (ShareApiImpl.getInstance().checkWXCallBack(intent)) {
            Logger.d("YSDK_LOGIN_CORE", "handleIntent wx share");
        } else {
            Logger.d("YSDK_LOGIN_CORE", "handleIntent " + (intent == null));
            UserApi.getInstance().handleIntent(intent);
        }
    }

    /**
     * Only logs; results are not forwarded to any module here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("YSDK_DOCTOR", "onActivityResult");
    }

    public boolean isDev() {
        return mIsDev;
    }

    public boolean isDebug() {
        return mIsDdebug;
    }

    public boolean isHostDebugMode() {
        return mIsHostDebugMode;
    }

    /**
     * Dev mode and the debug switch are enabled only when the domain is a test one; a debug flag
     * that is already true is kept and not re-read.
     */
    private void setTestAndDebug() {
        String domain = getDomain();
        if (isTestAndDebug()) {
            Config.printAllConfig();
            mIsDev = true;
            UserTips.showTestDomainInfo(domain);
            if (!mIsDdebug) {
                mIsDdebug = Config.isSwitchEnabled("YSDK_DEBUG", false);
            }
        }
    }

    /**
     * A case-sensitive substring test, so any non-empty domain containing "test" counts as a test
     * environment.
     */
    private boolean isTestAndDebug() {
        String domain = getDomain();
        return !TextUtils.isEmpty(domain) && domain.contains("test");
    }

    public void sendConfigRequest() {
        CloudSettingApiImpl.getInstance().pullCloudSettings(0);
    }

    public Looper getLooper(int threadId) {
        return YSDKThreadManager.getInstance().getLooper(threadId);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Falls back to the application context when no plugin info or plugin context was given to
     * init.
     */
    public Context getPluginContext() {
        if (mPluginInfo != null && mPluginInfo.mPluginContext != null) {
            return mPluginInfo.mPluginContext;
        }
        return getApplicationContext();
    }

    public String getChannelId() {
        return YSDKGame.getInstance().getChannelId();
    }

    /**
     * 是否默认渠道
     *
     * @param channelId 渠道号
     * @return 默认渠道返回true
     */
    public boolean isDefauleChannel(String channelId) {
        return YSDKGame.getInstance().isDefaultChannel(channelId);
    }

    public int getGameVersionCode() {
        return YSDKGame.getInstance().getGameVersionCode();
    }

    public String getGameVersionName() {
        return YSDKGame.getInstance().getGameVersionName();
    }

    public EnumScreenDir getGameScreenDir() {
        return YSDKGame.getInstance().getGameScreenDir();
    }

    public String getOfferId() {
        return mOfferId;
    }

    /**
     * Order of lookup: the cached value, then the debug domain saved in shared preferences, which
     * is accepted only if it equals one of the two fixed values, then the YSDK_URL config value.
     * An empty config result leaves the cache empty, so the next call repeats the lookup.
     */
    public String getDomain() {
        if (!TextUtils.isEmpty(mHttpDomain)) {
            return mHttpDomain;
        }
        Object obj = AppSharePreferenceMgr.get("key_debug_http_domain", "");
        if (obj instanceof String) {
            mHttpDomain = (String) obj;
        }
        if (mHttpDomain.equals("https://ysdk.qq.com") || mHttpDomain.equals("https://ysdktest.qq.com")) {
            return mHttpDomain;
        }
        mHttpDomain = Config.readConfig("YSDK_URL", "");
        return mHttpDomain;
    }

    public int getAntiAddictionSwitch() {
        return mAntiAddictionSwitch;
    }

    /**
     * 获取上次后台的时间，单位秒
     */
    public long getPauseTime() {
        return mPauseTime;
    }

    public String getQQAppId() {
        return mQQAppId;
    }

    public String getWXAppId() {
        return mWXAppId;
    }

    /**
     * Each supported platform maps to one package name; any other platform, or a missing context,
     * gives false.
     */
    public boolean isPlatformInstalled(ePlatform platform) {
        Context context = getApplicationContext();
        if (context == null) {
            return false;
        }
        boolean result = false;
        if (platform == ePlatform.WX) {
            result = PackageUtils.isInstalledApp(context, "com.tencent.mm");
        } else if (platform == ePlatform.QQ) {
            result = PackageUtils.isInstalledApp(context, "com.tencent.mobileqq");
        } else if (platform == ePlatform.MyApp) {
            result = PackageUtils.isInstalledApp(context, "com.tencent.android.qqdownloader");
        }
        return result;
    }

    /**
     * When no package name was cached, the application context's package name is returned.
     */
    public String getAppPkgName() {
        if (!TextUtils.isEmpty(mAppPkgName)) {
            return mAppPkgName;
        }

        return YSDKSystem.getInstance().getApplicationContext().getPackageName();
    }

    /**
     * Uses the same platform-to-package mapping as isPlatformInstalled and returns the version
     * name, or "" for other platforms or a null context.
     */
    public String getPlatformAppVersion(ePlatform platform) {
        Context context = getApplicationContext();
        if (context == null) {
            return "";
        }
        String versionCode = "";
        if (platform == ePlatform.WX) {
            versionCode = PackageUtils.getAppVersionName(context, "com.tencent.mm");
        } else if (platform == ePlatform.QQ) {
            versionCode = PackageUtils.getAppVersionName(context, "com.tencent.mobileqq");
        } else if (platform == ePlatform.MyApp) {
            versionCode = PackageUtils.getAppVersionName(context, "com.tencent.android.qqdownloader");
        }
        return versionCode;
    }

    /**
     * Depends on mIsDdebug, which setTestAndDebug sets in onCreate, so start-up timings show only
     * in test-domain debug runs.
     */
    private void printInitLog(String log) {
        if (isDebug()) {
            Logger.d(LOG_INIT_TAG, log);
        }
    }

    /**
     * The log level defaults to "1" when there is no application context.
     */
    private void initLogger(Context pluginContext) {
        String logLevel = readConfigFromFile(YSDK_CONFIG_FILE, KEY_LOG_LEVEL, String.valueOf(1));
        String appId = readConfigFromFile(YSDK_CONFIG_FILE, KEY_QQ_APPID, "");
        Logger.init(pluginContext, appId, logLevel);
    }

    /**
     * The default value is returned only when there is no application context. A missing asset or
     * key yields an empty string, and a value such as "3 " in the file is trimmed to "3".
     */
    private String readConfigFromFile(String fileName, String attribute, String defaultValue) {

        //判空
        if (getApplicationContext() == null) {
            Logger.e(LOG_TAG, "readConfigFromFile context is null");
            return defaultValue;
        }

        String ret = "";
        InputStream inputStream = null;

        try {
            //一般指的是assets和resources目录下的文件的输入流
            inputStream = getApplicationContext().getResources().getAssets().open(fileName);
            Properties properties = new Properties();
            //通知类实例加载属性列表
            properties.load(inputStream);
            ret = properties.getProperty(attribute, "");
            if (ret == null || ret.length() == 0) {
                Logger.d(LOG_TAG, "no key: " + attribute);
            } else {
                ret = ret.trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the asset stream whether loading worked or failed, and a close error is only
            // printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * The name is stored even when empty, after an error log; the main-activity checks below then
     * treat an empty name as no main activity.
     */
    public void setMainActivity(String mainActivityName) {
        Logger.d(LOG_TAG, "mainActivity " + mMainActivityClzName);
        if (TextUtils.isEmpty(mainActivityName)) {
            Logger.e(LOG_TAG, "setMainActivity null");
        }
        this.mMainActivityClzName = mainActivityName;
    }

    public String getMainActivityClzName() {
        return mMainActivityClzName;
    }

    /**
     * Compares the fully qualified class name exactly, so a subclass of the configured activity
     * does not match.
     */
    public boolean checkCurActivityIsMain() {
        if (mActivity == null || TextUtils.isEmpty(mMainActivityClzName)) {
            return false;
        }
        return mActivity.getClass().getName().equals(mMainActivityClzName);
    }

    public boolean checkActivityIsMain(Activity activity) {
        if (activity == null || TextUtils.isEmpty(mMainActivityClzName)) {
            return false;
        }
        return activity.getClass().getName().equals(mMainActivityClzName);
    }

    public boolean isInit() {
        return mInited;
    }

    //敏感权限控制开关
    public void setSensitivePermissionStatus(boolean isOpen) {
        mIsSensitivePermissionOpen = isOpen;
        if (mInited) {
            DeviceUtils.setSensitivePermissionSwitchStatus(isOpen);
            StatApi.getInstance().switchBeaconStrategy(isOpen);
        }
    }

    /**
     * An empty name fails at once. Before start-up, or outside a test domain, the check is skipped
     * and returns true. Otherwise the manifest is queried, and an activity that is not declared
     * makes getActivityInfo throw, which returns false.
     */
    public boolean checkIsMainActivityValid() {
        // 配置了 MainActivity
        if (TextUtils.isEmpty(mMainActivityClzName)) {
            return false;
        }

        // sdk未初始化，跳过检查
        if (!mInited) {
            return true;
        }

        // 非测试环境，跳过
        if (!isTestAndDebug()) {
            return true;
        }

        // 校验Activity是否注册在manifest中
        try {
            ActivityInfo activityInfo = mApplicationContext.getPackageManager().getActivityInfo(
                    new ComponentName(
                            mApplicationContext.getPackageName(),
                            mMainActivityClzName
                    ), 0);
            Logger.d(LOG_TAG, "activityInfo = " + activityInfo.packageName + " , " + activityInfo.name);
            return true;
        } catch (Exception e) {
            Logger.e("YSDK", e);
            return false;
        }
    }

    public void checkFreeLoginActivity() {
        if (isCheckFreeLoginActivityConfig) {
            return;
        }
        // The flag is set before the try, so a failed query is not retried.
        isCheckFreeLoginActivityConfig = true;
        try {
            String scheme = String.format("%1$s%2$s://", CLOUD_GAME_SCHEME_PREFIX, mApplicationContext.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            // Limits resolution to the host's own package, and MATCH_DEFAULT_ONLY counts only
            // activities that declare the default category.
            intent.setPackage(mApplicationContext.getPackageName());
            List<ResolveInfo> infos = mApplicationContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            Logger.d(LOG_TAG, "hostDebug " + isHostDebugMode());
            Logger.d(LOG_TAG, "freeLogin scheme = " + scheme);
            if (infos == null || infos.isEmpty()) {
                BaseModuleSelfCheck.printConfigErrorInfo("需要参照YSDKDEMO在在manifest上配置" + FreeLoginInfoActivity.class.getName(), isTestAndDebug());
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "checkFreeLoginActivity fail " + e.getLocalizedMessage());
        }
    }

    public boolean isAutoLoginByYSDK() {
        return this.autoLoginByYSDK;
    }

    /**
     * The library is looked up only in the app's native library directory by its exact file name;
     * System.load throws an Error, which reaches the caller, if the file cannot be loaded.
     */
    public void loadPluginSo(String soName) throws Error {
        String soPath = getApplicationContext().getApplicationInfo().nativeLibraryDir + File.separator + soName;
        Logger.d(LOG_TAG, "soPath = " + soPath);
        System.load(soPath);
    }

    /**
     * 释放单例
     */
    public void tearDown() {
        // Only the static reference is cleared; the next getInstance builds a fresh object with
        // default fields, while callers holding the old one keep using it.
        instance = null;
    }

    public String getTag() {
        return YSDK_TAG;
    }

    public String getVersion() {
        return YSDK_VERSION;
    }
}
