/*
 * Routes login, wakeup and friend-relation results from the QQ, WX, guest and free-login sub-APIs
 * to the game. Each sub-API gets a private listener that maps its raw flag to a developer-facing
 * code and adjusts the auto-login task. It then calls notifyLogin, notifyWakeup or notifyRelation,
 * which post a Message to a Handler built on YSDKSystem's looper 0, and that handler calls the
 * matching *Async method to reach the game's UserListener or the native fallback. mLoginPlatform
 * picks which sub-API serves login and record lookups, while handleIntent sets mLaunchPlatform and
 * mWakeUpLoginType for onResume to consume. init must run first because it creates mUiHandler,
 * which every notify path uses.
 */
package com.tencent.ysdk.shell.module.user.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKPlayer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;
import com.tencent.ysdk.shell.module.user.UserInterface;
import com.tencent.ysdk.shell.module.user.UserNativeListener;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

import java.util.HashMap;
import java.util.Map;

public class UserModule extends com.tencent.ysdk.shell.module.Module implements UserInterface

{
	public static final String LOG_TAG = "YSDK.UserModule";
	/**
	 * Only the three what codes matter to HandlerInUI; they just have to differ from each other.
	 */
	private static final int MSG_NOTIFY_LOGIN = 1; // UI线程异步消息。
	private static final int MSG_NOTIFY_WAKEUP = 2; // UI线程异步消息。
	private static final int MSG_NOTIFY_RELATION = 3; // UI线程异步消息。
	/**
	 * When null, the async notify methods fall back to the static UserNativeListener.
	 */
	private UserListener mUserListener = null;

	private Handler mUiHandler = null;
	/**
	 * Stays None until init finds a stored QQ or WX record, login is called, or a login result
	 * arrives; it picks the sub-API for record lookups and local-record login.
	 */
	private ePlatform mLoginPlatform = ePlatform.None;
	/**
	 * Taken from the platform of the WakeupRet in handleIntent; loginWithLaunchRecord reads it.
	 */
	private ePlatform mLaunchPlatform = ePlatform.None;
	/**
	 * Null means not yet decided; the first handled intent, or any fallback path, fixes it for the
	 * rest of the run.
	 */
	private ePlatform mStartPlatForm = null;
	/**
	 * Holds a 1030xx wake code from handleIntent; onResume acts only on 103002 and then resets it
	 * to 103004.
	 */
	private int mWakeUpLoginType = 103001;
	/**
	 * Ensures autoLoginByYSDK fires YSDKApi.autoLogin at most once.
	 */
	private boolean hadAutoLoginByYSDK = false;

	public UserModule()
	{
		super();
		this.name = "user";
	}

	@Override
	public void init()
	{
		super.init();

		Logger.d(LOG_TAG, "UserModule init start");
		Looper looper = YSDKSystem.getInstance().getLooper(0);

		// Must exist before the sub-API listeners are installed, because any callback reaches
		// notifyLogin, which posts to this handler.
		mUiHandler = new HandlerInUI(looper);

		// 初始化各分模块，取监听器
		QQUserApi.getInstance().setUserListener(new QQUserListenerImp());
		WXUserApi.getInstance().setUserListener(new WXUserListenerImp());
		GuestUserApi.getInstance().setUserListener(new GuestUserListenerImp());
		FreeLoginUserApiImpl.getInstance().setUserListener(new FreeLoginListenerImp());

		final UserLoginRet qqRet = QQUserApi.getInstance().getLoginRecord();
		final UserLoginRet wxRet = WXUserApi.getInstance().getLoginRecord();

		// A record with ret 0 counts as valid; if neither record is valid, mLoginPlatform stays
		// None.
		if (qqRet.ret == 0 && wxRet.ret != 0)
		{
			mLoginPlatform = ePlatform.QQ;
		}
		else if (qqRet.ret != 0 && wxRet.ret == 0)
		{
			mLoginPlatform = ePlatform.WX;
		}
		else if (qqRet.ret == 0 && wxRet.ret == 0)
		{
			// When both are valid the newer record wins, e.g. QQ 200 against WX 150 gives QQ;
			// equal timestamps give WX.
			if (qqRet.update_timestamp > wxRet.update_timestamp)
			{
				mLoginPlatform = ePlatform.QQ;
			}
			else
			{
				mLoginPlatform = ePlatform.WX;
			}
		}

		Logger.d(LOG_TAG, "UserModule init end：" + mLoginPlatform.platformStr());
	}

