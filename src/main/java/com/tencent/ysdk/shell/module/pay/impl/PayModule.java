/*
 * Routes game payments to the Midas payment library. The public recharge and buyGoods entry points
 * first check whether payment is allowed. In sandbox mode they wait for an offer id and key from
 * the server. They then post a parameter holder to a Handler, which runs rechargeAsync or
 * buyGoodsAsync on its looper. Those methods check the login record, fill a Midas request through
 * setMidasBaseRequest and launch payment, either directly or through SandboxPayModule. PayCallBack
 * maps results to PayRet and hands them back through the same Handler to the listener. init must
 * run first because it creates that Handler, and Midas itself is initialised only after a
 * successful login.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import android.support.v4.content.LocalBroadcastManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.encrypt.SHA;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxApiImpl;
import com.tencent.ysdk.shell.module.pay.PayInterface;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.SandboxPayModule;
import com.tencent.ysdk.shell.module.sandbox.business.GetMidasOfferIdRequest;
import com.tencent.ysdk.shell.module.sandbox.business.GetMidasOfferIdResponse;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatEvent;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 米大师支付
 */
public class PayModule extends Module implements PayInterface {
	/**
	 * Message codes switched on by HandlerInUI; each expects a fixed msg.obj type: 1 a
	 * UserLoginRet, 2 a NotifyPayPara, 3 a RechargePara, 4 a BuyGoodsPara.
	 */
	private static final int MSG_INIT_PAY = 1;
	private static final int MSG_NOTIFY_PAY = 2;
	private static final int MSG_PAY_RECHARGE = 3;
	private static final int MSG_PAY_BUY_GOODS = 4;
	/**
	 * Log tags; the YSDK_Pay_* strings below are event names passed to reportPay and
	 * reportPayEvent.
	 */
	private static final String YSDK_PAY = "YSDK_PAY";
	private static final String YSDK_DOCTOR = "YSDK_DOCTOR";
	private static final String YSDK_PAY_INIT_MSG = "YSDK_Pay_Init";
	private static final String YSDK_RECHARGE_MSG = "YSDK_Pay_ReCharge";
	private static final String YSDK_BUYGOODS_MSG = "YSDK_Pay_BuyGoods";
	private static final String YSDK_PAY_DISABLE_MSG = "YSDK_Pay_Disable";
	private static final String YSDK_PAY_NOTIFY_MSG = "YSDK_Pay_Notify";
	private static final String YSDK_PAY_FAIL_MSG = "YSDK_Pay_Fail";
	private static final String YSDK_PAY_SUCCESS_MSG = "YSDK_Pay_Success";
	private static final String YSDK_PAY_CANCEL_MSG = "YSDK_Pay_Cancel";
	private static final String YSDK_PAY_ERROR_MSG = "YSDK_Pay_Error";
	/**
	 * Created in init; startRecharge, buyGoods, notifyPay and the login listener all post through
	 * it, so init must run before any of them.
	 */
	private Handler mUiHandler = null;
	/**
	 * Written only by setPayEnable and read only by checkPayEnable; payMsg is the message box
	 * shown when payment is refused.
	 */
	private boolean isPayEnable = true;//默认允许支付
	private MsgItem payMsg = null;//支付被禁的原因

	/**
	 * Carries a listener and its result through MSG_NOTIFY_PAY so the listener is invoked on the
	 * handler's looper.
	 */
	protected class NotifyPayPara {
		PayListener mListener = null;
		PayRet mTempRet = null;
	}

	/**
	 * Bundles the recharge arguments as msg.obj for MSG_PAY_RECHARGE; HandlerInUI unpacks them
	 * field by field into rechargeAsync.
	 */
	protected class RechargePara {
		String mZoneId = "";
		String mSaveValue = "";
		boolean mIsCanChange = true;
		byte[] mResData = null;
		String mYsdkExtInfo = "";
		PayListener mListener = null;
	}

	/**
	 * Holder for MSG_PAY_BUY_GOODS; buyGoodsAsync receives both fields unchanged.
	 */
	protected class BuyGoodsPara {
		PayBuyGoodsPara payBuyGoodsPara;
		PayListener mListener = null;
	}
	
	public PayModule() {
		this.name = "pay";
	}

