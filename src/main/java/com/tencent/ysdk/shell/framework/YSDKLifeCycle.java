/*
 * Tracks the app's activity lifecycle for the SDK. register hooks these callbacks into the
 * Application once and reads the main activity name from manifest metadata. The first created
 * activity triggers one-time SDK startup and a queued cold-launch report, and a count of started
 * minus stopped activities decides when the app switches between foreground and background.
 * doForeground and doBackground share static timestamps and session ids, so a warm launch is
 * reported and a new session begun only after at least a minute in the background. All state is
 * static, so one set of values serves the whole process.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInnerApi;
import com.tencent.ysdk.shell.module.stat.StatCommonParam;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.delayreport.DelayReportManager;
import com.tencent.ysdk.shell.module.user.impl.UserDurationTask;

import java.util.HashMap;
import java.util.UUID;

public class YSDKLifeCycle implements Application.ActivityLifecycleCallbacks {

    private static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY";
    private static final String LAUNCH_TYPE_COLD = "cold";
    private static final String LAUNCH_TYPE_WARM = "warm";
    private static final String APP_LAUNCH = "app launch";
    private static final String TAG = "YSDK_INIT";
    /**
     * One minute in milliseconds (60000), the shortest time in the background that doForeground
     * counts as a new launch.
     */
    private static final long TIME_INTERVAL = 1000 * 60;
    private static boolean mHasInit = false;
    private static boolean mHasRegister = false;
    private static boolean mIsForeground = false;

    // 监听应用是否在前台
    private static int mActivityCount = 0;

    // 上次应用回到后台时间
    private static long mBackgroundTime = 0;

    // 本次应用回到前台时间
    private static long mForegroundTime = 0;

    // 应用是不是第一次打开
    private static boolean mIsOpen = false;

    /**
     * 用于上报数据
     */
    private static String mLastSessionId = "";

    /**
     * Current session id. It stays empty until the first warm launch in doForeground replaces it,
     * and each replacement moves the previous value to mLastSessionId.
     */
    private static String mSessionId = "";

    /**
     * mHasRegister makes every call after the first do nothing. If the metadata lookup throws, for
     * example when the manifest has no meta-data so info.metaData is null, the exception is only
     * printed. setupApplicationContext and setMainActivity are then skipped, because they come
     * after the lookup. A missing MAIN_ACTIVITY key gives a null name, which onActivityResumed
     * reports.
     */
    public static void register(Application app) {
        Logger.d(TAG, "YSDK register");
        if (!mHasRegister) {
            app.registerActivityLifecycleCallbacks(new YSDKLifeCycle());
            mHasRegister = true;
            int flags = PackageManager.GET_META_DATA;
            try {
                ApplicationInfo info = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), flags);
                String mainActivityName = info.metaData.getString(YSDKLifeCycle.MAIN_ACTIVITY_TAG);
                YSDKSystem.getInstance().setupApplicationContext(app);
                YSDKSystem.getInstance().setMainActivity(mainActivityName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Runs only for the first activity created in the process. The cold-launch report is
        // wrapped in a DelayReport and queued on DelayReportManager instead of being sent here.
        // Either this runnable or the first doForeground sets mIsOpen, so the first foreground
        // switch is never reported as a warm launch.
        if (!mHasInit) {
            mHasInit = true;
            YSDKSystem.getInstance().onCreate(activity);
            YSDKSystem.getInstance().handleIntent(activity.getIntent());
            DelayReport cacheReport = new DelayReport(new Runnable() {
                @Override
                public void run() {
                    StatConstants.EventType eventType = StatConstants.EventType.Media;
                    long mStartTime = System.currentTimeMillis();
                    HashMap<String, String> param = new HashMap<>();
                    param.put("launchType", LAUNCH_TYPE_COLD);
                    mIsOpen = true;
                    StatHelper.reportEventData(
                            "YSDK_System_Launch", 0,
                            YSDKLifeCycle.APP_LAUNCH, param, mStartTime, true,
                            eventType, "");
                    // 上报YSDKInitProvider缓存的数据
                    YSDKInitProvider.reportStatList();
                }
            });
            DelayReportManager.getInstance().addDelayReport(cacheReport);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Each start is paired with a stop, so the count is the number of started activities, and
        // only the first start after the count was zero switches to foreground. When one activity
        // opens another, Android starts the new one before stopping the old, so the count never
        // reaches zero in between and no background switch happens.
        mActivityCount++;
        // 处理启动Intent
        LaunchGiftInnerApi.handleIntent(activity.getIntent());
        if (mActivityCount > 0) {
            if (mIsForeground == false) {
                doForeground();
            }
            mIsForeground = true;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Every resume re-checks the main activity setting. An empty name logs how to configure
        // it, and a name that fails checkIsMainActivityValid logs a request to check it.
        if (TextUtils.isEmpty(YSDKSystem.getInstance().getMainActivityClzName())) {
            BaseModuleSelfCheck.printConfigErrorInfo("1、请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性");
            BaseModuleSelfCheck.printConfigErrorInfo("2、如果AndroidManifest.xml配置无效，可手动在Application的onCreate()中调用YSDKApi.setMainActivity()接口设置游戏的MainActivity");
            Logger.e(TAG, "请检查AndroidManifest.xml文件中是否配置了MAIN_ACTIVITY属性");
        } else if (!YSDKSystem.getInstance().checkIsMainActivityValid()) {
            BaseModuleSelfCheck.printConfigErrorInfo("请检查设置的MAIN_ACTIVITY:" + YSDKSystem.getInstance().getMainActivityClzName() + " 是否是项目中的activity");
        }
        // 进入前台
        YSDKSystem.getInstance().onResume(activity);
        // 只处理游戏的MainActivity
        if (YSDKSystem.getInstance().isInit()
                && YSDKSystem.getInstance().checkActivityIsMain(activity)) {
            Logger.d("FloatingWindowManager", "onActivityResumed " + activity.toString());
            YSDKSystem.getInstance().checkFreeLoginActivity();
            FloatingWindowManager.getInstance().onResume(activity);
        }

        // Runs on every resume, which includes handing on the cold-launch DelayReport added in
        // onActivityCreated.
        DelayReportManager.getInstance().report();
    }

    String getActivityName(Activity activity) {
        return activity != null ? activity.getClass().getName() : null;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
// 离开前台
        if (YSDKSystem.getInstance().checkActivityIsMain(activity)) {
            YSDKSystem.getInstance().onPause(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        mActivityCount--;
        // Zero means no activity is started. mIsForeground is cleared before doBackground runs, so
        // isForeground already returns false during it.
        if (mActivityCount == 0) {
            mIsForeground = false;
            doBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (YSDKSystem.getInstance().checkActivityIsMain(activity)) {
            YSDKSystem.getInstance().onDestroy(activity);
        }
    }

    public static String getSessionId() {
        return mSessionId;
    }

    public static String getLastSessionId() {
        return mLastSessionId;
    }

    public static String getSessionStartTime() {
        // Returns the start time of the current warm-launched session in milliseconds as a string.
        // It stays "0" until the first warm launch sets mForegroundTime.
        return String.valueOf(mForegroundTime);
    }

    public static boolean isForeground() {
        return mIsForeground;
    }

    /**
     * 应用切到前台
     */
    void doForeground() {
        // Before SDK init nothing happens, not even the mIsOpen or timing updates. The duration
        // task is also not added then.
        if (!YSDKSystem.getInstance().isInit()) {
            return;
        }
        AntiAddictionApi.getInstance().resetGameStartFromBackground();
        long mStartTime = System.currentTimeMillis();
        // mBackgroundTime starts at 0, so the first check after init always passes. Then, if
        // mIsOpen is still false, it is only set. Later, going to the background at t=100000 and
        // returning at t=130000 gives 30000 < 60000, so there is no warm launch and no new
        // session. Returning at t=190000 gives 90000, which does trigger one.
        if ((mStartTime - mBackgroundTime) >= YSDKLifeCycle.TIME_INTERVAL) {
            //首次打开应用不上报
            StatConstants.EventType eventType = StatConstants.EventType.Media;
            HashMap<String, String> param = new HashMap<>();
            if (!mIsOpen) {
                mIsOpen = true;
            } else {
                param.put("launchType", LAUNCH_TYPE_WARM);
                // 上报热启动
                StatCommonParam.resetSequenceId();
                StatHelper.reportEventData(
                        "YSDK_System_Launch", 0,
                        YSDKLifeCycle.APP_LAUNCH, param, mStartTime, true,
                        eventType, "");
                mLastSessionId = mSessionId;
                mSessionId = UUID.randomUUID().toString().replace("-", "");
                mForegroundTime = mStartTime;
            }
        }

        //resume用户时长
        TaskManager.getInstance().addTask(new UserDurationTask());
        // The duration task is added on every foreground switch after init, whatever the interval.
        // It is paired with the removeTask call in doBackground.
        Logger.debug(YSDKLifeCycle.TAG, "应用回到前台");
    }

    /**
     * 应用切回后台
     */
    void doBackground() {
        if (!YSDKSystem.getInstance().isInit()) {
            return;
        }
        // doForeground measures the one-minute gap from this timestamp. It is set only after init,
        // so going to the background before init leaves the old value.
        mBackgroundTime = System.currentTimeMillis();
        AntiAddictionApi.getInstance().setGameBackground();
        //清除用户时长统计
        TaskManager.getInstance().removeTask("YSDKDuration");
        Logger.debug(YSDKLifeCycle.TAG, "应用进入后台");
    }
}
