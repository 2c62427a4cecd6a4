/*
 * Scans running processes for memory used by other apps, reports the total to a listener, then
 * stops those apps' exported services and kills their background processes.
 * startMemoryScanAndClean must run first, because it fills the ActivityManager, PackageManager,
 * protected uid set and white list that the scan and kill steps read. The work itself runs on a
 * YSDKThreadManager thread. The scan groups processes by package and sums PSS per package,
 * skipping protected uids, foreground processes, white-listed packages and this app.
 * ProcessKillRunnable then handles each package on that same thread, caching ServiceInfo lookups
 * across runs. Listeners registered through registerMemCleanCallback are held weakly and
 * de-duplicated by identity.
 */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 用于管理内存扫描和清理
 */
public class MemoryAccelerateManager {
    private static final String TAG = "YSDK MemoryAccelerate";

    /**
     * Application context from YSDKSystem, used for system services, permission checks and
     * stopService.
     */
    private Context context;
    // 注册回调监听扫描和清理结果
    private ReferenceQueue<MemCleanListener> mMemCleanWeakQueue = new ReferenceQueue<>();
    /**
     * Each WeakReference is created with mMemCleanWeakQueue. Once its listener is collected, the
     * reference is queued there and removed on the next registration.
     */
    private ConcurrentLinkedQueue<WeakReference<MemCleanListener>> mMemCleanCallbacks = new ConcurrentLinkedQueue<>();

    // 系统服务及服务信息缓存
    private ActivityManager mActivityManager;
    private PackageManager mPackageManager;
    /**
     * Filled by checkAndGetServiceInfo and never cleared, so successful lookups persist across
     * clean runs.
     */
    private HashMap<ComponentName, ServiceInfo> mServiceCaches = new HashMap<>();
    /**
     * Processes with these uids are never scanned; this stays null until startMemoryScanAndClean
     * fills it.
     */
    private HashSet<Integer> mImportantUids;
    /**
     * Packages excluded from scanning and killing. startMemoryScanAndClean replaces this empty
     * list with a fixed-size list from MemConstant.
     */
    private List<String> mInnerWhiteList = new ArrayList<>();    // 白名单

    private static volatile MemoryAccelerateManager instance;

    private MemoryAccelerateManager() {
        context = YSDKSystem.getInstance().getApplicationContext();
    }

    /**
     * Lazily creates the single instance with double-checked locking on the volatile field.
     */
    public static MemoryAccelerateManager getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new MemoryAccelerateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册扫描和结束结果回调
     *
     * @param memCleanCallback MemCleanCallback
     */
    public void registerMemCleanCallback(MemCleanListener memCleanCallback) {
        if (memCleanCallback == null) {
            return;
        }

        // 将队列中已经被回收的弱引用对象移除
        Reference ref;
        // Collected references are removed first, so the identity check below walks only live
        // entries.
        while ((ref = mMemCleanWeakQueue.poll()) != null) {
            mMemCleanCallbacks.remove(ref);
        }
        for (WeakReference<MemCleanListener> weakReference : mMemCleanCallbacks) {
            if (weakReference.get() == memCleanCallback) {
                // 最精确去重方式 直接用对象地址去判断，去掉重复注册的场景
                return;
            }
        }
        WeakReference<MemCleanListener> mWeakRef = new WeakReference<>(memCleanCallback,
                mMemCleanWeakQueue);
        mMemCleanCallbacks.add(mWeakRef);
    }

    /**
     * 扫描内存
     *
     * @return 可被清理的APP
     */
    private ArrayList<MemCleanAppInfo> doMemoryScan(boolean showCalApp) {
        Map<String, MemCleanAppInfo> appInfoMaps = new HashMap<>();
        // A copy, so packages ignored during this scan are not added to mInnerWhiteList.
        List<String> ignoreList = new ArrayList<>(mInnerWhiteList);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList;
        runningAppProcessInfoList = mActivityManager.getRunningAppProcesses();
        // When no processes are reported, the result is an empty list, never null.
        if (runningAppProcessInfoList == null || runningAppProcessInfoList.isEmpty()) {
            return new ArrayList<>(appInfoMaps.values());
        }
        doScanMemoryInner(showCalApp, appInfoMaps, ignoreList, runningAppProcessInfoList);
        return new ArrayList<>(appInfoMaps.values());
    }