	/**
	 * Runs on the handler's looper: it shows the login tips, then delivers to the game listener,
	 * or to the native listener if none is set.
	 */
	@Override
	public void notifyLoginAsync(UserLoginRet ret) // 通知游戏登录结果
	{
		Logger.d(LOG_TAG, "notifyLoginAsync start " + ret.toString());
		Logger.d("YSDK_DOCTOR", "OK-notifyGameLoginAsync");
		UserTips.showLoginNotifyTips();

		if (mUserListener != null)
		{
			mUserListener.OnLoginNotify(ret);
			Logger.d(LOG_TAG, "mUserListener.OnLoginNotify");
		}
		else
		{
			// UnsatisfiedLinkError means the native method has no linked implementation, so the
			// result is dropped with a warning.
			try
			{
				UserNativeListener.OnLoginNotify(ret);
				Logger.d(LOG_TAG, "UserNativeListener.OnLoginNotify");
			}
			catch (UnsatisfiedLinkError e)
			{
				Logger.w("YSDK_DOCTOR", "ERROR-UserListener not set");
			}
		}

		Logger.d(LOG_TAG, "notifyLoginAsync finished");
	}

	/**
	 * Same delivery order as notifyLoginAsync, for wakeup results.
	 */
	private void notifyWakeupAsync(WakeupRet ret) // 通知游戏被唤醒结果
	{

		Logger.d(LOG_TAG, "notifyWakeupAsync start " + ret.toString());
		UserTips.showWakeupNotifyTips();

		Logger.d("YSDK_DOCTOR", "OK-notifyWakeupAsync");

		if (mUserListener != null)
		{
			mUserListener.OnWakeupNotify(ret);
			Logger.d(LOG_TAG, "mUserListener.OnWakeupNotify");
		}
		else
		{
			try
			{

				UserNativeListener.OnWakeupNotify(ret);
				Logger.d(LOG_TAG, "mUserListener.OnWakeupNotify");
			}
			catch (UnsatisfiedLinkError e)
			{
				Logger.w("YSDK_DOCTOR", "ERROR-UserListener not set");
			}
		}
		Logger.d(LOG_TAG, "notifyWakeupAsync finished");
	}

	/**
	 * Same delivery order as notifyLoginAsync, for relation results.
	 */
	private void notifyRelationAsync(UserRelationRet ret) // 异步通知游戏好友关系
	{

		Logger.d("YSDK_DOCTOR", "OK-notifyGameRelationAsync");
		Logger.d(LOG_TAG, "notifyRelationAsync start " + ret.flag);
		UserTips.showRelationNotifyTips();

		if (mUserListener != null)
		{
			mUserListener.OnRelationNotify(ret);
			Logger.d(LOG_TAG, "mUserListener.OnRelationNotify");
		}
		else
		{
			try
			{

				UserNativeListener.OnRelationNotify(ret);
				Logger.d(LOG_TAG, "UserNativeListener.OnRelationNotify");
			}
			catch (UnsatisfiedLinkError e)
			{
				Logger.w("YSDK_DOCTOR", "ERROR-UserListener not set");
			}

		}

		Logger.d(LOG_TAG, "notifyRelationAsync finished");
	}

	private void notifyLogin(UserLoginRet ret)
	{
		// A null result becomes a failure with ret 1 and flag -1, so the game always receives an
		// object.
		if (ret == null)
		{
			ret = new UserLoginRet();
			ret.ret = 1;
			ret.flag = -1;
			ret.msg = "notify game login ret is null";
		}
		else
		{
			// Any non-null result, failures included, moves mLoginPlatform to the platform the
			// result reports.
			mLoginPlatform = ePlatform.getEnum(ret.platform);
		}
		Logger.d("YSDK_LOGIN", "UserModule#OnLoginNotify>>>ret:" + ret.ret);
		Message m = new Message();
		m.what = MSG_NOTIFY_LOGIN;
		m.obj = ret;
		mUiHandler.sendMessage(m);

		// Inner listeners are called right away on the caller's thread, so they can see the result
		// before the game does through the handler.
		notifyLoginToInnerLoginListener(ret);
	}