	/**
	 * Creates the handler on the looper YSDKSystem returns for index 0, registers the login
	 * listener, and picks the Midas environment and logging from isDev. If any step throws, the
	 * exception is only printed, so later steps are skipped and mUiHandler may stay null.
	 */
	@Override
	public void init() {
		super.init();
		try {
			Looper mainLooper = YSDKSystem.getInstance().getLooper(0);
			mUiHandler = new HandlerInUI(mainLooper);
			// Midas init is deferred to this listener, which posts MSG_INIT_PAY only for a login
			// with ret and flag both 0.
			UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
			//非开发环境使用release环境
			if (YSDKSystem.getInstance().isDev()) {
				Logger.d(YSDK_PAY,"YSDK Pay init to test");
				APMidasPayAPI.setLogEnable(true);
				APMidasPayAPI.setEnv("test");
			} else {
				Logger.d(YSDK_PAY,"YSDK Pay init to release");
				APMidasPayAPI.setLogEnable(false);
				APMidasPayAPI.setEnv("release");
			}

			// 沙盒环境下，需要绑定到AppStore
			if(SandboxConfig.isSandboxEnv()){
				// PipeSender is passed as the ServiceConnection; BIND_AUTO_CREATE starts the
				// target service in the named package if it is not already running.
				Intent intent = new Intent();
				intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
				intent.setPackage("com.tencent.android.qqdownloader");
				//用于管道执行跨进程接口调用
				YSDKSystem.getInstance().getApplicationContext().bindService(intent, PipeSender.getInstance(), Context.BIND_AUTO_CREATE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * iniPayAsync
	 * @param ret 登录结果
	 */
	private void initPayAsync(UserLoginRet ret) {
		// Runs on the handler looper after a successful login. It builds a game request from the
		// login record and inits Midas with the current Activity; a null Activity is only logged
		// and is still passed on. It then runs doctor.
		Logger.d(YSDK_PAY,"PayModule init async start");

		if(YSDKSystem.getInstance().getActivity()!=null) {
			Logger.d(YSDK_PAY,"Activity:" + YSDKSystem.getInstance().getActivity().toString());
		} else {
			Logger.e(YSDK_PAY, "init Pay Activity maybe wrong");
		}

		UserTips.showMidasInitTips();
		APMidasGameRequest request = new APMidasGameRequest();
		setMidasBaseRequest(ret, request);
		APMidasPayAPI.init(YSDKSystem.getInstance().getActivity(), request);
		Logger.d(YSDK_PAY,"Midas version:" + APMidasPayAPI.getMidasPluginVersion());
		doctor();
		Logger.d(YSDK_PAY,"PayModule init async end");
	}

	/**
	 * 米大师自查(对接/SDK等支持环境)
	 */
	@Override
    protected void selfCheck() {
		PayModuleSelfCheck.checkPermission();
		PayModuleSelfCheck.checkSDKConfig();
	}

	/**
	 * Reads a comma-separated list of class names from config key YSDK_PAY_LIST and keeps the
	 * simple name of each one that loads, each followed by "_". For "a.b.Foo,c.Bar" with only Foo
	 * loadable, payInfo becomes "Foo_". A report is sent only when at least one class loads; an
	 * empty config returns before anything is reported.
	 */
	private void doctor() {
		Logger.d(YSDK_PAY, "doctor");

		String payInfo = "";

		String payList = Config.readConfig("YSDK_PAY_LIST", "");
		if (YSDKTextUtils.ckIsEmpty(payList)) {
			Logger.d("value is null");
			return;
		}

		String[] libs = payList.split(",");
		if(libs != null && libs.length > 0) {
			for(String lib : libs) {
				Class<?> iClass = null;
				try {
					// A class that fails to load only prints its exception and is skipped, so one
					// bad entry doesn't stop the others.
					iClass = Class.forName(lib);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(iClass != null) {
					// lastIndexOf returns -1 for a name without a dot, so the whole name is kept.
					payInfo += lib.substring(lib.lastIndexOf(".") + 1) + "_";
				}
			}
		}


		if(YSDKTextUtils.ckIsEmpty(payInfo)) {
			Logger.d("result is null");
		} else {
			Map<String, String> reportKV = new HashMap<String, String>();
			reportKV.put("payInfo", payInfo);
			reportPay(YSDK_PAY_INIT_MSG, 0, "pay doctor bad", reportKV, System.currentTimeMillis());
		}
	}
	
	/**
	 * Accepts only "test" or "release"; an empty or other value is logged and ignored, leaving the
	 * environment init chose.
	 */
	@Override
	public void setEnv(String env) {
		if (YSDKTextUtils.ckIsEmpty(env)) {
			Logger.d(YSDK_PAY,"YSDK Pay setEnv bad: null env");
			return ;
		} 
		if (!env.equals("test") && !env.equals("release")) {
			Logger.d(YSDK_PAY,"YSDK Pay setEnv bad: bad env,"+env);
			return ;
		}
		APMidasPayAPI.setEnv(env);
	}

	
	@Override
	public void setLogEnable(boolean isLogEnable) {
		APMidasPayAPI.setLogEnable(isLogEnable);
	}

	/**
	 * Refused when checkPayEnable returns false, with no listener callback. In sandbox mode the
	 * recharge starts only after requestOfferId's response carries both a non-empty key and an
	 * offer id; the key it passes back is not used for recharge.
	 */
	@Override
	public void recharge(final String zoneId, final String saveValue, final boolean isCanChange, final byte[] resData, final String ysdkExtInfo,
						 final PayListener listener) {
		Logger.d(YSDK_PAY,"recharge start");

		if(!checkPayEnable()) {
			return;
		}

		if (SandboxConfig.isSandboxEnv()) {
			requestOfferId(new MidasKeyCallback() {
				@Override
				public void callback(String midasKey) {
					startRecharge(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
				}
			});
		} else {
			startRecharge(zoneId, saveValue, isCanChange, resData, ysdkExtInfo, listener);
		}
	}

	/**
	 * Packs the arguments into a RechargePara and posts MSG_PAY_RECHARGE, so rechargeAsync runs on
	 * the handler looper whatever thread called recharge.
	 */
	private void startRecharge(String mZoneId, String mSaveValue,
							   boolean mIsCanChange, byte[] mResData, String mYsdkExtInfo,
							   PayListener mListener) {
		RechargePara rechargePara = new RechargePara();
		rechargePara.mZoneId = mZoneId;
		rechargePara.mSaveValue = mSaveValue;
		rechargePara.mIsCanChange = mIsCanChange;
		rechargePara.mResData = mResData;
		rechargePara.mYsdkExtInfo = mYsdkExtInfo;
		rechargePara.mListener = mListener;
		Message msg = Message.obtain(mUiHandler, MSG_PAY_RECHARGE, rechargePara);
		mUiHandler.sendMessage(msg);
	}

	/**
	 * 充值异步
	 * 
	 * @param zoneId
	 * @param saveValue
	 * @param isCanChange
	 * @param resData
	 * @param ysdkExtInfo
	 * @param listener
	 */
	public void rechargeAsync(final String zoneId, final String saveValue, final boolean isCanChange,
			final byte[] resData, final String ysdkExtInfo, final PayListener listener) {
		StatEvent.PayEvent.setBuyType("recharge");
		if(YSDKSystem.getInstance().getActivity() == null) {
			Logger.e(YSDK_PAY, "YSDK Activity is null");
			UserTips.showMidasYSDKActivityIsNullError();
			return ;
		}

		//操作提示
		UserTips.showRechargeTips();
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();

		Logger.d(YSDK_PAY,ret.toString());
		// The login record counts as valid only when ret and flag are both 0; flag 3100 is the
		// same code PayCallBack uses when Midas asks for login.
		if (ret.ret != 0 || ret.flag != 0) {
			PayRet payRet = new PayRet();
			
			payRet.ret = 1;
			payRet.flag = 3100;
			payRet.msg = "recharge check login record invalid;" + ret.msg;
			payRet.platform = ret.platform;
			payRet.ysdkExtInfo = ysdkExtInfo;
			notifyPay(listener, payRet);
		} else {
			APMidasGameRequest req = new APMidasGameRequest();
			setMidasBaseRequest(ret, req);

			req.zoneId = zoneId;
			req.saveValue = saveValue;
			req.isCanChange = isCanChange;
			req.resData = resData;

			// In sandbox mode the request goes through SandboxPayModule rather than APMidasPayAPI,
			// and both routes use a PayCallBack bound to this call's listener and ext info.
			if (SandboxConfig.isSandboxEnv()) {
				SandboxPayModule.getInstance().launchRemotePay(req, new PayCallBack(ysdkExtInfo, listener));
			} else {
				APMidasPayAPI.launchPay(YSDKSystem.getInstance().getActivity(), req, new PayCallBack(ysdkExtInfo, listener));
			}
		}

		// 加上上报
		Map<String, String> reportKV = new HashMap<String, String>();
		reportKV.put("zoneId", zoneId);
		reportKV.put("saveValue", saveValue);

		reportPayEvent(YSDK_RECHARGE_MSG, ret.flag,
				ret.msg, reportKV, System.currentTimeMillis(), StatConstants.EventType.Click, "");
	}
	
	/**
	 * 购买物品
	 * @param zoneId  区号
	 * @param item 道具信息
	 * @param midasKey 秘钥
	 * @param resData 透传给参数给支付sdk 支持什么格式由透传的支付渠道决定
	 * @param isCanChange 是否支持数量变化，简单来说就是物品购买数量，是否用户可选
	 * @param position 用户输入参数1 一般不用
	 * @param ysdkExtInfo 支付结果回调时YSDK透传的参数
	 * @param listener
	 */
	@Override
	public void buyGoods(final String zoneId, final PayItem item, final String midasKey, final byte[] resData, final boolean isCanChange,
						 final String position, final String ysdkExtInfo, final PayListener listener) {

		Logger.d(YSDK_PAY,"buyGoods with sdk order start");

		if(!checkPayEnable()) {
			return;
		}

		if (SandboxConfig.isSandboxEnv()) {
			requestOfferId(new MidasKeyCallback() {
				@Override
				public void callback(String midasKey) {
					buyGoodsByMidasKey(zoneId, item, midasKey, resData, isCanChange, position,ysdkExtInfo,listener);
				}
			});
		} else {
			buyGoodsByMidasKey(zoneId, item, midasKey, resData, isCanChange, position,ysdkExtInfo,listener);
		}
	}

	/**
	 * 获得商品链接地址购买
	 * @param zoneId 分区
	 * @param goodsTokenUrl 商品选择链接地址
	 * @param isCanChange 商品数量是否可选
	 * @param resData 透传给支付sdk,支持什么格式由透传的支付渠道决定
	 * @param ysdkExt 支付结果回调时YSDK透传的参数
	 * @param listener 支付结果监听器
	 */
	@Override
	public void buyGoods(final String zoneId, final String goodsTokenUrl, final boolean isCanChange, final byte[] resData,
						 final String ysdkExt, final PayListener listener) {
		Logger.d(YSDK_PAY,"buyGoods with server order start");
		Logger.d(YSDK_PAY,"url：" + goodsTokenUrl);

		if(!checkPayEnable()) {
			return;
		}

		PayBuyGoodsPara payBuyGoodsPara = new PayBuyGoodsPara();
		payBuyGoodsPara.zoneId = zoneId;
		payBuyGoodsPara.goodsTokenUrl = goodsTokenUrl;
		payBuyGoodsPara.resData = resData;
		payBuyGoodsPara.ysdkExt = ysdkExt;
		payBuyGoodsPara.tokenType = 1;
		payBuyGoodsPara.isCanChange = isCanChange;
		buyGoods(payBuyGoodsPara,listener);
	}

	/**
	 * Shared end point of both buyGoods paths: after the pay check it posts MSG_PAY_BUY_GOODS so
	 * buyGoodsAsync runs on the handler looper.
	 */
	@Override
	public void buyGoods(PayBuyGoodsPara payBuyGoodsPara, PayListener listener) {
		Logger.d(YSDK_PAY,"buyGoods send start");

		if(!checkPayEnable()) {
			return;
		}
		BuyGoodsPara buyGoodsPara = new BuyGoodsPara();
		buyGoodsPara.payBuyGoodsPara = payBuyGoodsPara;
		buyGoodsPara.mListener = listener;
		Message msg = Message.obtain(mUiHandler, MSG_PAY_BUY_GOODS, buyGoodsPara);
		mUiHandler.sendMessage(msg);
	}

	/**
	 * Turns an item into a signed product id sent as tokenType 3; unit comes from the item, and
	 * payChannel, reserv and gameLogo keep the PayBuyGoodsPara defaults.
	 */
	private void buyGoodsByMidasKey(String zoneId, PayItem item, String midasKey, byte[] resData, boolean isCanChange,
									String position, String ysdkExt, PayListener listener) {

		String producId = getProductId(isCanChange, item, midasKey, position);

		Logger.d("producId:"+producId);

		PayBuyGoodsPara payBuyGoodsPara = new PayBuyGoodsPara();
		payBuyGoodsPara.zoneId = zoneId;
		payBuyGoodsPara.resData = resData;
		payBuyGoodsPara.ysdkExt = ysdkExt;
		payBuyGoodsPara.tokenType = 3;
		payBuyGoodsPara.prodcutId = producId;
		payBuyGoodsPara.isCanChange = isCanChange;
		payBuyGoodsPara.unit = item.unit;
		buyGoods(payBuyGoodsPara,listener);
	}

	/**
	 * In sandbox mode the caller's midasKey is replaced by the key stored by requestOfferId before
	 * signing.
	 */
	@Override
	public String getProductId(boolean isCanChange, PayItem item, String midasKey, String position) {
		Logger.d(YSDK_PAY,"buyGoods getPayProductId");
		if (SandboxConfig.isSandboxEnv()) {
			midasKey = SandboxConfig.getMidasKey();
		}
		
		return	getGoodsInfo(isCanChange, item, midasKey, position);
	}
	
	/**
	 * 生成道具购买所需的productId(含sig签名)
	 * @param isCanChange 道具数量是否可变
	 * @param item 道具信息
	 * @param midasKey 秘钥
	 * @param position 用户输入参数1 一般不用
	 * @return productId
	 */
	private String getGoodsInfo(boolean isCanChange, PayItem item, String midasKey, String position) {
		int price = item.price; // 单价
		String goodsInfo = item.name; // 商品信息，就是物品名称
		String goodsDesc = item.desc; // 商品信息，就是物品描述
		String bugNum = String.valueOf(item.num); // 物品number

		if (bugNum.length() <= 0) {
			bugNum = "1";
			isCanChange = true;
		}
		String appmode = isCanChange ? "2" : "1";
		String payItem = item.id + "*" + price + "*" + bugNum;
		String goodsmeta = goodsInfo + "*" + goodsDesc;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("payitem", payItem);
		params.put("appmode", appmode);
		params.put("goodsmeta", goodsmeta);
		params.put("app_metadata", position);

		// The signed text is made from the four field values plus the key, all sorted as strings
		// and joined with no separator.
		String[] keyArray = new String[5];

		keyArray[0] = payItem;
		keyArray[1] = appmode;
		keyArray[2] = goodsmeta;
		keyArray[3] = position;
		keyArray[4] = midasKey;

		// 签名原文为排序后各字段的拼接
		Arrays.sort(keyArray);

		String keyUrl = "";
		for (String key : keyArray) {
			keyUrl += key;
		}

		// The sig field holds the digest of the sorted text, so changing any field value, or the
		// key, changes the product id.
		String sig = new SHA().digest(keyUrl);
		params.put("sig", sig);

		return mapToString(params);
	}

	/**
	 * Joins entries as key=value pairs separated by "&" and drops the trailing "&"; an empty map
	 * gives "". Values are appended as they are, and the entry order follows HashMap iteration
	 * rather than insertion order.
	 */
	private String mapToString(HashMap<String,String> map){
		StringBuffer result = new StringBuffer();

		Set<Map.Entry<String, String>> set = map.entrySet();
		for (Map.Entry<String, String> entry : set) {
			result.append(entry.getKey());
			result.append("=");
			result.append(entry.getValue());
			result.append("&");
		}
		if(result.length()>0){
			result.deleteCharAt(result.length()-1);
		}
		return result.toString();
	}

	@Override
	@YSDKSupportVersion("1.3.5")
	public void setPayEnable(boolean enable, MsgItem msg) {
		isPayEnable = enable;
		payMsg = msg;
	}

	/**
	 * The free-login check runs first; when it refuses, it shows its own box and no disable report
	 * is sent. A server-side disable reports YSDK_Pay_Disable each time and shows payMsg when one
	 * was set. The result is the current isPayEnable.
	 */
	private boolean checkPayEnable() {
		if(!checkFreeLoginPayEnable()) {//免登录状态下不允许充值
			return false;
		}
		if (!isPayEnable) {//被YSDK后台控制不允许充值
			reportPay(YSDK_PAY_DISABLE_MSG, -1, "Pay is disable by Server", null, System.currentTimeMillis());
			if (payMsg != null) {
				MsgBoxApiImpl.getInstance().showMsgBoxObj(payMsg);
			}
		}
		return isPayEnable;
	}
	
	/**
	 * Sets the stat buy type to "buygoods" and copies PayBuyGoodsPara into a goods request.
	 * prodcutId, resData, reserv and gameLogo are copied only when present (non-empty, non-null,
	 * above 0), so the request keeps its own defaults otherwise. An empty unit or payChannel is
	 * sent as "". The null-Activity and bad-login handling matches rechargeAsync.
	 */
	public void buyGoodsAsync(PayBuyGoodsPara payBuyGoodsPara, final PayListener listener) {
		StatEvent.PayEvent.setBuyType("buygoods");
		Logger.d(YSDK_PAY,"buyGoodsAsync start， zoneId："+payBuyGoodsPara.zoneId);
		Logger.d(YSDK_PAY,"buyGoodsAsync start， unit："+payBuyGoodsPara.unit);
		Logger.d(YSDK_PAY,"buyGoodsAsync start， isShowNum："+payBuyGoodsPara.isShowNum);
		Logger.d(YSDK_PAY,"buyGoodsAsync start， payChannel："+payBuyGoodsPara.payChannel);
		Logger.d(YSDK_PAY,"buyGoodsAsync start， isCanChange："+payBuyGoodsPara.isCanChange);

		if(YSDKSystem.getInstance().getActivity() == null) {
			Logger.e(YSDK_PAY, "YSDK Activity is null");
			UserTips.showMidasYSDKActivityIsNullError();
			return ;
		}

		UserTips.showRechargeTips();
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
		Logger.d(YSDK_PAY,ret.toString());
		if (ret.ret != 0 || ret.flag != 0) {
			PayRet payRet = new PayRet();
			payRet.ret = 1;
			payRet.flag = 3100;
			payRet.msg = "recharge check login record invalid;" + ret.msg;
			payRet.platform = ret.platform;
			payRet.ysdkExtInfo = payBuyGoodsPara.ysdkExt;
			notifyPay(listener, payRet);
		} else {
			APMidasGoodsRequest req = new APMidasGoodsRequest();

			setMidasBaseRequest(ret, req);

			req.zoneId = payBuyGoodsPara.zoneId;
			req.mallType = payBuyGoodsPara.mallType;
			req.tokenType = payBuyGoodsPara.tokenType;
			if(!YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.prodcutId)) {
				Logger.d("prodcutId:"+payBuyGoodsPara.prodcutId);
				req.prodcutId = payBuyGoodsPara.prodcutId;
			}
			req.goodsTokenUrl = payBuyGoodsPara.goodsTokenUrl;
			req.isCanChange = payBuyGoodsPara.isCanChange;
			if(payBuyGoodsPara.resData != null) {
				req.resData = payBuyGoodsPara.resData;
			} else {
				Logger.e("resData is null");
			}
			if(!YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.reserv)) {
				Logger.d("reserv:"+payBuyGoodsPara.reserv);
				req.reserv = payBuyGoodsPara.reserv;
			}
			if(YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.unit)){
				Logger.d("bad unit:"+payBuyGoodsPara.unit);
				req.setUnit("");
			} else {
				req.setUnit(payBuyGoodsPara.unit);
			}
			req.setShowNum(payBuyGoodsPara.isShowNum);
			if(YSDKTextUtils.ckIsEmpty(payBuyGoodsPara.payChannel)){
				Logger.d("bad payChannel:"+payBuyGoodsPara.payChannel);
				req.setPayChannel("");
			} else {
				req.setPayChannel(payBuyGoodsPara.payChannel);
			}
			if(payBuyGoodsPara.gameLogo>0) {
				Logger.d("game logo:"+payBuyGoodsPara.gameLogo);
				req.gameLogo = payBuyGoodsPara.gameLogo;
			}

			// Same routing as recharge; payBuyGoodsPara.ysdkExt is echoed back in every PayRet
			// this PayCallBack produces.
			if (SandboxConfig.isSandboxEnv()) {
				SandboxPayModule.getInstance().launchRemotePay(req, new PayCallBack(payBuyGoodsPara.ysdkExt, listener));
			} else {
				APMidasPayAPI.launchPay(YSDKSystem.getInstance().getActivity(), req, new PayCallBack(payBuyGoodsPara.ysdkExt, listener));
			}
		}

		// 加上上报
		Map<String, String> reportKV = new HashMap<String, String>();
		reportKV.put("zoneId", payBuyGoodsPara.zoneId);
		reportKV.put("tokenType", String.valueOf(payBuyGoodsPara.tokenType));
		reportKV.put("productId", payBuyGoodsPara.prodcutId);

		reportPayEvent(YSDK_BUYGOODS_MSG, ret.flag,
		   ret.msg, reportKV, System.currentTimeMillis(), StatConstants.EventType.Click, "");
	}


	/**
	 * Fills the fields shared by game and goods requests from the login record and the app offer
	 * id. Platform 2, 1 and 7 each pick a sessionType and sessionId pair; any other platform
	 * leaves both at the request's defaults. acctType is always "common".
	 */
	private void setMidasBaseRequest(UserLoginRet ret, APMidasBaseRequest req) {
		req.offerId = YSDKSystem.getInstance().getOfferId();
		Logger.d(YSDK_PAY,req.offerId);
		req.openId = ret.open_id;
		req.openKey = ret.getPayToken();
		if (2 == ret.platform) {
			// WX
			req.sessionType = "wc_actoken";
			req.sessionId = "hy_gameid";
		} else if (1 == ret.platform) {
			// QQ
			req.sessionType = "kp_actoken";
			req.sessionId = "openid";
		} else if (7 == ret.platform) {
			// GUEST
			req.sessionType = "st_dummy";
			req.sessionId = "hy_gameid";
		}
		req.pf = ret.pf;
		req.pfKey = ret.pf_key;
		req.acctType = "common";
	}

	/**
	 * Refuses payment while a free-login user is logged in, unless config switch
	 * YSDK_FREE_LOGIN_SWITCH is on (it defaults to off). The text of the type-3 message box comes
	 * from config key YSDK_FREE_LOGIN_NO_PAY_MSG, with the literal here as fallback.
	 */
	private boolean checkFreeLoginPayEnable() {
		if (FreeLoginUserApiImpl.getInstance().isHasLogin() && !Config.isSwitchEnabled("YSDK_FREE_LOGIN_SWITCH", false)) {
			String tips = Config.readConfig("YSDK_FREE_LOGIN_NO_PAY_MSG",
					"\u6682\u4e0d\u652f\u6301\u4e91\u6e38\u620f\u5185\u5145\u503c\uff0c\u8bf7\u4e0b\u8f7d\u6e38\u620f\u5b8c\u6574\u5305\u4f53\u540e\u5145\u503c");
			MsgItem item = new MsgItem();
			item.setMessageType(3);
			item.setText(tips);
			MsgBoxApiImpl.getInstance().showMsgBoxObj(item);
			return false;
		}
		return true;
	}
	
	/**
	 * 充值支付结果回调
	 */
	public class PayCallBack implements IAPMidasPayCallBack {
		private PayListener mPayListener = null;
		private String mYsdkExtInfo = "";
		protected PayCallBack(String ysdkExtInfo, PayListener listener) {
			mPayListener = listener;
			mYsdkExtInfo = ysdkExtInfo;
		}

		@Override
		public void MidasPayNeedLogin() {
			Log.i("YSDK_PAY", "UnipayNeedLogin");
			PayRet ret = new PayRet();
			ret.ret = 1;
			ret.flag = 3100;
			ret.msg = "MidasPayNeedLogin";
			ret.platform = UserApi.getInstance().getLoginRecord().platform;
			ret.ysdkExtInfo = mYsdkExtInfo;
			notifyPay(mPayListener, ret);
			reportPay(YSDK_PAY_NOTIFY_MSG, ret.flag, ret.msg, null, System.currentTimeMillis());
			reportPay(YSDK_PAY_FAIL_MSG, ret.flag, ret.msg, null, System.currentTimeMillis());
		}

		/**
	     * 充值支付成功及失败回调
	     */
		@Override
		public void MidasPayCallBack(APMidasResponse response) {
		    // 业务回调
			Logger.d(YSDK_PAY,"response");
		    
		    PayRet ret = new PayRet();
		    
		    //报错时也需要带上平台
		    UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
			ret.platform = loginRet.platform;
			
			String payErrorCode = "";
			
			if (response == null) {
				Logger.w("APMidasResponse is null");
				ret.ret = 1;
				ret.flag = -1;
				ret.msg = "APMidasResponse is null";
				payErrorCode = String.valueOf(-2);
			} else {
				Logger.d(YSDK_PAY,"APMidasResponse"
		                + "\nresultCode = " + response.resultCode
		                + "\npayChannel = " + response.payChannel
		                + "\npayState = " + response.payState
		                + "\nproviderState = " + response.provideState
		                +"\nsavetype = "+response.extendInfo);
				
				payErrorCode = String.valueOf(response.resultCode);
		        switch (response.resultCode) {
		            case 0:
		            	ret.ret = 0;
						ret.flag = 0;
						ret.msg = response.resultMsg;
						try {
							Intent intent = new Intent();
							intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
							intent.putExtra("pay_scene", "afterPay");
							intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
							// A failed broadcast is only reported as a stat error, so the listener
							// still gets the result.
							LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(intent);
						} catch (Exception e) {
							StatHelper.reportStatError(null, e);
						}
		                break;
		            case 2:		            
		            	ret.ret = 1;
						ret.flag = 4001;
						ret.msg = response.resultMsg + ";code:" + response.resultCode;
						try {
							Intent intent = new Intent();
							intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
							intent.putExtra("pay_scene", "afterPayFailed");
							intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
							LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(intent);
						} catch (Exception e) {
							StatHelper.reportStatError(null, e);
						}
		                break;
		            case 3:
		            	ret.ret = 1;
						ret.flag = 4002;
						ret.msg = response.resultMsg + ";code:" + response.resultCode;
						try {
							Intent intent = new Intent();
							intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
							intent.putExtra("pay_scene", "afterPayFailed");
							intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
							LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(intent);
						} catch (Exception e) {
							StatHelper.reportStatError(null, e);
						}
		            	break;
		            default:
		            	ret.ret = 1;
						ret.flag = response.resultCode;
						ret.msg = response.resultMsg + ";code:" + response.resultCode;
						try {
							Intent intent = new Intent();
							intent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
							intent.putExtra("pay_scene", "afterPayFailed");
							intent.putExtra("pay_errorcode", String.valueOf(response.resultCode));
							LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext()).sendBroadcast(intent);
						} catch (Exception e) {
							StatHelper.reportStatError(null, e);
						}
		                break;
		        }
				// These detail fields are copied only for a non-null response; with a null
				// response they keep PayRet's defaults, which the report below then records.
				ret.payChannel = response.payChannel;
				ret.realSaveNum = response.realSaveNum;
				ret.payState = response.payState;
				ret.provideState = response.provideState;
				ret.extendInfo = response.extendInfo;
				ret.payReserve1 = response.payReserve1;
				ret.payReserve2 = response.payReserve2;
				ret.payReserve3 = response.payReserve3;
			}
			ret.ysdkExtInfo = mYsdkExtInfo;
			notifyPay(mPayListener, ret);

			// Only in dev environments does any non-zero flag also show an on-screen error tip.
			if (YSDKSystem.getInstance().isDev()) {
				if (ret.flag != 0) {
					Logger.e(YSDK_PAY,ret.toString());
					UserTips.showMidasErrorTips();
				}
			}

			Map<String, String> reportKV = new HashMap<String, String>();
			reportKV.put("payChannel", String.valueOf(ret.payChannel));
			reportKV.put("saveValue", String.valueOf(ret.realSaveNum));
			reportKV.put("payState", String.valueOf(ret.payState));
			reportKV.put("extendInfo", ret.extendInfo);
			reportKV.put("provideState", String.valueOf(ret.provideState));
			reportKV.put("payErrorCode", payErrorCode);

			reportPay(YSDK_PAY_NOTIFY_MSG, ret.flag, ret.msg, reportKV, System.currentTimeMillis());

			// The event is success for code 0 and cancel for code 2, which also records a click
			// event type. Every other case, including code 3 and a null response, is fail.
			// reportKV already went into the notify event and is then added to for this one.
			String statEventName = YSDK_PAY_FAIL_MSG;
			if (response != null) {
				if (0 == response.resultCode) {
					statEventName = YSDK_PAY_SUCCESS_MSG;
				} else if (2 == response.resultCode) {
					reportKV.put("event_type", StatConstants.EventType.Click.val());
					statEventName = YSDK_PAY_CANCEL_MSG;
				}
			}
			reportPay(statEventName, ret.flag, ret.msg, reportKV, System.currentTimeMillis());
		}
	}
	
	/**
	 * Posts MSG_NOTIFY_PAY, so the listener is always called on the handler looper, whichever
	 * thread produced the result.
	 */
	private void notifyPay(PayListener mListener, PayRet mTempRet) {
		Logger.d(YSDK_PAY,"notifyPay start");
		NotifyPayPara tempPara = new NotifyPayPara();
		tempPara.mListener = mListener;
		tempPara.mTempRet = mTempRet;
		Message msg = Message.obtain(mUiHandler, MSG_NOTIFY_PAY, tempPara);
		mUiHandler.sendMessage(msg);
	}
	
	/**
	 * An exception thrown by the listener is caught and printed, so it cannot escape into the
	 * handler. A null listener is logged and the result is dropped.
	 */
	private void notifyPayAsync(final PayListener listener, final PayRet ret) {
		Logger.d(YSDK_PAY,"notifyPayAsync: " + ret.toString());

		Logger.d(YSDK_DOCTOR, "OK-notifyPayAsync");
		if (listener != null) {
			try {
				listener.OnPayNotify(ret);
				Logger.d(YSDK_PAY," listener.OnPayNotify");
			} catch(Exception e){
				e.printStackTrace();
			}
		} else {
			Logger.w(YSDK_DOCTOR, "ERROR-listener is null");
		}
	}

	/**
	 * Dispatches on msg.what. When msg.obj is not the type expected for that code, it is logged
	 * and reported as YSDK_Pay_Error instead of being cast. Unknown codes are ignored.
	 */
	private class HandlerInUI extends Handler {
		public HandlerInUI(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_INIT_PAY:
				if (msg.obj instanceof UserLoginRet) {
					initPayAsync((UserLoginRet) msg.obj);
				} else {
					Logger.e(YSDK_PAY,"initPayAsync is bad , not instanceof UserLoginRet");
					reportPay(YSDK_PAY_ERROR_MSG, -1, "initPayAsync is bad", null, System.currentTimeMillis());
				}
				break;
			case MSG_NOTIFY_PAY:
				if (msg.obj instanceof NotifyPayPara) {
					NotifyPayPara tempPara = (NotifyPayPara) msg.obj;
					notifyPayAsync(tempPara.mListener, tempPara.mTempRet);
				} else {
					Logger.e(YSDK_PAY,"NotifyPayPara is bad , not instanceof NotifyPayPara");
					reportPay(YSDK_PAY_ERROR_MSG, -1, "NotifyPayPara is bad", null, System.currentTimeMillis());
				}
				break;
			case MSG_PAY_RECHARGE:
				if (msg.obj instanceof RechargePara) {
					RechargePara rechargePara = (RechargePara) msg.obj;
					rechargeAsync(rechargePara.mZoneId, rechargePara.mSaveValue, rechargePara.mIsCanChange, rechargePara.mResData,
							rechargePara.mYsdkExtInfo, rechargePara.mListener);
				} else {
					Logger.e(YSDK_PAY,"RechargePara is bad , not instanceof RechargePara");
					reportPay(YSDK_PAY_ERROR_MSG, -1, "RechargePara is bad", null, System.currentTimeMillis());
				}
				break;
			case MSG_PAY_BUY_GOODS:
				if (msg.obj instanceof BuyGoodsPara) {
					BuyGoodsPara buyGoodsPara = (BuyGoodsPara) msg.obj;
					buyGoodsAsync(buyGoodsPara.payBuyGoodsPara, buyGoodsPara.mListener);
				} else {
					Logger.e(YSDK_PAY,"BuyGoodsPara is bad , not instanceof BuyGoodsPara");
					reportPay(YSDK_PAY_ERROR_MSG, -1, "BuyGoodsPara is bad", null, System.currentTimeMillis());
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Adds offerid and buyType to the given map (creating one when null), so a caller's map is
	 * changed in place. An exception while reading these values is only printed, and the event is
	 * still sent, with the given event type and reserv.
	 */
	private void reportPayEvent(String statEventName, int flag, String msg, Map<String, String> reportKV, long time, StatConstants.EventType type, String reserv)
	{
		if (reportKV != null) {
		} else {
			reportKV = new HashMap<String, String>();
		}
		
		try {
			reportKV.put("offerid", YSDKSystem.getInstance().getOfferId());
			reportKV.put("buyType", StatEvent.PayEvent.getBuyType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		StatHelper.reportEventData(statEventName, flag, msg, reportKV, time, true, type, reserv);
	}
	

	/**
	 * Like reportPayEvent, but also records whether the anti-addiction state is visitor ("1" or
	 * "0") and sends the login record's platform and open id as separate arguments.
	 */
	private void reportPay(String statEventName, int flag, String msg,
			Map<String, String> reportKV, long time) {
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
		if (reportKV != null) {
		} else {
			reportKV = new HashMap<String, String>();
		}
		
		try {
			reportKV.put("offerid", YSDKSystem.getInstance().getOfferId());
			reportKV.put("buyType", StatEvent.PayEvent.getBuyType());
			reportKV.put("loginIsVisitor", AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
		} catch (Exception e) {
			e.printStackTrace();
		}		
		StatHelper.reportApiEventWithDeviceInfo(statEventName, flag, msg, ret.platform, ret.open_id, reportKV, time, true);
	}

	/**
	 * Only a notification with ret and flag both 0 posts MSG_INIT_PAY; each such notification
	 * posts again, so Midas init runs once per successful login notification.
	 */
	private class UserInnerLoginListenerImp implements UserInnerLoginListener {
		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			if (ret != null && ret.ret == 0 && ret.flag == 0) {
				Logger.d(YSDK_PAY,"PayModule init start");
				Message msg = Message.obtain(mUiHandler, MSG_INIT_PAY, ret);
				mUiHandler.sendMessage(msg);
				Logger.d(YSDK_PAY,"PayModule init end");
			}
		}
	}

	/**
	 * 获取到MidasKey后的回调
	 */
	interface MidasKeyCallback {
		void callback(String midasKey);
	}

	/**
	 * 沙盒环境下，请求offerId
	 */
	private void requestOfferId(final MidasKeyCallback callback) {
		if (!SandboxConfig.isSandboxEnv()) {//不是沙盒环境不能获取offerid
			return;
		}
		GetMidasOfferIdRequest request = new GetMidasOfferIdRequest(new HttpResponseHandler<GetMidasOfferIdResponse>() {
			@Override
			public void onResponse(GetMidasOfferIdResponse response) {
				if (!TextUtils.isEmpty(response.mMidasKey) && !TextUtils.isEmpty(response.mOfferId)) {
					SandboxConfig.setOfferId(response.mOfferId);
					SandboxConfig.setMidasKey(response.mMidasKey);
					if (callback != null) {
						callback.callback(response.mMidasKey);
					}
				}
			}
		});
		YSDKServer.getInstance().doRequest(request);
	}

}
