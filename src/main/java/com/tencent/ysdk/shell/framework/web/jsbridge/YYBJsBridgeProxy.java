/*
 * Answers calls that a web page makes through a JS bridge: each public method takes the call's
 * parsed Uri plus reply routing data, then gathers device, app or share data or hands the request
 * to a singleton manager. There are two signatures. The share, login and payment methods take
 * (data, currentPlat, currentUrl, jsCallback) and pass mJsBridge on so the manager can reply
 * later. The rest take (data, requestId, jsName, jsonParams) and reply here with
 * mJsBridge.response, or with responseFail and a code (-3 on an exception, -1 on a missing package
 * name). The only shared state is shareManagerBBS, which must be registered before the share image
 * and share result calls do any work.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.beacon.event.UserAction;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic.FullScreenPic;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.device.APN;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.NetInfo;
import com.tencent.ysdk.shell.libware.file.ExternalStorage;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.h5game.H5GameJSSDKManager;
import com.tencent.ysdk.shell.module.launchgift.LaunchGiftInnerApi;
import com.tencent.ysdk.shell.module.launchgift.impl.LaunchGiftDataEntity;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;
import com.tencent.ysdk.shell.module.share.impl.ShareJSBManager;
import com.tencent.ysdk.shell.module.share.impl.ShareManagerBBS;
import com.tencent.ysdk.shell.module.stat.StatCommonParam;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge handlers; the bridge finds these methods by the call name, so renaming a public method
 * changes what pages can call.
 */
public class YYBJsBridgeProxy extends BaseJsBridgeProxy
{
	private ShareApiImpl shareApiImpl;
	/**
	 * Null until regShareManagerBBS is called; getSharePicBase64 and shareCallBack skip their work
	 * while it is null, but still reply.
	 */
	private ShareManagerBBS shareManagerBBS;

	/**
	 * Replaces any manager set earlier; passing null turns the share image and share result
	 * handlers back into plain empty replies.
	 */
	public void regShareManagerBBS(ShareManagerBBS shareManager)
	{
		shareManagerBBS = shareManager;
	}

	public YYBJsBridgeProxy(WebView webView, Context context, int platformId)
	{
		super(webView, context, platformId);
	}

	public YYBJsBridgeProxy(WebView webView, Context context)
	{
		super(webView, context);
	}

	private static final String TAG = "YSDKJsBridgeProxy";
	public static final String VERSION_NAME = "1.1.0";