	private void notifyWakeup(WakeupRet ret)
	{
		if (null != ret)
		{
			// Wake codes become game codes here, e.g. 103003 becomes 3303.
			ret.flag = mapWakeupRetFlag(ret.flag);
		}
		Message m = new Message();
		m.what = MSG_NOTIFY_WAKEUP;
		m.obj = ret;
		mUiHandler.sendMessage(m);
	}

	private void notifyRelation(UserRelationRet ret)
	{
		Message m = new Message();
		m.what = MSG_NOTIFY_RELATION;
		m.obj = ret;
		mUiHandler.sendMessage(m);

		// A successful result with info_type 1 also stores the first person as the current player;
		// an empty persons vector makes firstElement throw, which the catch absorbs.
		if (ret.ret == 0 && 1 == ret.info_type)
		{
			try
			{
				PersonInfo info = ret.persons.firstElement();
				YSDKPlayer.getInstance().setPlayerInfo(info.openId, info.nickName, info.pictureMiddle // 中图
				);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * For each listener class, the mapped flag decides whether to remove the "YSDKAutoLogin" task
	 * or, on success, schedule a UserTask.
	 */
	private class QQUserListenerImp implements UserListener
	{

		@Override
		public void OnLoginNotify(UserLoginRet ret)
		{
			ret.flag = mapQQUserFlag(ret.flag);
			if (ret.flag != 0)
			{
				TaskManager.getInstance().removeTask("YSDKAutoLogin");
			}
			else
			{
				mLoginPlatform = ePlatform.QQ;
				TaskManager.getInstance().addTask(new UserTask());
			}
			// notifyLogin then sets mLoginPlatform again, from the result's platform.
			notifyLogin(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret)
		{
			notifyWakeup(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret)
		{
			ret.flag = mapRelationRetFlag(ret.flag);
			notifyRelation(ret);
		}
	}

	private class WXUserListenerImp implements UserListener
	{
		@Override
		public void OnLoginNotify(UserLoginRet ret)
		{
			ret.flag = mapWXUserFlag(ret.flag);
			if (ret.flag != 0)
			{
				TaskManager.getInstance().removeTask("YSDKAutoLogin");
			}
			else
			{
				mLoginPlatform = ePlatform.WX;
				TaskManager.getInstance().addTask(new UserTask());
			}
			notifyLogin(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret)
		{
			notifyWakeup(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret)
		{
			ret.flag = mapRelationRetFlag(ret.flag);
			notifyRelation(ret);
		}
	}

	/**
	 * Guest login always removes the auto-login task, even on success, and never schedules a
	 * UserTask.
	 */
	private class GuestUserListenerImp implements UserListener
	{

		@Override
		public void OnLoginNotify(UserLoginRet ret)
		{
			ret.flag = mapGuestUserFlag(ret.flag);
			if (ret.flag == 0)
			{
				mLoginPlatform = ePlatform.Guest;
			}
			TaskManager.getInstance().removeTask("YSDKAutoLogin");
			notifyLogin(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret)
		{
			notifyWakeup(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret)
		{
			ret.flag = mapRelationRetFlag(ret.flag);
			notifyRelation(ret);
		}
	}

	/**
	 * Free login never sets mLoginPlatform itself; notifyLogin takes it from the result.
	 */
	private class FreeLoginListenerImp implements UserListener
	{

		@Override
		public void OnLoginNotify(UserLoginRet ret)
		{
			ret.flag = mapFreeLoginFlag(ret.flag);
			Logger.d("YSDK_LOGIN", "UserModule#OnLoginNotify>>>flag:" + ret.flag);
			TaskManager.getInstance().removeTask("YSDKAutoLogin");
			notifyLogin(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret)
		{
			notifyWakeup(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret)
		{
			ret.flag = mapRelationRetFlag(ret.flag);
			notifyRelation(ret);
		}
	}

	/**
	 * Casts msg.obj according to the what code and ignores unknown codes.
	 */
	private class HandlerInUI extends Handler
	{
		public HandlerInUI(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
				case MSG_NOTIFY_LOGIN:
					UserLoginRet ulr = (UserLoginRet) msg.obj;
					notifyLoginAsync(ulr);
					break;
				case MSG_NOTIFY_RELATION:
					UserRelationRet urr = (UserRelationRet) msg.obj;
					notifyRelationAsync(urr);
					break;
				case MSG_NOTIFY_WAKEUP:
					WakeupRet wur = (WakeupRet) msg.obj;
					notifyWakeupAsync(wur);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Success codes map to 0, source codes pass through, token failures map to 3100 and the rest
	 * map to 2004, e.g. 102001 gives 0, 2002 stays 2002, 102003 gives 3100 and 5 gives 2004.
	 */
	int mapWXUserFlag(int inflag)
	{
		int outflag = inflag;
		if (isSucc(inflag))
		{
			outflag = 0;
		}
		else if (isReturnSourceFlag(inflag))
		{
			// 保留返回源错误码
		}
		else if (isTokenInvalid(inflag))
		{
			outflag = 3100;
		}
		else
		{
			outflag = 2004;
		}
		return outflag;
	}

	private boolean isSucc(int inflag)
	{
		return inflag == 0 || inflag == 102001 || inflag == 102002;
	}
	
	private boolean isTokenInvalid(int inflag)
	{
		return inflag == 102003 || inflag == 3100;
	}
	
	private boolean isReturnSourceFlag(int inflag)
	{
		return inflag == 2000 || inflag == 2001 || inflag == 2002 || inflag == 2003 || inflag == 3101
				|| inflag == 3103;
	}

	// 将错误返回码转换成对开发者有意义的。
	private int mapQQUserFlag(int inflag)
	{
		int outflag = inflag;
		if (inflag == 0 || inflag == 1001 || inflag == 3103 || inflag == 1004 || inflag == 1005)
		{
			;
		}
		else if (inflag == 3100 || inflag == 101001 || inflag == 101002)
		{
			outflag = 3100;
		}
		else if (inflag == 3101)
		{
			;
		}
		else
		{
			outflag = 1002;
		}

		return outflag;
	}

	/**
	 * 0, 3103 and 3100 are kept; every other code becomes 3000.
	 */
	private int mapGuestUserFlag(int inflag)
	{
		int outflag = inflag;
		switch (inflag)
		{
			case 0:
			case 3103:
				break;
			case 3100:
				outflag = 3100;
				break;
			default:
				outflag = 3000;
		}
		return outflag;
	}

	/**
	 * 0 and 3100 are kept; every other code becomes 3104.
	 */
	private int mapFreeLoginFlag(int inflag)
	{
		int outflag = inflag;
		switch (inflag)
		{
			case 0:
				break;
			case 3100:
				outflag = 3100;
				break;
			default:
				outflag = 3104;
		}
		return outflag;
	}

	/**
	 * Only 0 and 3201 survive; every other code becomes -1.
	 */
	private int mapRelationRetFlag(int inflag)
	{
		Logger.d("mapRelationRetFlag:" + inflag);

		int out = inflag;
		if (inflag == 0 || inflag == 3201)
		{
			;
		}
		else
		{
			out = -1;
		}
		Logger.d("mapRelationRetFlag:" + out);
		return out;
	}

	/**
	 * Defaults to 3301, so 103001 and unknown codes give 3301; 103002 and 103004 give 3302; 103003
	 * gives 3303.
	 */
	private int mapWakeupRetFlag(int resultCode)
	{
		Logger.d("mapWakeupRetFlag:" + resultCode);
		int ret = 3301;
		switch (resultCode)
		{
			case 103002:
			case 103004:
				ret = 3302;
				break;
			case 103003:
				ret = 3303;
				break;
		}
		Logger.d("mapWakeupRetFlag:" + ret);
		return ret;
	}

	@Override
	public void login(ePlatform platformId)
	{

		// In the sandbox, WX login is refused. The package name goes out as IPC event 303 and the
		// game gets flag 5002.
		if (platformId.val() == ePlatform.WX.val() && SandboxConfig.isSandboxEnv())
		{

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("packageName", SandboxConfig.getPackageName());

			PipeSender.getInstance().sendIPCEvent(303, map);
			notifyLoginUnSupport();
			return;
		}

		// In the sandbox, platform value 1 needs valid free-login info; without it, IPC event 401
		// is sent and the game gets flag 5001.
		if (platformId.val() == 1 && SandboxConfig.isSandboxEnv()
				&& !FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(platformId.val()))
		{
			PipeSender.getInstance().sendIPCEvent(401, null);
			notifyNoLoginInfo();
			return;
		}

		// Valid free-login info takes precedence over the platform SDKs. In every branch
		// mLoginPlatform is set before the result arrives.
		if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(platformId.val(), true))
		{
			FreeLoginUserApiImpl.getInstance().login(platformId);
			mLoginPlatform = platformId;
		}
		else if (platformId == ePlatform.QQ)
		{
			QQUserApi.getInstance().login();
			mLoginPlatform = ePlatform.QQ;
		}
		else if (platformId == ePlatform.WX)
		{
			WXUserApi.getInstance().login();
			mLoginPlatform = ePlatform.WX;
		}
		else if (platformId == ePlatform.Guest)
		{
			GuestUserApi.getInstance().login();
			mLoginPlatform = ePlatform.Guest;
		}
		else
		{
			Logger.d(LOG_TAG, "bad platform id");
		}
	}

	@Override
	public void localLogin()
	{
		loginWithLocalRecord(false);
	}

	private void notifyLoginUnSupport()
	{
		UserLoginRet ret = new UserLoginRet();
		ret.ret = 1;
		ret.flag = 5002;
		ret.msg = "wx login is not support in sandbox";
		notifyLogin(ret);
	}

	private void notifyNoLoginInfo()
	{
		UserLoginRet ret = new UserLoginRet();
		ret.ret = 1;
		ret.flag = 5001;
		ret.msg = "sandbox login info not found";
		notifyLogin(ret);
	}

	@Override
	public void autoLogin()
	{
		// The switch name is checked with true as the second argument; when it is off, nothing is
		// notified.
		if (Config.isSwitchEnabled("YSDK_AUTO_LOGIN_SWITCH", true))
		{
			loginWithLocalRecord(true);
		}
		else
		{
			Logger.d(LOG_TAG, "ysdk auto login has been closed!");
		}
	}

	@Override
	public void logout()
	{
		// All four sub-APIs are logged out. Only inner listeners get the 3100 result; the game
		// listener is not called and mLoginPlatform is left as it was.
		Logger.d(LOG_TAG, "logout");
		WXUserApi.getInstance().logout();
		QQUserApi.getInstance().logout();
		GuestUserApi.getInstance().logout();
		FreeLoginUserApiImpl.getInstance().logout();

		final UserLoginRet ret = new UserLoginRet();
		ret.setLoginType(3);
		ret.ret = 1;
		ret.flag = 3100;
		ret.msg = "user logout";
		notifyLoginToInnerLoginListener(ret);
	}

	private void notifyLoginToInnerLoginListener(final UserLoginRet ret)
	{
		// Each registered inner listener is called in turn, synchronously.
		if (UserApi.getInnerLoginListener() != null && UserApi.getInnerLoginListener().size() > 0)
		{
			for (UserInnerLoginListener listener : UserApi.getInnerLoginListener())
			{
				if (YSDKSystem.getInstance().isDebug())
				{
					Logger.d(LOG_TAG, listener.getClass().toString());
				}
				listener.OnLoginNotify(ret);
			}
		}
	}

	@Override
	public UserLoginRet getLoginRecord()
	{
		UserLoginRet ret = null;
		// Each branch applies the same mapper as that platform's listener, so stored records carry
		// the same codes as callbacks; free-login info valid for the current platform wins.
		if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(mLoginPlatform.val()))
		{
			ret = FreeLoginUserApiImpl.getInstance().getLoginRecord();
			ret.flag = mapFreeLoginFlag(ret.flag);
		}
		else if (mLoginPlatform == ePlatform.QQ)
		{
			ret = QQUserApi.getInstance().getLoginRecord();
			ret.flag = mapQQUserFlag(ret.flag);
		}
		else if (mLoginPlatform == ePlatform.WX)
		{
			ret = WXUserApi.getInstance().getLoginRecord();
			ret.flag = mapWXUserFlag(ret.flag);
		}
		else if (mLoginPlatform == ePlatform.Guest)
		{
			ret = GuestUserApi.getInstance().getLoginRecord();
			ret.flag = mapGuestUserFlag(ret.flag);
		}
		else
		{
			// With no known platform, a failure record with ret 1 and flag 3100 is returned
			// instead of null.
			Logger.d(LOG_TAG, "login platform is null");
			ret = new UserLoginRet();
			ret.ret = 1;
			ret.flag = 3100;
		}
		return ret;
	}

	@Override
	public void setUserListener(UserListener listener)
	{
		Logger.d("YSDK_DOCTOR", "OK-setUserListener");
		mUserListener = listener;
		// Auto-login is attempted on every call until it has fired once.
		autoLoginByYSDK();
		Logger.d(LOG_TAG, "mUserListener = " + mUserListener.toString());
	}

	private void autoLoginByYSDK()
	{
		// hadAutoLoginByYSDK is set only after every check passes, so a call made before the
		// system is initialised still leaves a later call free to fire.
		if (hadAutoLoginByYSDK)
		{
			return;
		}

		if (!YSDKSystem.getInstance().isInit())
		{
			return;
		}

		if (!YSDKSystem.getInstance().isAutoLoginByYSDK())
		{
			return;
		}

		if (mUserListener == null)
		{
			return;
		}

		Logger.d("YSDK_LOGIN", "autologinByYSDK");
		YSDKApi.autoLogin();
		hadAutoLoginByYSDK = true;
	}

	@Override
	public String getRegisterChannelId()
	{
		// Goes through getLoginRecord, so the channel comes from the current platform's record or
		// from the ret 1 placeholder.
		return getLoginRecord().getRegChannel();
	}

	// 比较本地登录记录与拉起记录的 open_id，确定唤醒登录类型

	private int checkWakeUpLoginType()
	{
		// When neither platform is known, the local user counts as not logged in.
		if (mLoginPlatform == ePlatform.None && mLaunchPlatform == ePlatform.None)
		{
			// 本地未登录
			return 103001;
		}
		UserLoginRet localRet = null;
		UserLoginRet launchRet = null;

		// Both records come from the login platform's API, not the launch platform's; for Guest
		// both stay null, which ends as 103001.
		if (mLoginPlatform == ePlatform.QQ)
		{
			localRet = QQUserApi.getInstance().getLoginRecord();
			launchRet = QQUserApi.getInstance().getLaunchRecord();
		}
		else if (mLoginPlatform == ePlatform.WX)
		{
			localRet = WXUserApi.getInstance().getLoginRecord();
			launchRet = WXUserApi.getInstance().getLaunchRecord();
		}

		boolean localVaild = false;
		// A record counts only if it is non-null and has a non-empty open_id.
		if (localRet != null && !YSDKTextUtils.ckIsEmpty(localRet.open_id))
		{
			localVaild = true;
		}

		boolean launchVaild = false;

		if (launchRet != null && !YSDKTextUtils.ckIsEmpty(launchRet.open_id))
		{
			launchVaild = true;
		}

		boolean sameUser = false;

		// Same user requires both records to be valid and their open_ids to be equal.
		if (localVaild && launchVaild && localRet.open_id.equals(launchRet.open_id))
		{
			sameUser = true;
		}

		Logger.d(LOG_TAG, "localVaild:" + localVaild + ";launchVaild:" + launchVaild + ";sameUser:" + sameUser);
		int loginType = getWakeUpLoginType(localVaild, launchVaild, sameUser);
		return loginType;
	}

	@Override
	public void handleIntent(Intent data)
	{

		Logger.d("YSDK_DOCTOR", "handleIntent");
		// Without extras there is no platform launch, so 103004 keeps onResume from logging in.
		if (data == null || data.getExtras() == null)
		{
			Logger.d(LOG_TAG, "not start from special platform, local login");
			Logger.d("YSDK_LOGIN_CORE", "local login");
			if (mStartPlatForm == null)
			{
				mStartPlatForm = ePlatform.None;
			}
			mWakeUpLoginType = 103004;
			return;
		}

		Logger.d("YSDK_DOCTOR", data);
		// QQ gets the first chance at the intent; WX is tried only if QQ returns null.
		WakeupRet ret = QQUserApi.getInstance().handleIntent(data);

		if (ret == null)
		{
			Logger.d(LOG_TAG, "qq login handle intent is null");
			ret = WXUserApi.getInstance().handleIntent(data);
		}

		if (ret == null)
		{
			Logger.w(LOG_TAG, "wx handleIntent ret is null");
			if (mStartPlatForm == null)
			{
				mStartPlatForm = ePlatform.None;
			}
			Logger.d("YSDK_LOGIN_CORE", "qq wx not handle intent");
			mWakeUpLoginType = 103004;
			return;
		}
		Logger.d(LOG_TAG, ret.toString());
		mLaunchPlatform = ePlatform.getEnum(ret.platform);
		// The start platform is set at most once, from the first intent that is handled.
		if (mStartPlatForm == null)
		{
			mStartPlatForm = mLaunchPlatform;
		}
		int loginType;
		// 103004 and 103002 from the platform are kept as they are; other flags are replaced by
		// comparing the local and launch open_ids.
		if (103004 == ret.flag
				|| 103002 == ret.flag)
		{
			loginType = ret.flag;
		}
		else
		{
			loginType = checkWakeUpLoginType();
			ret.flag = loginType;
		}
		// notifyWakeup rewrites ret.flag to a 33xx code, but loginType was captured earlier, so
		// mWakeUpLoginType keeps the 1030xx code.
		notifyWakeup(ret);

		mWakeUpLoginType = loginType;
		Logger.d("YSDK_LOGIN_CORE",
				"login from special platform " + mLaunchPlatform.name() + " , loginType " + mWakeUpLoginType);
		Logger.d(LOG_TAG, "mWakeUpLoginType:" + mWakeUpLoginType);
	}

	@Override
	public ePlatform getLoginPlatform()
	{
		return mLoginPlatform;
	}

	@Override
	public ePlatform getLaunchPlatform()
	{
		// This returns the platform of the last recognised launch.
		return mLaunchPlatform;
	}

	@Override
	public ePlatform getStartPlatform()
	{
		// Fixing None here means a later intent can no longer set the start platform.
		if (mStartPlatForm == null)
		{
			mStartPlatForm = ePlatform.None;
		}
		return mStartPlatForm;
	}

	private void loginWithLocalRecord(boolean autoLogin)
	{
		Logger.w("YSDK_DOCTOR", "loginWithLocalRecord is auto：" + autoLogin);
		// Free-login info valid for the current platform takes precedence over the QQ and WX
		// records.
		if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(mLoginPlatform.val()))
		{
			FreeLoginUserApiImpl.getInstance().loginWithLocalRecord(autoLogin);
		}
		else if (mLoginPlatform == ePlatform.QQ)
		{
			QQUserApi.getInstance().loginWithLocalRecord(autoLogin);
		}
		else if (mLoginPlatform == ePlatform.WX)
		{
			WXUserApi.getInstance().loginWithLocalRecord(autoLogin);
		}
		else if (mLoginPlatform == ePlatform.Guest)
		{
			// A guest local record starts no login and sends no notification.
			Logger.d("YSDK_LOGIN_GUEST", "last login platform guest");
			Logger.d("YSDK_DOCTOR", "loginWithLocalRecord，current login platform is guest");
		}
		else
		{
			// With no usable platform the game gets a failure with flag 3100.
			UserLoginRet ret = new UserLoginRet();
			ret.ret = 1;
			ret.flag = 3100;
			ret.msg = "loginWithLocalRecord use bad login platform ";
			notifyLogin(ret);
		}

	}

	@Override
	public void onPause(Activity activity)
	{
	}

	private void loginWithLaunchRecord()
	{
		// Free-login validity is checked against mLoginPlatform, but the WX branch checks
		// mLaunchPlatform.
		if (FreeLoginUserApiImpl.getInstance().isLoginInfoVaild(mLoginPlatform.val()))
		{
			FreeLoginUserApiImpl.getInstance().loginWithLaunchRecord();
		}
		else
		{
			if (mLaunchPlatform == ePlatform.WX)
			{
				Logger.d("YSDK_LOGIN_CORE", "wx login with record");
				WXUserApi.getInstance().loginWithLaunchRecord();
			}
			else
			{
				// Launch-record login is handled only for WX; any other launch platform gets a
				// 3100 failure.
				UserLoginRet ret = new UserLoginRet();
				ret.ret = 1;
				ret.flag = 3100;
				notifyLogin(ret);
			}

		}
	}

	@Override
	public void onResume(Activity activity)
	{
		Logger.d("YSDK_DOCTOR", "onResume:" + mWakeUpLoginType);
		Logger.d("YSDK_LOGIN_CORE", "onResume login type " + mWakeUpLoginType);
		// A pending wake code is consumed once: 103002 logs in with the launch record, then the
		// reset stops later resumes from repeating it.
		if (mWakeUpLoginType == 103002)
		{
			loginWithLaunchRecord();
		}

		mWakeUpLoginType = 103004;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (YSDKSystem.getInstance().isDev())
		{
			Logger.d("YSDK_DOCTOR", data);
		}
		// The result is forwarded to QQ and to free login, and their return values are only
		// logged.
		Logger.d("YSDK_DOCTOR", "QQLogin onActivityResult:" + QQUserApi.getInstance().onActivityResult(requestCode, resultCode, data));
		Logger.d("YSDK_DOCTOR", "QQLogin onActivityResult:" + FreeLoginUserApiImpl.getInstance().onActivityResult(requestCode, resultCode, data));
	}

	@Override
	public boolean switchUser(boolean isQQTokenInvalid)
	{
		// 账号切换
		if (isQQTokenInvalid)
		{
			// 使用 lanchrecord
			loginWithLaunchRecord();
		}
		else
		{
			// 使用登录的 localrecord
			loginWithLocalRecord(false);
		}
		// Reset so the next onResume does not start a second, launch-record login.
		mWakeUpLoginType = 103004;
		// Always reports true, whichever branch ran.
		return true;
	}

	@Override
	public void queryUserInfo(ePlatform platformId, UserRelationListener listener)
	{
		Logger.d(LOG_TAG, "queryUserInfo");
		// Platforms other than QQ and WX are ignored, and the listener is never called for them.
		if (platformId == ePlatform.QQ)
		{
			QQUserApi.getInstance().queryUserInfo(listener);
		}
		else if (platformId == ePlatform.WX)
		{
			WXUserApi.getInstance().queryUserInfo(listener);
		}
	}

	@Override
	public Object getPlatformObject(ePlatform platformId)
	{
		Logger.d(LOG_TAG, "getPlatformObject:" + platformId.pfStr());

		// QQ and WX return their SDK objects; every other platform gets null.
		if (platformId == ePlatform.QQ)
		{
			return QQUserApi.getInstance().getQQApi();
		}
		else if (platformId == ePlatform.WX)
		{
			return WXUserApi.getInstance().getWXApi();
		}
		else
		{
			Logger.d(LOG_TAG, "bad request platformid ");
			return null;
		}
	}
	
	private int getWakeUpLoginType(boolean localVaild, boolean launchVaild, boolean sameUser)
	{
		// Results: both valid with different users gives 103003; both valid with the same user
		// gives 103002; local only gives 103004; launch only gives 103002; neither gives 103001.
		if (localVaild)
		{
			if (launchVaild)
			{
				if (!sameUser)
				{
					return 103003;
				}
				return 103002;
			}
			return 103004;
		}
		else
		{
			if (launchVaild)
			{
				return 103002;
			}
			return 103001;
		}
	}

}
