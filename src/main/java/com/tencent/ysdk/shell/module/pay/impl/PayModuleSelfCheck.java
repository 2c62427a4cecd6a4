/*
 * Checks at runtime that the host app's manifest is set up for the payment SDK, and reports
 * problems only by logging, never by throwing or returning a result. checkPermission compares a
 * fixed list of permissions with those the package requests. checkSDKConfig looks up four payment
 * activities by component name through PackageManager and inspects their theme, config changes,
 * orientation, launch mode, export flag, soft input mode and intent filters. Each failure found
 * here ends in log output through printPayConfigError or showPayConfigTips. Both entry points read
 * the application context from YSDKSystem, so it must be set up before either is called.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

import java.util.Arrays;
import java.util.List;

public class PayModuleSelfCheck extends BaseModuleSelfCheck {
	public PayModuleSelfCheck() {
		super();
	}

	/**
	 * 检测的Android权限
	 */
	protected static void checkPermission() {
		// Each of these five must appear among the manifest's requested permissions; each missing
		// one produces its own error line followed by the tips.
		final String[] permissions = { Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_WIFI_STATE };

		PackageManager manager = YSDKSystem.getInstance().getApplicationContext()
				.getPackageManager();
		String packageName = YSDKSystem.getInstance().getApplicationContext()
				.getPackageName();

		try {
			// GET_PERMISSIONS is what makes requestedPermissions filled in on the returned
			// PackageInfo.
			PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			List<String> permissionList = Arrays.asList(packageInfo.requestedPermissions);

			for (int i = 0; i < permissions.length; i++) {
				// The permissions are checked one by one, so two missing permissions give two
				// separate error messages, each followed by the tips.
				if (!permissionList.contains(permissions[i])) {
					printPayConfigError("Missing Android Permission "
							+ permissions[i]);
				}
			}
		} catch (NameNotFoundException e) {
			// If the package lookup fails, one generic parse error is reported instead of any
			// per-permission messages.
			e.printStackTrace();
			printPayConfigError("Parse Android Permission error");
		}
	}

	/**
	 * The four activity checks run in sequence, and each one catches its own
	 * NameNotFoundException, so an undeclared activity does not stop the remaining checks.
	 */
	protected static void checkSDKConfig() {
		Context context = YSDKSystem.getInstance().getApplicationContext();
		String packageName = context.getPackageName();

		checkMidasProxyActivity(context, packageName);
		checkMidasWXPayActivity(context, packageName);
		checkMidasQQWalletActivity(context, packageName);
		checkAPWebJSBridgeActivity(context, packageName);
	}

    private static void checkAPWebJSBridgeActivity(Context context, String packageName) {
        try {
            ComponentName componentName = new ComponentName(packageName, "com.tencent.midas.jsbridge.APWebJSBridgeActivity");
            // The ActivityInfo read here carries the manifest attributes that the following checks
            // compare: theme, softInputMode, launchMode and exported.
            android.content.pm.ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, android.content.pm.PackageManager.GET_META_DATA);

            if (!checkActivityTheme(info, "com.tencent.midas.jsbridge.APWebJSBridgeActivity")) {
                showPayConfigTips();
            }

            // softInputMode holds the whole windowSoftInputMode value and is compared for exact
            // equality, so any extra flag set alongside stateAlwaysHidden also fails this check.
            if (info.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
                printPayConfigError("AndroidMainfest: the windowSoftInputMode of " + "com.tencent.midas.jsbridge.APWebJSBridgeActivity" + " must be :stateAlwaysHidden");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.jsbridge.APWebJSBridgeActivity" + "has not been declared in AndroidMainfest.xml !");
        }
    }
	
	private static void checkMidasQQWalletActivity(Context context, String packageName){
		try {
			ComponentName componentName = new ComponentName(packageName, "com.tencent.midas.qq.APMidasQQWalletActivity");
			android.content.pm.ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, android.content.pm.PackageManager.GET_META_DATA);
			
			// When either inherited check returns false, only the tips are logged here, with no
			// error line of this method's own.
			if(!checkConfigChanges(info, "com.tencent.midas.qq.APMidasQQWalletActivity")){
				showPayConfigTips();
			}
			
			if(!checkActivityTheme(info, "com.tencent.midas.qq.APMidasQQWalletActivity")){
				showPayConfigTips();
			}
			
			if(info.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP){
				printPayConfigError("AndroidMainfest: the launchMode of " + "com.tencent.midas.qq.APMidasQQWalletActivity" +" must be singleTop");
			}
			
			if(!info.exported){
				printPayConfigError("AndroidMainfest: the exported of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " must be true");
			}
			
			// The first query carries only the data URI, so it tests whether the activity's filter
			// accepts that scheme. The second query adds the VIEW action and the DEFAULT and
			// BROWSABLE categories to the same intent, so it fails if the filter lacks any of
			// them, even when the scheme matches.
			Intent intent = new Intent();
            intent.setData(Uri.parse("qwallet100703379://"));
            if(!queryIntentFilter(intent, "com.tencent.midas.qq.APMidasQQWalletActivity")){
                printPayConfigError("AndroidMainfest: android:scheme of " + "com.tencent.midas.qq.APMidasQQWalletActivity" + "  must be the same as qwallet100703379");
            }
            
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);		
			if(!queryIntentFilter(intent, "com.tencent.midas.qq.APMidasQQWalletActivity")){
				printPayConfigError("AndroidMainfest: " + "com.tencent.midas.qq.APMidasQQWalletActivity" + " Category Error");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.qq.APMidasQQWalletActivity" + "has not been declared in AndroidMainfest.xml !");
		}
	}
	
	/**
	 * Only the theme and the exported flag are inspected for this activity.
	 */
	private static void checkMidasWXPayActivity(Context context, String packageName){
		try {
			ComponentName componentName = new ComponentName(packageName, "com.tencent.midas.wx.APMidasWXPayActivity");
			android.content.pm.ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, android.content.pm.PackageManager.GET_META_DATA);
			
			if(!checkActivityTheme(info, "com.tencent.midas.wx.APMidasWXPayActivity")){
				showPayConfigTips();
			}
			
			if(!info.exported){
				printPayConfigError("AndroidMainfest: the exported of " + "com.tencent.midas.wx.APMidasWXPayActivity" + " must be true");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.wx.APMidasWXPayActivity" + "has not been declared in AndroidMainfest.xml !");
		}
	}
	
	private static void checkMidasProxyActivity(Context context, String packageName){
		try {
			ComponentName componentName = new ComponentName(packageName, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity");
			android.content.pm.ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, android.content.pm.PackageManager.GET_META_DATA);

			if(!checkConfigChanges(info, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity")){
				showPayConfigTips();
			}
			
			// The result of the orientation check is not used here; anything it reports is left to
			// that method.
			checkScreenOrientation(info, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity");
			
			if(!checkActivityTheme(info, "com.tencent.midas.proxyactivity.APMidasPayProxyActivity")){
				showPayConfigTips();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			printPayConfigError("AndroidMainfest: activity: " + "com.tencent.midas.proxyactivity.APMidasPayProxyActivity" + "has not been declared in AndroidMainfest.xml !");
		}
	}
	
	/**
	 * 输出错误信息及提示
	 */
	private static void printPayConfigError(String msg){
		// Each error line is followed by the tips, so several errors repeat the tips several times
		// in the log.
		printConfigErrorInfo(msg);
		showPayConfigTips();
	}
	
	private static void showPayConfigTips(){
		// Both lines go to the error log under the same tag; nothing is shown to the user or
		// thrown.
		Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您支付接入相关配置错误,请通过下面的链接检查确认：");
		Logger.e("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E6%94%AF%E4%BB%98%EF%BC%88Midas%EF%BC%89%E6%8E%A5%E5%85%A5#2.1_Midas.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
	}
}