	// QQ分享给好友
	public void shareURLToQQFriend(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		// Only mJsBridge and the call details are handed over; the manager sends the JS reply
		// itself, so nothing is returned here.
		ShareJSBManager.getInstance().shareURLToQQFriend(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// QQ分享到 QQ空间
	public void shareURLToQZone(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		ShareJSBManager.getInstance().shareURLToQZone(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// 微信分享给好友
	public void shareURLToWXFriend(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		ShareJSBManager.getInstance().shareURLToWXFriend(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// 微信分享到朋友圈
	public void shareURLToWXTimeline(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		ShareJSBManager.getInstance().shareURLToWXTimeline(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// 获取sdk版本号
	public void requestVersion(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		// If put fails, the page still gets a reply, but it is the empty object "{}".
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("version", YSDKApi.getVersion());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The reply arguments for this signature run jsCallback, currentPlat, currentUrl, payload,
		// which is not the same order as the requestId methods use.
		this.mJsBridge.response(jsCallback, currentPlat, currentUrl, jo.toString());
	}

	// 自动登录接口
	public void requestAutoLogin(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		// Login, logout and payment calls all go to the same manager singleton with the same
		// arguments and reply through it.
		H5GameJSSDKManager.getInstance().requestAutoLogin(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// 获取用户信息
	public void requestUserInfo(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		H5GameJSSDKManager.getInstance().requestUserInfo(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// QQ登录接口
	public void requestQQLogin(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		H5GameJSSDKManager.getInstance().requestQQLogin(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// 微信登录接口
	public void requestWXLogin(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		H5GameJSSDKManager.getInstance().requestWXLogin(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// 登出接口
	public void requestLogout(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		H5GameJSSDKManager.getInstance().requestLogout(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// 充值
	public void requestCharge(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		H5GameJSSDKManager.getInstance().requestCharge(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// 购买道具
	public void requestBuyItem(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		H5GameJSSDKManager.getInstance().requestBuyItem(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	// 通过URL购买道具
	public void requestBuyItemURL(Uri data, int currentPlat, String currentUrl, String jsCallback)
	{
		H5GameJSSDKManager.getInstance().requestBuyItemURL(this.mJsBridge, data, currentPlat, currentUrl, jsCallback);
	}

	/**
	 * 敏感信息
	 */
	public void getPrivateMobileInfo(Uri data, int requestId, String jsName, String jsonParams)
	{
		Log.d("imei", "调用了getPrivateMobileInfo==========");
		// All fields are put in one try, so an exception from any getter sends -3 and none of the
		// fields reach the page.
		JSONObject jo = new JSONObject();
		try
		{

			JSONObject imeiObj = new JSONObject();
			imeiObj.put("androidId", DeviceUtils.getAndroidIdInPhone(this.mContext));
			imeiObj.put("androidIdSdCard", DeviceUtils.getAndroidIdInSdCard(this.mContext));
			imeiObj.put("imei", DeviceUtils.getImei(this.mContext));
			imeiObj.put("imsi", DeviceUtils.getImsi(this.mContext));
			imeiObj.put("macAdress", DeviceUtils.getLocalMacAddress(this.mContext));
			jo.put("terminal", imeiObj);

			jo.put("groupNetType", APNUtil.getGroupNetType(this.mContext));
			jo.put("channelId", YSDKSystem.getInstance().getChannelId());
			jo.put("realChannelId", UserApi.getInstance().getRegisterChannelId());
			jo.put("versionName", YSDKSystem.getInstance().getGameVersionName());
			jo.put("versionCode", YSDKSystem.getInstance().getGameVersionCode());

			jo.put("mark", Build.MANUFACTURER + "_" + Build.MODEL);
			jo.put("qimei", UserAction.getQIMEI());
			jo.put("qimei36", DeviceUtils.getQImei36());

			NetInfo netInfo = APNUtil.getNetInfo(mContext);
			// The refresh runs after netInfo was already read, so wifiBssid still comes from the
			// earlier snapshot; only later calls see refreshed data.
			if (netInfo.apn == APN.UN_DETECT)
			{
				APNUtil.refreshNetwork(mContext);
			}
			jo.put("wifiBssid", netInfo.bssid);
			// The first reply argument here is jsonParams, not jsName; all the requestId handlers
			// follow this order.
			this.mJsBridge.response(jsonParams, requestId, jsName, jo.toString());
		}
		catch (Exception e2)
		{
			this.mJsBridge.responseFail(jsonParams, requestId, jsName, -3);
		}
	}

	public void getMobileInfo(Uri data, int requestId, String jsName, String jsonParams)
	{
		JSONObject jo = new JSONObject();
		// With no queryfields parameter every field below is returned; with
		// queryfields=osVer|network only those two are returned.
		QueryController query = new QueryController(data);
		try
		{
			if (query.canQuery("osVer"))
			{
				jo.put("osVer", Build.VERSION.SDK_INT);
			}

			if (query.canQuery("resolution"))
			{
				jo.put("resolution", DeviceUtils.getResolution(this.mContext));
			}
			if (query.canQuery("network"))
			{
				jo.put("network", YYBJsBridgeHelper.getNetInfo(this.mContext));
			}
			if (query.canQuery("extSDAvailable"))
			{
				jo.put("extSDAvailable", ExternalStorage.isAvailable() ? 1 : 0);
			}
			this.mJsBridge.response(jsonParams, requestId, jsName, jo.toString());
		}
		catch (Exception e)
		{
			this.mJsBridge.responseFail(jsonParams, requestId, jsName, -3);
		}
	}

	//H5调用YSDK显示图片
	public void showPics(Uri data, int requestId, String jsName, String jsonParams)
	{
		Logger.d(data.toString());

		// This parse sits outside the try, so a missing or non-numeric position throws out of the
		// method and no reply or picture follows.
		int position = Integer.parseInt(data.getQueryParameter("position"));
		String photoStrs = data.getQueryParameter("urls");
		final ArrayList<String> urls = new ArrayList<String>();
		try
		{
			// Malformed urls JSON is only logged, so the list stays empty and the viewer is still
			// opened with an empty list.
			JSONArray ja = new JSONArray(photoStrs);
			int len = ja.length();
			for (int i = 0; i < len; i++)
			{
				urls.add(ja.optString(i));
			}
		}
		catch (JSONException e)
		{
			Logger.e(e.toString());
		}

		// Out-of-range positions fall back to the first picture, e.g. three urls with position 5
		// shows index 0.
		if (position < 0 || position >= urls.size())
		{
			position = 0;
		}

		final int finalposition = position;
		// The viewer is opened on the main thread, posting it there when the bridge call arrives
		// on another thread. This handler never sends a reply to the page.
		if(Thread.currentThread() != Looper.getMainLooper().getThread()){
			YSDKThreadManager.getInstance().runOnUIThread(new Runnable(){
				@Override
				public void run()
				{
					FullScreenPic.getInstance(YSDKSystem.getInstance().getActivity()).showPic(urls, finalposition);
				}
			});
		}else{
			FullScreenPic.getInstance(YSDKSystem.getInstance().getActivity()).showPic(urls, finalposition);
		}
	}

	//H5获取分享图片的Base64内容、标题和描述
	public void getSharePicBase64(Uri data, int requestId, String jsName, String jsonParams)
	{
		Log.d("jsb", "getSharePicBase64");
		JSONObject jo = new JSONObject();
		try
		{
			if (shareManagerBBS != null)
			{
				File file = shareManagerBBS.getmFile();
				FileInputStream fis = new FileInputStream(file);
				// The buffer is sized from file.length() and filled by a single read; only the
				// size bytes it reports are Base64-encoded.
				byte[] data2 = new byte[(int) file.length()];
				int size = fis.read(data2);
				fis.close();
				jo.put("imageFile", Base64.encodeToString(data2, 0, size, Base64.DEFAULT));
				jo.put("title", shareManagerBBS.getTitle());
				jo.put("des", shareManagerBBS.getDescription());
			}
			// Reached with an empty object "{}" when no share manager is registered.
			this.mJsBridge.response(jsonParams, requestId, jsName, jo.toString());
		}
		catch (Exception e2)
		{
			this.mJsBridge.responseFail(jsonParams, requestId, jsName, -3);
		}
	}

	//H5调用YSDK触发分享成功、取消或者失败的回调。
	public void shareCallBack(Uri data, int requestId, String jsName, String jsonParams)
	{
		Log.d("jsb", "shareCallBack");
		try
		{
			if (shareManagerBBS != null)
			{
				// Any result other than SUCCESS or CANCEL, including a missing one, is passed on
				// as a failure with the raw code and msg parameters, which may be null.
				if ("SUCCESS".equals(data.getQueryParameter("result")))
				{
					shareManagerBBS.getShareCallBack().onSuccess();
				}
				else if ("CANCEL".equals(data.getQueryParameter("result")))
				{
					shareManagerBBS.getShareCallBack().onCancel();
				}
				else
				{
					shareManagerBBS.getShareCallBack()
							.onFail(data.getQueryParameter("code"), data.getQueryParameter("msg"));
				}
			}
			// The page gets an empty reply whether or not a callback fired.
			this.mJsBridge.response(jsonParams, requestId, jsName, "");
		}
		catch (Exception e2)
		{
			this.mJsBridge.responseFail(jsonParams, requestId, jsName, -3);
		}
	}

	//H5调用YSDK礼包弹窗提醒接口
	public void notifyLaunchGift(Uri data, int requestId, String jsName, String jsonParams)
	{
		Log.d("jsb", "notifyLaunchGift");
		try
		{
			LaunchGiftDataEntity entity = new LaunchGiftDataEntity();
			entity.conf = data.getQueryParameter("conf");
			entity.sig = data.getQueryParameter("sig");
			// A missing or non-numeric ts throws here, so the gift is never passed on and the page
			// gets -3.
			entity.ts = Long.parseLong(data.getQueryParameter("ts"));
			LaunchGiftInnerApi.notifyLaunchGift(entity);
			this.mJsBridge.response(jsonParams, requestId, jsName, "");
		}
		catch (Exception e2)
		{
			this.mJsBridge.responseFail(jsonParams, requestId, jsName, -3);
		}
	}

	/**
	 * H5检查指定包名应用是否已安装
	 * 
	 * 返回: installed 是否已安装；已安装时还有 packageName、versionName、versionCode
	 */
	public void checkAppInstalled(Uri data, int requestId, String jsName, String jsonParams)
	{
		JSONObject jo = new JSONObject();

		try
		{
			String packageName = data.getQueryParameter("packageName");
			// A null or empty package name is rejected with -1 before any lookup.
			if (TextUtils.isEmpty(packageName))
			{
				this.mJsBridge.responseFail(jsonParams, requestId, jsName, -1);
				return;
			}
			PackageInfo pInfo = APKListUtils.checkAppInstalled(this.mContext, packageName);
			if (pInfo != null)
			{
				jo.put("installed", true);
				jo.put("packageName", pInfo.packageName);
				jo.put("versionName", pInfo.versionName);
				jo.put("versionCode", pInfo.versionCode);
			}
			else
			{
				jo.put("installed", false);
			}
		}
		catch (JSONException e)
		{
			// A JSON error is only logged; the reply below still goes out with whatever fields
			// were set.
			Logger.e(e.getMessage());
		}
		this.mJsBridge.response(jsonParams, requestId, jsName, jo.toString());
	}

	/**
	 * Parses the optional queryfields parameter, a pipe-separated list of field names, and decides
	 * which fields getMobileInfo may include.
	 */
	private static class QueryController
	{
		public static final int QUERY_TYPE_ALL = 0;
		public static final int QUERY_TYPE_PART = 1;
		public static final String QUERY_FIELDS = "queryfields";
		/**
		 * split takes a regex, so the pipe must be escaped; an unescaped "|" would split between
		 * every character.
		 */
		public static final String QUERY_FIELDS_SPLIT = "\\|";

		public String[] queryFields;
		public int queryType = QUERY_TYPE_ALL;

		public QueryController(Uri data)
		{
			if (data != null)
			{
				String queryFieldStr = data.getQueryParameter(QUERY_FIELDS);
				if (queryFieldStr != null)
				{
					// An empty value such as queryfields= splits to one empty string, so the type
					// becomes PART and, with no name matching, the reply is "{}".
					queryFields = queryFieldStr.split(QUERY_FIELDS_SPLIT);
				}

				if (queryFields != null && queryFields.length > 0)
				{
					queryType = QUERY_TYPE_PART;
				}
			}
		}

		public boolean canQuery(String fieldName)
		{
			// An empty name never passes, even when all fields are allowed.
			if(YSDKTextUtils.ckIsEmpty(fieldName))
			{
				return false;
			}

			if (queryType == QUERY_TYPE_ALL)
			{
				return true;
			}
			else
			{
				if (queryFields != null)
				{

					for (int i = 0; i < queryFields.length; i++)
					{
						// The match ignores case, so queryfields=OSVER still allows osVer.
						if (fieldName.equalsIgnoreCase(queryFields[i]))
						{
							return true;
						}
					}
				}
				return false;
			}
		}
	}

	/**
	 * H5上报统计事件
	 */
	public void reportH5BeaconData(Uri data, int requestId, String jsName, String jsonParams)
	{
		String retFlagStr = data.getQueryParameter("retFlag");
		String eventStartTimeStr = data.getQueryParameter("eventStartTime");
		String isRealTimeStr = data.getQueryParameter("isRealTime");
		int retFlag = 0; // 返回错误码
		boolean isRealTime = false;
		long eventStartTime = 0L;
		// Unset values default to retFlag 0 and isRealTime false; a non-numeric retFlag or
		// eventStartTime throws, since these parses are not in a try.
		if(!TextUtils.isEmpty(retFlagStr))
		{
			retFlag = Integer.parseInt(retFlagStr);
		}

		if(!TextUtils.isEmpty(isRealTimeStr))
		{
			isRealTime = Boolean.parseBoolean(isRealTimeStr);
		}

		if(!TextUtils.isEmpty(eventStartTimeStr))
		{
			eventStartTime = Long.parseLong(eventStartTimeStr);
		} else {
			// With no start time the event is stamped with the current time in milliseconds.
			eventStartTime = System.currentTimeMillis();
		}
		
		String eventParams = data.getQueryParameter("eventParams");
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(eventParams))
		{
			try
			{
				// Malformed eventParams JSON is only printed, leaving the map empty, and the event
				// is still reported.
				JSONObject jsonObject = new JSONObject(eventParams);
				Iterator<String> it = jsonObject.keys();
				while (it.hasNext())
				{
					String key = it.next();
					if (!TextUtils.isEmpty(key))
					{
						hashMap.put(key, jsonObject.getString(key));
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		StatHelper.reportApiEventWithDeviceInfo(
				data.getQueryParameter("eventName"), 
				retFlag, 
				data.getQueryParameter("retDetail"), 
				hashMap,
				eventStartTime, 
				isRealTime);
		// The page always gets "report success"; the outcome of the report is not checked.
		this.mJsBridge.response(jsonParams, requestId, jsName, "report success");
	}

	/**
	 * H5获取设备信息
	 */
	public void getdeviceInfo(Uri data, int requestId, String jsName, String jsonParams){
		// The common stat parameters are filled into a new map and sent back as a flat JSON object
		// of strings.
		HashMap<String,String> map = StatCommonParam.normalParam(new HashMap<String, String>());
		JSONObject jo = new JSONObject(map);
		this.mJsBridge.response(jsonParams, requestId, jsName, jo.toString());
	}
}
