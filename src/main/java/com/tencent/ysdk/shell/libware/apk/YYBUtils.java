/*
 * Looks up PackageInfo for one fixed package name through ContextProxy's PackageManager on the
 * YSDK application context. The first successful result is cached in a static field, while a
 * missing package returns null and is queried again on the next call.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.wrapper.ContextProxy;

public class YYBUtils {

	private static PackageInfo cache;

	public static PackageInfo getInstalledYYBInfo() {
		if (cache != null) {
			return cache;
		}
		PackageManager pm=ContextProxy.getPackageManager(YSDKSystem.getInstance()
				.getApplicationContext());
		try {
			cache = pm
					.getPackageInfo("com.tencent.android.qqdownloader", 0);
			return cache;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

}
