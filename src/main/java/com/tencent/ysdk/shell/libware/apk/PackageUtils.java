/*
 * Static helpers around PackageManager read the version name, version code and label of the
 * current or a named package, check installation and cache the app's own package name. Failed
 * lookups return "", 0 or false instead of throwing. compareVersion splits dotted versions, pads
 * the shorter with "0" segments and compares them pairwise through compare and removeFrontZero.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {


	/**
	 * Caches the first non-empty package name, shared across all callers for the life of the
	 * process.
	 */
	private static String mPackageName = "";

	public static String getAppVersionName(Context ctx) {
		String packageName = ctx.getPackageName();
		return getAppVersionName(ctx, packageName);
	}

	/**
	 * Returns "" when the lookup fails; a null versionName is returned as it is.
	 */
	public static String getAppVersionName(Context ctx, String packageName) {
		PackageManager pm;
		PackageInfo pi = null;
		try {
			pm = ctx.getPackageManager();
			if (pm != null) {
				pi = pm.getPackageInfo(packageName, 0);
			}
			if (pi != null) {
				return pi.versionName;
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static int getAppVersionCode(Context ctx) {
		String packageName = ctx.getPackageName();
		return getAppVersionCode(ctx, packageName);
	}

	public static int getAppVersionCode(Context ctx, String packageName) {
		PackageManager pm;
		PackageInfo pi = null;
		try {
			pm = ctx.getPackageManager();
			if (pm != null) {
				pi = pm.getPackageInfo(packageName, 0);
			}
			if (pi != null) {
				return pi.versionCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Only NameNotFoundException is caught, in which case "" is returned.
	 */
	public static String getAppName(Context ctx) {
		String appName = "";
		try {
			appName = ctx
					.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), 0)
					.applicationInfo
					.loadLabel(ctx.getPackageManager()).toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	public static int compareVersion(String versionA, String versionB) {
		int comparisonResult = 0;
		if (versionA == null || versionB == null) {
			return 0;
		}
		String[] versionAArr = versionA.split("\\.");
		String[] versionBArr = versionB.split("\\.");
		int maxLen = Math.max(versionAArr.length, versionBArr.length);
		// i and j always advance together, so this runs maxLen times at most.
		for (int i = 0, j = 0; i < maxLen || j < maxLen; ) {
			String a = "0";
			String b = "0";
			if (i < versionAArr.length) {
				a = versionAArr[i];
			}
			if (j < versionBArr.length) {
				b = versionBArr[j];
			}
			comparisonResult = compare(a, b);
			if (comparisonResult != 0) {
				return comparisonResult;
			} else {
				i++;
				j++;
			}
		}
		return comparisonResult;
	}

	/**
	 * Compares numeric segments without parsing, so long segments cannot overflow. After leading
	 * zeros are stripped, the longer string is larger, and equal lengths compare char by char.
	 * "007" equals "7", and "1a" against "1b" gives -1.
	 */
	private static int compare(String versionA, String versionB) {
		versionA = removeFrontZero(versionA);
		versionB = removeFrontZero(versionB);
		if (versionA.length() > versionB.length()) {
			return 1;
		} else if (versionA.length() < versionB.length()) {
			return -1;
		} else {
			for (int i = 0; i < versionA.length(); i++) {
				int cIntA = versionA.charAt(i);
				int cIntB = versionB.charAt(i);
				if ((cIntA - cIntB) > 0) {
					return 1;
				} else if ((cIntA - cIntB) < 0) {
					return -1;
				}
				continue;
			}
			return 0;
		}
	}

	/**
	 * Strips leading zeros only: "0102" becomes "102", and "000" becomes "", which still equals a
	 * missing segment's "0" after stripping.
	 */
	private static String removeFrontZero(String versionPart) {
		int index = 0;
		for (int i = 0; i < versionPart.length(); i++) {
			char c = versionPart.charAt(i);
			if (c == '0') {
				index++;
			} else {
				break;
			}
		}
		return versionPart.substring(index);
	}

	/**
	 * True only when getPackageInfo returns without throwing; every exception counts as not
	 * installed.
	 */
	public static boolean isInstalledApp(Context ctx, String pkgName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (Exception e) {

		}
		return packageInfo != null;
	}

	public static String getPackageName(Context context) {
		if(!TextUtils.isEmpty(mPackageName))
			return mPackageName;
		return mPackageName = context.getPackageName();
	}
}
