/*
 * Sets up Bugly crash reporting for the SDK when the YSDK_BUGLY_SWITCH config switch is on; the
 * switch defaults to on. init configures a CrashReport.UserStrategy whose crash callback logs each
 * crash and attaches the SDK version plus an extra message and extra data. It then starts Bugly
 * with the QQ app id, tags later logins with their openId, and records the SDK version in shared
 * preferences on a worker thread. Crash extras come from the listener set through
 * setBuglyListener, or from BuglyNativeListener when none is set. Because the callback reads the
 * listener at crash time, a listener set after init still takes effect.
 */
package com.tencent.ysdk.shell.module.bugly.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.bugly.BuglyInterface;
import com.tencent.ysdk.shell.module.bugly.BuglyNativeListener;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.Map;

public class BuglyModule extends com.tencent.ysdk.shell.module.Module implements BuglyInterface
{   
    private BuglyListener mBuglyListener = null;
      
	public BuglyModule(){	
		name = "bugly";
	}
	
	
	@Override
	public void init()
	{
		super.init();
		 // With the switch off nothing below runs: no Bugly init, no login hook and no preferences
		 // write.
		 if(!Config.isSwitchEnabled("YSDK_BUGLY_SWITCH", true)){
			 Logger.w("YSDK_BUGLY", "bugly module is closed!");
			 return ;
		 }
		
		CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(YSDKSystem.getInstance().getApplicationContext());
		userStrategy.setAppPackageName("com.tencent.ysdk");
		userStrategy.setAppVersion(YSDKSystem.getInstance().getVersion());
		// 设置自定义渠道标识
		userStrategy.setAppChannel(YSDKSystem.getInstance().getChannelId()); 
		// Bugly delays its reports by 5000 ms.
		userStrategy.setAppReportDelay(5000L);
		
		// Both callback methods are synchronized on the same anonymous object, so concurrent crash
		// reports pass through them one at a time.
		userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
		 
			@Override
			public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
					String errorMessage, String errorStack) {
				logCrash(crashType, errorType, errorMessage, errorStack);
				
				// Starts from whatever map the Bugly base callback returns, replacing null with a
				// new map so the two entries can always be added.
				Map<String, String> map = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
				if (map == null)
				{
					map = new HashMap<String, String>();
				}
				
				map.put("ysdkver", YSDKSystem.getInstance().getVersion());
				map.put("extmsg", getCrashExtMessage());
				return map;
			}

			@Override
			public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
					String errorMessage, String errorStack) {
				logCrash(crashType, errorType, errorMessage, errorStack);
				return onCrashExtDataNotify();
			}
		});
		
		String qqAppId = YSDKSystem.getInstance().getQQAppId();						
		CrashReport.initCrashReport(YSDKSystem.getInstance().getApplicationContext(), qqAppId, false, userStrategy);

        // Each login notification sets the Bugly user id to that login's openId.
        UserApi.setUserInnerLoginListener(new UserInnerLoginListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                CrashReport.setUserId(ret.open_id);
            }
        });

		// Runs the SharedPreferences write off the calling thread; commit is synchronous, so it
		// blocks only this worker.
		YSDKThreadManager.getInstance().start(new Runnable() {
			@Override
			public void run() {
				Context context = YSDKSystem.getInstance()
						.getApplicationContext();
				SharedPreferences preferences = context
						.getSharedPreferences("BuglySdkInfos", 0);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("YOUR_BUGLY_SDK_APP_ID", YSDKSystem.getInstance().getVersion());

				editor.commit();
			}
		});
	}
	
	private void logCrash(int crashType, String errorType,
			String errorMessage, String errorStack) {
		String typeName = "unknown";
		// Codes 0 to 3 map to names, and any other code is logged as unknown; for example, 5 gives
		// TypeName:unknown.
		switch (crashType) {
		case 0:
			typeName = "JAVA_CRASH";
			break;
		case 1: 
			typeName = "JAVA_CATCH";
			break;
		case 2:
			typeName = "JAVA_NATIVE";
			break;
		case 3:
			typeName = "JAVA_U3D";
			break;
		default:
			break;
		}
		
		Logger.w("YSDK_BUGLY", "Crash Happen Type:"+crashType+" TypeName:"+typeName);
		Logger.w("YSDK_BUGLY", "errorType:"+errorType);
		Logger.w("YSDK_BUGLY", "errorMessage:"+errorMessage);
		Logger.w("YSDK_BUGLY", "errorStack:"+errorStack);
	}

	@Override
	public void setBuglyListener(BuglyListener listener)
	{
		Logger.d("YSDK_DOCTOR", "OK-setBuglyListener");
		mBuglyListener = listener;
	}
	private String getCrashExtMessage()
	{
		Logger.d("YSDK_DOCTOR", "OK-OnCrashExtMessageNotify");
		String crashExt = "";
		// The Java listener takes precedence and the native call is tried only without one. An
		// UnsatisfiedLinkError there, from a missing native implementation, leaves the empty
		// string.
		if (null != mBuglyListener)
		{
			Logger.d("YSDK_BUGLY", "mBuglyListener.OnCrashExtMessageNotify");
			crashExt = mBuglyListener.OnCrashExtMessageNotify();
		}
		else
		{
			try{
				Logger.d("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtMessageNotify");
				crashExt = BuglyNativeListener.OnCrashExtMessageNotify();
			}
			catch(UnsatisfiedLinkError e)
			{
				Logger.w("YSDK_DOCTOR", "ERROR-BuglyListener not set");
			}
		}
		
		return crashExt;
	}
	private byte[] onCrashExtDataNotify() {
		Logger.d("YSDK_DOCTOR", "OK-OnCrashExtDataNotify");
		// This empty array is returned when neither the listener nor the native method supplies
		// data.
		byte[] extData = "".getBytes();
		if (null != mBuglyListener)
		{
			Logger.d("YSDK_BUGLY", "mBuglyListener.OnCrashExtDataNotify");
			extData = mBuglyListener.OnCrashExtDataNotify();
		}
		else
		{
			try{
				Logger.d("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtDataNotify");
				extData = BuglyNativeListener.OnCrashExtDataNotify();
			}
			catch(UnsatisfiedLinkError e)
			{
				Logger.w("YSDK_DOCTOR", "ERROR-BuglyListener not set");
			}
		}
		return extData;
	}
}
