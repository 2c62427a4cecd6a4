/*
 * Snapshots installed packages into LocalApkInfo records keyed by package name. Static helpers
 * look up a single package and list foreground package names. The constructor scans at once.
 * getLocalApkInfos returns a copy only when the static flag mLocalApkDataReady is true and the map
 * is non-empty; otherwise it may rescan on the calling thread. Both volatile flags are static, so
 * every instance shares them, and this class only reads them.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APKListUtils {

	/**
	 * The constructor replaces this synchronized map with the plain HashMap, or null, returned by
	 * scanInstalledApkInfos.
	 */
	public Map<String, LocalApkInfo> mInstalledApks = Collections
			.synchronizedMap(new HashMap<String, LocalApkInfo>());
	public static volatile boolean mLocalApkDataReady = false;
	public static volatile boolean mIsLoadInstalledRunning = false;
	private Context context;

	public APKListUtils(Context context) {
		this.context = context;
		mInstalledApks = scanInstalledApkInfos();
	}

	/**
	 * Builds a new map on each call and returns null when the package list is null. Each package
	 * also gets a ManifestMd5Generator call on its sourceDir, so the cost grows with the number of
	 * installed apps.
	 */
	public Map<String, LocalApkInfo> scanInstalledApkInfos() {

		PackageManager pm = context.getPackageManager();
		Map<String, LocalApkInfo> localList = new HashMap<String, LocalApkInfo>();

		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		// 防止空指针
		if (null == pkgList) {
			return null;
		}
		for (PackageInfo pi : pkgList) {

			LocalApkInfo apkInfo = new LocalApkInfo();
			apkInfo.mPackageName = pi.packageName;
			// A null versionName is stored as "" so readers need no null check.
			apkInfo.mVersionName = pi.versionName == null ? "" : pi.versionName;
			apkInfo.mVersionCode = pi.versionCode;
			apkInfo.mLocalFilePath = pi.applicationInfo.sourceDir;
			apkInfo.flags = pi.applicationInfo.flags;
			apkInfo.mUid = pi.applicationInfo.uid;
			apkInfo.mAppName = pi.applicationInfo.loadLabel(pm).toString().trim();
			apkInfo.mIsEnabled = pi.applicationInfo.enabled;
			apkInfo.mAppIconRes = pi.applicationInfo.icon;
			apkInfo.manifestMd5 = ManifestMd5Generator.getMd5(apkInfo.mLocalFilePath);

			localList.put(apkInfo.mPackageName, apkInfo);
		}

		return localList;
	}

	/**
	 * 获取手机上已经安装当前的应用的信息
	 *
	 * @param packageName 包名
	 */
	public static PackageInfo checkAppInstalled(Context context, String packageName) {
		PackageInfo pi = null;

		// Null or empty names return null without a query. An uninstalled package also yields
		// null, because the lookup exception is caught.
		if (packageName == null || packageName.isEmpty()) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	public LocalApkInfo getLocalApkInfo(String pkgName) {
		// A null result can mean either that the scan failed or that the package is not installed.
		if (mInstalledApks == null) {
			return null;
		}
		return mInstalledApks.get(pkgName);
	}

	public static List<String> getForGroundPkgName(Context context) {
		// 前台应用的包名
		ArrayList<String> forgroundPackagenames = new ArrayList<String>();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// On API 19 and below, the top running task gives at most one name. Newer versions filter
		// running processes to IMPORTANCE_FOREGROUND.
		if (Build.VERSION.SDK_INT <= 19) {
			getForGroundPkgNameUnderJKitkat(forgroundPackagenames, activityManager);
			return forgroundPackagenames;
		}
		List<RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
		if (appList != null && appList.size() > 0) {
			for (RunningAppProcessInfo running : appList) {
				// 只保留前台进程
				if (running.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					continue;
				}
				String processPkgName = "";
				if (running.processName.indexOf(":") == -1) {
					processPkgName = running.processName;
				} else {
					// Secondary processes such as "com.a.b:remote" are reduced to "com.a.b", and
					// the contains check keeps each package once.
					processPkgName = running.processName.split(":")[0];
				}
				if (!forgroundPackagenames.contains(processPkgName)) {
					forgroundPackagenames.add(processPkgName);
				}
			}
		}
		return forgroundPackagenames;
	}

	/**
	 * android Sdk 在Kitkat以下以前的获取前台应用进程
	 *
	 * @param forgroundPackagenames 前台包名
	 * @param activityManager       ActivityManage
	 */
	private static void getForGroundPkgNameUnderJKitkat(ArrayList<String> forgroundPackagenames, ActivityManager activityManager) {
		// Catching Throwable covers any error from getRunningTasks; the error is logged and the
		// list is left empty.
		try {
			List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0) {
				forgroundPackagenames.add(tasks.get(0).topActivity.getPackageName());
			}
		} catch (Throwable e) {
			Logger.e(e.getLocalizedMessage());
		}
	}

	public List<LocalApkInfo> getLocalApkInfos(Context context) {

		// A stored context is kept, and the argument is used only when none is held.
		if (this.context == null)
			this.context = context;

		if (!mLocalApkDataReady) {
			return null;
		}
		if (mInstalledApks != null && mInstalledApks.size() > 0) {
			List<LocalApkInfo> apklist = new ArrayList<LocalApkInfo>(mInstalledApks.values());
			return apklist;
		} else if (!mIsLoadInstalledRunning) {
			new Runnable() {
				@Override
				public void run() {
					mInstalledApks = scanInstalledApkInfos();
				}
			}.run();
		}
		return null;
	}
}