    // 收集有内存占用的APP
    private void doScanMemoryInner(boolean showCalApp, Map<String,
            MemCleanAppInfo> appInfoMaps, List<String> ignoreList,
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList) {
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfoList) {
            // 1、如果当前遍历到的进程是系统关键进程，则不杀死该进程
            if (isSystemImportantProcess(appProcessInfo)) {
                continue;
            }
            // 2、筛选出有效的进程名
            String processName;
            // A name such as "com.example.app:push" is cut to "com.example.app", so all processes
            // of one package share one entry.
            if (!appProcessInfo.processName.contains(":")) {
                processName = appProcessInfo.processName;
            } else {
                processName = appProcessInfo.processName.split(":")[0];
            }

            // 3、统计APP内存占用
            if (isNeedAdd2IgnoreList(appProcessInfo, ignoreList, processName)) {
                // Once a package is ignored, its later processes are skipped too, even background
                // ones. An entry an earlier process already put in the map stays there.
                if (!ignoreList.contains(processName)) {
                    ignoreList.add(processName);
                }
                continue;
            }
            MemCleanAppInfo appInfoTmp;
            if (!appInfoMaps.containsKey(processName)) {
                appInfoTmp = new MemCleanAppInfo();
                appInfoTmp.packageName = processName;
                getAppNameIfNeed(showCalApp, processName, appInfoTmp);
                appInfoMaps.put(processName, appInfoTmp);
            } else {
                appInfoTmp = appInfoMaps.get(processName);
            }
            int[] myPid = {appProcessInfo.pid};
            Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(myPid);
            if (memInfo != null && memInfo.length > 0) {
                // getTotalPss is in kilobytes, so 2048 adds 2,097,152 bytes; totals from several
                // processes of one package add up.
                appInfoTmp.totlaMemory += (memInfo[0].getTotalPss()) * 1024;
            }
        }
    }

    private boolean isNeedAdd2IgnoreList(ActivityManager.RunningAppProcessInfo appProcessInfo,
            List<String> ignoreList, String processName) {
        // A process is ignored when it is foreground or more important, already ignored, or
        // belongs to this app.
        return isVisiableProcess(appProcessInfo) ||
                ignoreList.contains(processName) || processName.equals(context.getPackageName());
    }

    private void getAppNameIfNeed(boolean showCalApp, String processName,
            MemCleanAppInfo appInfoTmp) {
        // The scan path passes false, so appName and isSystem stay unset there. A failed lookup
        // falls back to the process name and marks the app as system.
        if (showCalApp) {
            try {
                final ApplicationInfo appInfo =
                        mPackageManager.getApplicationInfo(processName, 0);
                appInfoTmp.isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                appInfoTmp.appName = appInfo.loadLabel(mPackageManager).toString();
            } catch (Throwable e) {
                appInfoTmp.appName = processName;
                appInfoTmp.isSystem = true;
            }
        }

    }

    // 是否是系统核心进程
    private boolean isSystemImportantProcess(ActivityManager.RunningAppProcessInfo appProcessInfo) {
        return mImportantUids.contains(appProcessInfo.uid);
    }

    // 是否是前台可见的进程
    private boolean isVisiableProcess(ActivityManager.RunningAppProcessInfo appProcessInfo) {
        // Lower importance values rank higher, so this matches IMPORTANCE_FOREGROUND and anything
        // ranked above it.
        return appProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * 开始清理，包括内存扫描和清理
     *
     * @param listener MemCleanListener
     */
    public void startMemoryScanAndClean(final MemCleanListener listener) {
        // These fields are set on the calling thread before the worker starts, and the scan and
        // kill code reads them without null checks.
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = context.getPackageManager();
        mImportantUids = new HashSet<>(Arrays.asList(MemConstant.STSTEM_UIDS));
        mInnerWhiteList = Arrays.asList(MemConstant.INNER_WHITE_LIST);

        // listener is called directly, so it must be non-null; both callbacks arrive on the worker
        // thread.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {

                // 扫描内存
                ArrayList<MemCleanAppInfo> appList = doMemoryScan(false);
                // Receives the full scanned list, before white-list filtering.
                listener.onScanFinished(appList);
                Log.d(TAG, "appList: " + appList);
                // 过滤出非白名单的APKG
                ArrayList<String> pkgToKill = new ArrayList<>();
                long memFree = 0;
                // 清理并将资源释放
                if (appList == null || appList.isEmpty()) {
                    listener.onCleanFinished(memFree);
                    return;
                }
                // Removes white-listed packages through the iterator, so the list can shrink while
                // it is walked.
                if (mInnerWhiteList != null && !mInnerWhiteList.isEmpty()) {
                    Iterator<MemCleanAppInfo> i = appList.iterator();
                    while (i.hasNext()) {
                        MemCleanAppInfo appInfo = i.next();
                        Iterator<String> KillWhiteList = mInnerWhiteList.iterator();
                        while (KillWhiteList.hasNext()) {
                            String whiteApp = KillWhiteList.next();
                            if (whiteApp.equals(appInfo.packageName)) {
                                i.remove();
                                break;
                            }
                        }
                    }
                }
                for (MemCleanAppInfo appInfo : appList) {
                    pkgToKill.add(appInfo.packageName);
                    memFree += appInfo.totlaMemory;
                }
                Log.d(TAG, "pkgToKill----->" + pkgToKill.toString()
                        + "memFree--->" + memFree);
                // Reports the summed PSS of the remaining packages before any process is killed,
                // so the figure is not a measured result.
                listener.onCleanFinished(memFree);
                doMemoryClean(pkgToKill, listener);
            }
        });

    }

    private void doMemoryClean(final ArrayList<String> pkgToKill, final MemCleanListener listener) {
        // An empty list returns without querying running services.
        if (pkgToKill.size() == 0) {
            return;
        }

        // Integer.MAX_VALUE asks for every running service.
        List<ActivityManager.RunningServiceInfo> runningService =
                mActivityManager.getRunningServices(Integer.MAX_VALUE);
        // run() is called directly, so killing happens on the current worker thread, one package
        // after another.
        new ProcessKillRunnable(pkgToKill, runningService).run();
    }

    /**
     * 杀进程调度中心
     */
    private class ProcessKillRunnable implements Runnable {

        private List<String> mPkgs = new ArrayList<>();
        private List<ActivityManager.RunningServiceInfo> mRunningServices = new ArrayList<>();
        private boolean usePerRoot;

        /**
         * Copies both lists, so later changes to the caller's lists do not affect this kill pass.
         */
        public ProcessKillRunnable(
                List<String> pkgName, List<ActivityManager.RunningServiceInfo> runningServiceInfo) {
            mPkgs.clear();
            mPkgs.addAll(pkgName);
            mRunningServices.clear();
            mRunningServices.addAll(runningServiceInfo);
        }

        @Override
        public void run() {
            if (mPkgs == null || mPkgs.isEmpty()) {
                return;
            }
            for (String pkgName : mPkgs) {
                killRunningProcesses(pkgName);
            }
        }

        private synchronized void killRunningProcesses(String pKgName) {
            // 1、检查权限
            final int permission = context.checkCallingOrSelfPermission(
                    Manifest.permission.KILL_BACKGROUND_PROCESSES);
            // Without KILL_BACKGROUND_PROCESSES the package is skipped silently; neither its
            // services nor its processes are touched.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (mRunningServices == null) {
                // 2、杀进程
                mActivityManager.killBackgroundProcesses(pKgName);
                return;
            }
            // 3、先停掉该包下可停止的服务，再杀进程
            for (int i = 0; i < mRunningServices.size(); i++) {
                final ActivityManager.RunningServiceInfo appService = mRunningServices.get(i);
                // Only services belonging to the package being killed are considered.
                if (!appService.service.getPackageName().equals(pKgName)) {
                    continue;
                }
                ServiceInfo serviceInfo = mServiceCaches.get(appService.service);
                // 判断服务是否可以停止
                serviceInfo = checkAndGetServiceInfo(appService, serviceInfo);
                // 权限、Exported 不匹配
                if (serviceInfo == null || !(serviceInfo.permission == null
                        && serviceInfo.exported)) {
                    continue;
                }
                // Reached only when the ServiceInfo is known, the service is exported and it
                // requires no permission; other services are left to the process kill.
                final Intent serviceIntent = new Intent();
                serviceIntent.setComponent(appService.service);
                try {
                    context.stopService(serviceIntent);
                } catch (Exception ignored) {
                    // 停止失败时忽略
                }
            }
            // Runs after the service loop whether or not any stopService call succeeded.
            mActivityManager.killBackgroundProcesses(pKgName);
        }

        private ServiceInfo checkAndGetServiceInfo(ActivityManager.RunningServiceInfo appService,
                ServiceInfo serviceInfo) {
            // Failed lookups return null and are not cached, so they are retried on the next run.
            if (serviceInfo == null) {
                try {
                    serviceInfo = mPackageManager.getServiceInfo(appService.service, 0);
                } catch (Throwable e) {
                    // 权限不够等原因，可能获取不到
                    serviceInfo = null;
                }
                // 缓存
                if (serviceInfo != null) {
                    mServiceCaches.put(appService.service, serviceInfo);
                }
            }

            return serviceInfo;
        }

    }
}
