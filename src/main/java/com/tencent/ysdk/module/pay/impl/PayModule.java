/*
 * Bridges the game-facing pay API to the Midas payment SDK. Public calls check the pay switch,
 * pack their arguments into holder objects and post them as messages to a handler on a framework
 * looper. There each request is built from the current login record and launched either through
 * Midas directly or through the sandbox launcher. Results come back through MidasPayCallback,
 * which maps Midas result codes into a PayRet, sends an after-pay local broadcast, re-posts the
 * result through the handler to the caller's listener and reports statistics. init must run first,
 * because it creates the handler every posting method uses and registers the login listener whose
 * successful logins trigger Midas initialisation.
 */
package com.tencent.ysdk.module.pay.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.support.content.broadcast.LocalBroadcastHelper;
import com.tencent.ysdk.framework.FrameworkContext;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.task.TaskExecutor;
import com.tencent.ysdk.framework.verification.VerificationHelper;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.crypto.SignatureHelper;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtil;
import com.tencent.ysdk.module.AntiAddiction.AntiAddictionApi;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.msgbox.MsgBoxManager;
import com.tencent.ysdk.module.msgbox.impl.MsgBoxCallback;
import com.tencent.ysdk.module.pay.PayApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.sandbox.SandboxUtils;
import com.tencent.ysdk.module.sandbox.SandboxPayLauncher;
import com.tencent.ysdk.module.sandbox.task.SandboxPayTask;
import com.tencent.ysdk.module.sandbox.pipe.PipeServiceConnection;
import com.tencent.ysdk.module.stat.event.StatEventType;
import com.tencent.ysdk.module.stat.helper.StatHelper;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PayModule
  extends BaseModule
  implements PayApi
{
  /**
   * Created in init on a framework looper; every message-posting method dereferences it, so it
   * must exist before any pay call or login notification arrives.
   */
  private Handler handler = null;
  /**
   * Switch read by isPayEnabled before each public purchase or recharge; starts true and is
   * changed only through setPayEnabled.
   */
  private boolean payEnabled = true;
  /**
   * Shown by isPayEnabled when pay is switched off; null means the refusal is reported but nothing
   * is shown.
   */
  private MsgBoxCallback msgBoxCallback = null;
  
  public PayModule()
  {
    this.name = "pay";
  }
  
  /**
   * Joins each entry as key=value separated by '&', appending keys and values verbatim. Order
   * follows HashMap iteration, so it is not fixed. An empty map yields an empty string.
   */
  private String buildQueryString(HashMap<String, String> paramHashMap)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    Iterator localIterator = paramHashMap.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      localStringBuffer.append((String)localEntry.getKey());
      localStringBuffer.append("=");
      localStringBuffer.append((String)localEntry.getValue());
      localStringBuffer.append("&");
    }
    // Drops the trailing '&' left by the last entry; skipped for an empty map so deleteCharAt is
    // not called on an empty buffer.
    if (localStringBuffer.length() > 0) {
      localStringBuffer.deleteCharAt(localStringBuffer.length() - 1);
    }
    return localStringBuffer.toString();
  }
  
  /**
   * Reads a comma-separated list of fully qualified class names from config and checks which of
   * them can be loaded. A stat event is sent only when at least one loads, carrying their simple
   * names.
   */
  private void runPayDoctor()
  {
    Logger.debug("YSDK_PAY", "doctor");
    String payInfo = "";
    String str = Config.readConfig("YSDK_PAY_LIST", "");
    if (StringUtil.isEmpty(str))
    {
      Logger.debug("value is null");
      return;
    }
    // split on a non-null string never returns null and returns at least one element, so the guard
    // below always passes once the empty check above has.
    String[] arrayOfString = str.split(",");
    if ((arrayOfString != null) && (arrayOfString.length > 0))
    {
      for (String str2 : arrayOfString)
      {
        Class localClass = null;
        try
        {
          // A class that cannot be loaded only prints its stack trace and leaves localClass null,
          // so it is left out of payInfo.
          localClass = Class.forName(str2);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        // collect the simple names of the configured pay classes that are present
        if (localClass != null) {
          payInfo = payInfo + str2.substring(str2.lastIndexOf(".") + 1) + "_";
        }
      }
    }
    // With config "a.b.Foo,a.c.Bar" and both classes loadable, payInfo becomes "Foo_Bar_"; if none
    // load it stays empty and nothing is reported.
    if (StringUtil.isEmpty(payInfo))
    {
      Logger.debug("result is null");
      return;
    }
    HashMap localHashMap = new HashMap();
    localHashMap.put("payInfo", payInfo);
    reportPayStat("YSDK_Pay_Init", 0, "pay doctor bad", localHashMap, System.currentTimeMillis());
  }
  
  /**
   * Delivers a result to the caller's listener on the handler's looper instead of the current
   * thread. notifyPay runs later, when the handler processes message 2.
   */
  private void postNotifyPay(PayListener paramPayListener, PayRet paramPayRet)
  {
    Logger.debug("YSDK_PAY", "notifyPay start");
    NotifyPayParam localNotifyPayParam = new NotifyPayParam();
    localNotifyPayParam.listener = paramPayListener;
    localNotifyPayParam.ret = paramPayRet;
    Message localMessage = Message.obtain(this.handler, 2, localNotifyPayParam);
    this.handler.sendMessage(localMessage);
  }
  
  /**
   * Does nothing outside sandbox mode. In sandbox mode it wraps the callback in an adapter and
   * runs a SandboxPayTask on the shared TaskExecutor, so the caller returns before the task
   * finishes.
   */
  private void runSandboxTask(PayModule.OrderCallback paramOrderCallback)
  {
    if (!SandboxUtils.isSandbox()) {
      return;
    }
    SandboxPayTask localSandboxPayTask = new SandboxPayTask(new SandboxOrderAdapter(this, paramOrderCallback));
    TaskExecutor.getInstance().execute(localSandboxPayTask);
  }
  
  /**
   * Runs on the handler looper for message 1, posted after each successful login, so Midas is
   * initialised again on every such login. It uses a game request filled from that login record.
   */
  private void initMidasAsync(UserLoginRet paramUserLoginRet)
  {
    Logger.debug("YSDK_PAY", "PayModule init async start");
    if (FrameworkContext.getInstance().getActivity() != null)
    {
      Logger.debug("YSDK_PAY", "Activity:" + FrameworkContext.getInstance().getActivity().toString());
    }
    else
    {
      Logger.warn("YSDK_PAY", "init Pay Activity maybe wrong");
    }
    // A null activity only produces a warning above; Midas init still goes ahead with whatever
    // getActivity returns.
    VerificationHelper.onPayInit();
    APMidasGameRequest localAPMidasGameRequest = new APMidasGameRequest();
    fillBaseRequest(paramUserLoginRet, localAPMidasGameRequest);
    APMidasPayAPI.init(FrameworkContext.getInstance().getActivity(), localAPMidasGameRequest);
    Logger.debug("YSDK_PAY", "Midas version:" + APMidasPayAPI.getMidasPluginVersion());
    // The config class check runs only after Midas init, so its stat event follows a completed
    // init.
    runPayDoctor();
    Logger.debug("YSDK_PAY", "PayModule init async end");
  }
  
  /**
   * Copies identity fields shared by game and goods requests: offer id from the framework context,
   * open id, the pay token as openKey, pf and pfKey from the login record, and a fixed account
   * type.
   */
  private void fillBaseRequest(UserLoginRet paramUserLoginRet, APMidasBaseRequest paramAPMidasBaseRequest)
  {
    paramAPMidasBaseRequest.offerId = FrameworkContext.getInstance().getOfferId();
    Logger.debug("YSDK_PAY", paramAPMidasBaseRequest.offerId);
    paramAPMidasBaseRequest.openId = paramUserLoginRet.open_id;
    paramAPMidasBaseRequest.openKey = paramUserLoginRet.getPayToken();
    // Picks a session type and id pair by platform value; platform values other than 2, 1 and 7
    // leave both fields as the request's defaults.
    if (2 == paramUserLoginRet.platform)
    {
      paramAPMidasBaseRequest.sessionType = "wc_actoken";
      paramAPMidasBaseRequest.sessionId = "hy_gameid";
    }
    else if (1 == paramUserLoginRet.platform)
    {
      paramAPMidasBaseRequest.sessionType = "kp_actoken";
      paramAPMidasBaseRequest.sessionId = "openid";
    }
    else if (7 == paramUserLoginRet.platform)
    {
      paramAPMidasBaseRequest.sessionType = "st_dummy";
      paramAPMidasBaseRequest.sessionId = "hy_gameid";
    }
    paramAPMidasBaseRequest.pf = paramUserLoginRet.pf;
    paramAPMidasBaseRequest.pfKey = paramUserLoginRet.pf_key;
    paramAPMidasBaseRequest.acctType = "common";
  }
  
  /**
   * Sends a stat event tied to the current login record's platform and open id. It adds offer id,
   * buy type and a visitor flag into the map it is given, so a caller's map is changed in place
   * and can be reused for a later report.
   */
  private void reportPayStat(String paramString1, int paramInt, String paramString2, Map paramMap, long paramLong)
  {
    UserLoginRet localUserLoginRet = UserApi.getInstance().getLoginRecord();
    Map localMap;
    // A null map is replaced with a fresh one so the extra keys always have somewhere to go.
    if (paramMap != null) {
      localMap = paramMap;
    } else {
      localMap = new HashMap();
    }
    // Any exception while collecting the extra fields is printed and swallowed, so the event is
    // still sent, possibly with only some of the keys.
    try
    {
      localMap.put("offerid", FrameworkContext.getInstance().getOfferId());
      localMap.put("buyType", StatHelper.getBuyType());
      StringBuilder localStringBuilder = new StringBuilder();
      // The visitor flag is written as "1" for visitor state and "0" otherwise.
      if (AntiAddictionApi.getInstance().isVisitorState()) {
        localStringBuilder.append("1");
      } else {
        localStringBuilder.append("0");
      }
      localMap.put("loginIsVisitor", localStringBuilder.toString());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    StatReporter.reportEvent(paramString1, paramInt, paramString2, localUserLoginRet.platform, localUserLoginRet.open_id, localMap, paramLong, true);
  }
  
  /**
   * Like reportPayStat but without the login record or visitor flag; the event type and trailing
   * string go straight through to StatReporter.
   */
  private void reportPayStatWithType(String paramString1, int paramInt, String paramString2, Map paramMap, long paramLong, StatEventType paramStatEventType, String paramString3)
  {
    Map localMap;
    if (paramMap != null) {
      localMap = paramMap;
    } else {
      localMap = new HashMap();
    }
    try
    {
      localMap.put("offerid", FrameworkContext.getInstance().getOfferId());
      localMap.put("buyType", StatHelper.getBuyType());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    StatReporter.reportEvent(paramString1, paramInt, paramString2, localMap, paramLong, true, paramStatEventType, paramString3);
  }
  
  /**
   * Builds the signed product-id query string for SDK-ordered purchases. paramString1 goes into
   * the signed text but not into the output; paramString2 goes into both, as app_metadata.
   */
  private String buildProductId(boolean paramBoolean, PayItem paramPayItem, String paramString1, String paramString2)
  {
    int i = paramPayItem.price;
    String str1 = paramPayItem.name;
    String str2 = paramPayItem.desc;
    String str3 = String.valueOf(paramPayItem.num);
    // appmode is "2" when paramBoolean is true and "1" otherwise, because String.valueOf of an int
    // is never empty.
    String str4 = "2";
    if (str3.length() > 0)
    {
      if (!paramBoolean) {
        str4 = "1";
      }
    }
    else
    {
      str3 = "1";
    }
    String str5 = paramPayItem.id;
    HashMap localHashMap = new HashMap();
    // payitem is id*price*num, so id "g1", price 10 and num 2 give "g1*10*2"; goodsmeta is
    // name*desc.
    String str6 = str5 + "*" + i + "*" + str3;
    String str7 = str1 + "*" + str2;
    // Example with paramBoolean false, name "Gem", desc "Shiny", paramString1 "K", paramString2
    // "M": the parts "g1*10*2", "1", "Gem*Shiny", "M", "K" sort to "1", "Gem*Shiny", "K", "M",
    // "g1*10*2".
    String[] arrayOfString = { str6, str4, str7, paramString2, paramString1 };
    // the signature is computed over the sorted parts
    Arrays.sort(arrayOfString);
    // Continuing the example, the signed text is "1Gem*ShinyKMg1*10*2"; sorting uses
    // String.compareTo, so upper-case letters sort before lower-case.
    String str8 = arrayOfString[0] + arrayOfString[1] + arrayOfString[2] + arrayOfString[3] + arrayOfString[4];
    localHashMap.put("payitem", str6);
    localHashMap.put("appmode", str4);
    localHashMap.put("goodsmeta", str7);
    localHashMap.put("app_metadata", paramString2);
    // The map has five keys: payitem, appmode, goodsmeta, app_metadata and sig.
    localHashMap.put("sig", new SignatureHelper().sign(str8));
    return buildQueryString(localHashMap);
  }
  
  /**
   * Runs on the handler looper for message 2. A listener exception is printed and swallowed so it
   * cannot break the handler; a null listener is only logged as an error, so the result is
   * dropped.
   */
  private void notifyPay(PayListener paramPayListener, PayRet paramPayRet)
  {
    Logger.debug("YSDK_PAY", "notifyPayAsync: " + paramPayRet.toString());
    Logger.debug("YSDK_DOCTOR", "OK-notifyPayAsync");
    if (paramPayListener != null) {
      try
      {
        paramPayListener.OnPayNotify(paramPayRet);
        Logger.debug("YSDK_PAY", " listener.OnPayNotify");
        return;
      }
      catch (Exception paramPayListenerException)
      {
        paramPayListenerException.printStackTrace();
        return;
      }
    }
    Logger.error("YSDK_DOCTOR", "ERROR-listener is null");
  }
  
  /**
   * Package-private entry for SDK-ordered purchases. It turns the item into a signed product id,
   * with paramString2 as the key and paramString3 as metadata, then goes through buyGoods, which
   * checks the pay switch again.
   */
  final void buyGoodsWithItem(String paramString1, PayItem paramPayItem, String paramString2, byte[] paramArrayOfByte, boolean paramBoolean, String paramString3, String paramString4, PayListener paramPayListener)
  {
    // paramString2 is reused to hold the product id from here on, so its original value is no
    // longer available below.
    paramString2 = getPayProductId(paramBoolean, paramPayItem, paramString2, paramString3);
    Logger.debug("producId:" + paramString2);
    PayBuyGoodsPara localPayBuyGoodsPara = new PayBuyGoodsPara();
    localPayBuyGoodsPara.zoneId = paramString1;
    localPayBuyGoodsPara.resData = paramArrayOfByte;
    localPayBuyGoodsPara.ysdkExt = paramString4;
    // Token type 3 marks an SDK-built product id; buyGoodsWithServerOrder uses 1 for a
    // server-provided token URL.
    localPayBuyGoodsPara.tokenType = 3;
    localPayBuyGoodsPara.prodcutId = paramString2;
    localPayBuyGoodsPara.isCanChange = paramBoolean;
    localPayBuyGoodsPara.unit = paramPayItem.unit;
    buyGoods(localPayBuyGoodsPara, paramPayListener);
  }
  
  /**
   * Returns the switch. When it is off, each call reports a YSDK_Pay_Disable event and shows the
   * stored message box if there is one.
   */
  private boolean isPayEnabled()
  {
    if (!this.payEnabled)
    {
      reportPayStat("YSDK_Pay_Disable", -1, "Pay is disable by Server", null, System.currentTimeMillis());
      if (this.msgBoxCallback != null) {
        MsgBoxManager.getInstance().show(this.msgBoxCallback);
      }
    }
    return this.payEnabled;
  }
  
  /**
   * Posts the recharge as message 3 without checking the pay switch; the public recharge checks it
   * before calling here.
   */
  final void postRecharge(String paramString1, String paramString2, boolean paramBoolean, byte[] paramArrayOfByte, String paramString3, PayListener paramPayListener)
  {
    RechargeParam localRechargeParam = new RechargeParam();
    localRechargeParam.zoneId = paramString1;
    localRechargeParam.saveValue = paramString2;
    localRechargeParam.isCanChange = paramBoolean;
    localRechargeParam.resData = paramArrayOfByte;
    localRechargeParam.ysdkExt = paramString3;
    localRechargeParam.listener = paramPayListener;
    Message localMessage = Message.obtain(this.handler, 3, localRechargeParam);
    this.handler.sendMessage(localMessage);
  }
  
  /**
   * In sandbox mode the passed key is replaced by the sandbox app key before signing, so the
   * caller's value only matters outside the sandbox.
   */
  @Override
  public String getPayProductId(boolean paramBoolean, PayItem paramPayItem, String paramString1, String paramString2)
  {
    Logger.debug("YSDK_PAY", "buyGoods getPayProductId");
    if (SandboxUtils.isSandbox()) {
      paramString1 = SandboxUtils.getSandboxAppKey();
    }
    return buildProductId(paramBoolean, paramPayItem, paramString1, paramString2);
  }
  
  /**
   * Refused calls return silently after isPayEnabled has reported them, and the listener is not
   * called. Accepted calls are posted as message 4 and handled by buyGoodsAsync on the handler
   * looper.
   */
  @Override
  public void buyGoods(PayBuyGoodsPara paramPayBuyGoodsPara, PayListener paramPayListener)
  {
    Logger.debug("YSDK_PAY", "buyGoods send start");
    if (!isPayEnabled()) {
      return;
    }
    BuyGoodsParam localBuyGoodsParam = new BuyGoodsParam();
    localBuyGoodsParam.para = paramPayBuyGoodsPara;
    localBuyGoodsParam.listener = paramPayListener;
    Message localMessage = Message.obtain(this.handler, 4, localBuyGoodsParam);
    this.handler.sendMessage(localMessage);
  }
  
  /**
   * Only "test" or "release" reach Midas. A null, empty or other value is logged and the Midas
   * environment stays as it was.
   */
  @Override
  public void setEnv(String paramString)
  {
    if (StringUtil.isEmpty(paramString)) {
      paramString = "YSDK Pay setEnv bad: null env";
    } else if ((!paramString.equals("test")) && (!paramString.equals("release"))) {
      paramString = "YSDK Pay setEnv bad: bad env," + paramString;
    } else {
      APMidasPayAPI.setEnv(paramString);
      return;
    }
    Logger.debug("YSDK_PAY", paramString);
  }
  
  /**
   * Checks the pay switch once. In sandbox mode it hands the purchase to a sandbox task, passing
   * no key because the sandbox key is used there. Otherwise it builds the product id and queues
   * the purchase at once.
   */
  @Override
  public void buyGoodsWithSdkOrder(String paramString1, PayItem paramPayItem, String paramString2, byte[] paramArrayOfByte, boolean paramBoolean, String paramString3, String paramString4, PayListener paramPayListener)
  {
    Logger.debug("YSDK_PAY", "buyGoods with sdk order start");
    if (!isPayEnabled()) {
      return;
    }
    if (SandboxUtils.isSandbox()) {
      runSandboxTask(new SandboxBuyGoodsTask(this, paramString1, paramPayItem, paramArrayOfByte, paramBoolean, paramString3, paramString4, paramPayListener));
    } else {
      buyGoodsWithItem(paramString1, paramPayItem, paramString2, paramArrayOfByte, paramBoolean, paramString3, paramString4, paramPayListener);
    }
  }
  
  /**
   * Same split as buyGoodsWithSdkOrder: the sandbox path goes through a sandbox task, and the
   * normal path posts message 3 straight away.
   */
  @Override
  public void recharge(String paramString1, String paramString2, boolean paramBoolean, byte[] paramArrayOfByte, String paramString3, PayListener paramPayListener)
  {
    Logger.debug("YSDK_PAY", "recharge start");
    if (!isPayEnabled()) {
      return;
    }
    if (SandboxUtils.isSandbox()) {
      runSandboxTask(new SandboxRechargeTask(this, paramString1, paramString2, paramBoolean, paramArrayOfByte, paramString3, paramPayListener));
    } else {
      postRecharge(paramString1, paramString2, paramBoolean, paramArrayOfByte, paramString3, paramPayListener);
    }
  }
  
  @Override
  public void setLogEnable(boolean paramBoolean)
  {
    APMidasPayAPI.setLogEnable(paramBoolean);
  }
  
  /**
   * Takes effect on the next purchase or recharge call; requests already posted to the handler are
   * not stopped.
   */
  @Override
  @YSDKSupportVersion("1.3.5")
  public void setPayEnabled(boolean paramBoolean, MsgBoxCallback paramMsgBoxCallback)
  {
    this.payEnabled = paramBoolean;
    this.msgBoxCallback = paramMsgBoxCallback;
  }
  
  /**
   * Runs on the handler looper for message 4. It records the buy type, requires an activity and a
   * valid login, fills a Midas goods request from the purchase data and launches it. The result
   * arrives through a MidasPayCallback.
   */
  public void buyGoodsAsync(PayBuyGoodsPara paramPayBuyGoodsPara, PayListener paramPayListener)
  {
    StatHelper.setBuyType("buygoods");
    Logger.debug("YSDK_PAY", "buyGoodsAsync start， zoneId：" + paramPayBuyGoodsPara.zoneId);
    Logger.debug("YSDK_PAY", "buyGoodsAsync start， unit：" + paramPayBuyGoodsPara.unit);
    Logger.debug("YSDK_PAY", "buyGoodsAsync start， isShowNum：" + paramPayBuyGoodsPara.isShowNum);
    Logger.debug("YSDK_PAY", "buyGoodsAsync start， payChannel：" + paramPayBuyGoodsPara.payChannel);
    Logger.debug("YSDK_PAY", "buyGoodsAsync start， isCanChange：" + paramPayBuyGoodsPara.isCanChange);
    // With no activity it returns before any listener notification or stat report, so the caller
    // gets no result for this request.
    if (FrameworkContext.getInstance().getActivity() == null)
    {
      Logger.warn("YSDK_PAY", "YSDK Activity is null");
      VerificationHelper.onActivityNull();
      return;
    }
    VerificationHelper.onActivityReady();
    UserLoginRet localUserLoginRet = UserApi.getInstance().getLoginRecord();
    Logger.debug("YSDK_PAY", localUserLoginRet.toString());
    // Only a login record with ret 0 and flag 0 lets the purchase go ahead; any other record
    // produces a 3100 failure for the listener.
    if ((localUserLoginRet.ret == 0) && (localUserLoginRet.flag == 0))
    {
      APMidasGoodsRequest localAPMidasGoodsRequest = new APMidasGoodsRequest();
      fillBaseRequest(localUserLoginRet, localAPMidasGoodsRequest);
      localAPMidasGoodsRequest.zoneId = paramPayBuyGoodsPara.zoneId;
      localAPMidasGoodsRequest.mallType = paramPayBuyGoodsPara.mallType;
      localAPMidasGoodsRequest.tokenType = paramPayBuyGoodsPara.tokenType;
      // Optional fields are copied only when set, leaving the request's own defaults otherwise.
      if (!StringUtil.isEmpty(paramPayBuyGoodsPara.prodcutId))
      {
        Logger.debug("prodcutId:" + paramPayBuyGoodsPara.prodcutId);
        localAPMidasGoodsRequest.prodcutId = paramPayBuyGoodsPara.prodcutId;
      }
      localAPMidasGoodsRequest.goodsTokenUrl = paramPayBuyGoodsPara.goodsTokenUrl;
      localAPMidasGoodsRequest.isCanChange = paramPayBuyGoodsPara.isCanChange;
      if (paramPayBuyGoodsPara.resData != null) {
        localAPMidasGoodsRequest.resData = paramPayBuyGoodsPara.resData;
      } else {
        Logger.warn("resData is null");
      }
      if (!StringUtil.isEmpty(paramPayBuyGoodsPara.reserv))
      {
        Logger.debug("reserv:" + paramPayBuyGoodsPara.reserv);
        localAPMidasGoodsRequest.reserv = paramPayBuyGoodsPara.reserv;
      }
      // Unit and pay channel are always set, with an empty string standing in for a missing value.
      if (StringUtil.isEmpty(paramPayBuyGoodsPara.unit))
      {
        Logger.debug("bad unit:" + paramPayBuyGoodsPara.unit);
        localAPMidasGoodsRequest.setUnit("");
      }
      else
      {
        localAPMidasGoodsRequest.setUnit(paramPayBuyGoodsPara.unit);
      }
      localAPMidasGoodsRequest.setShowNum(paramPayBuyGoodsPara.isShowNum);
      if (StringUtil.isEmpty(paramPayBuyGoodsPara.payChannel))
      {
        Logger.debug("bad payChannel:" + paramPayBuyGoodsPara.payChannel);
        localAPMidasGoodsRequest.setPayChannel("");
      }
      else
      {
        localAPMidasGoodsRequest.setPayChannel(paramPayBuyGoodsPara.payChannel);
      }
      // Only a positive logo value is passed on; zero or negative keeps the request's default.
      if (paramPayBuyGoodsPara.gameLogo > 0)
      {
        Logger.debug("game logo:" + paramPayBuyGoodsPara.gameLogo);
        localAPMidasGoodsRequest.gameLogo = paramPayBuyGoodsPara.gameLogo;
      }
      // The sandbox launcher takes no activity; the normal path needs the activity checked above.
      if (SandboxUtils.isSandbox()) {
        SandboxPayLauncher.getInstance().launchPay(localAPMidasGoodsRequest, new MidasPayCallback(paramPayBuyGoodsPara.ysdkExt, paramPayListener));
      } else {
        APMidasPayAPI.launchPay(FrameworkContext.getInstance().getActivity(), localAPMidasGoodsRequest, new MidasPayCallback(paramPayBuyGoodsPara.ysdkExt, paramPayListener));
      }
    }
    else
    {
      // Login failure is delivered through the handler as message 2 rather than called directly,
      // so the listener runs on the same looper as normal results.
      PayRet localPayRet = new PayRet();
      localPayRet.ret = 1;
      localPayRet.flag = 3100;
      localPayRet.msg =("recharge check login record invalid;" + localUserLoginRet.msg);
      localPayRet.platform = localUserLoginRet.platform;
      localPayRet.ysdkExtInfo = paramPayBuyGoodsPara.ysdkExt;
      postNotifyPay(paramPayListener, localPayRet);
    }
    // The click stat is sent after either branch and carries the login record's flag and message,
    // not the purchase outcome.
    HashMap localHashMap = new HashMap();
    localHashMap.put("zoneId", paramPayBuyGoodsPara.zoneId);
    localHashMap.put("tokenType", String.valueOf(paramPayBuyGoodsPara.tokenType));
    localHashMap.put("productId", paramPayBuyGoodsPara.prodcutId);
    reportPayStatWithType("YSDK_Pay_BuyGoods", localUserLoginRet.flag, localUserLoginRet.msg, localHashMap, System.currentTimeMillis(), StatEventType.Click, "");
  }
  
  /**
   * Server-ordered purchase: the goods token comes from the given URL, so no product id is built
   * here. Token type 1 tells the request to use that URL.
   */
  @Override
  public void buyGoodsWithServerOrder(String paramString1, String paramString2, boolean paramBoolean, byte[] paramArrayOfByte, String paramString3, PayListener paramPayListener)
  {
    Logger.debug("YSDK_PAY", "buyGoods with server order start");
    Logger.debug("YSDK_PAY", "url：" + paramString2);
    if (!isPayEnabled()) {
      return;
    }
    PayBuyGoodsPara localPayBuyGoodsPara = new PayBuyGoodsPara();
    localPayBuyGoodsPara.zoneId = paramString1;
    localPayBuyGoodsPara.goodsTokenUrl = paramString2;
    localPayBuyGoodsPara.resData = paramArrayOfByte;
    localPayBuyGoodsPara.ysdkExt = paramString3;
    localPayBuyGoodsPara.tokenType = 1;
    localPayBuyGoodsPara.isCanChange = paramBoolean;
    buyGoods(localPayBuyGoodsPara, paramPayListener);
  }
  
  /**
   * Runs on the handler looper for message 3. It mirrors buyGoodsAsync but fills a game request
   * with a save value instead of goods data, and reports a YSDK_Pay_ReCharge click stat.
   */
  public void rechargeAsync(String paramString1, String paramString2, boolean paramBoolean, byte[] paramArrayOfByte, String paramString3, PayListener paramPayListener)
  {
    StatHelper.setBuyType("recharge");
    if (FrameworkContext.getInstance().getActivity() == null)
    {
      Logger.warn("YSDK_PAY", "YSDK Activity is null");
      VerificationHelper.onActivityNull();
      return;
    }
    VerificationHelper.onActivityReady();
    UserLoginRet localUserLoginRet = UserApi.getInstance().getLoginRecord();
    Logger.debug("YSDK_PAY", localUserLoginRet.toString());
    // Same login rule as buyGoodsAsync: ret and flag must both be 0, otherwise the listener gets a
    // 3100 failure through the handler.
    if ((localUserLoginRet.ret == 0) && (localUserLoginRet.flag == 0))
    {
      APMidasGameRequest localAPMidasGameRequest = new APMidasGameRequest();
      fillBaseRequest(localUserLoginRet, localAPMidasGameRequest);
      localAPMidasGameRequest.zoneId = paramString1;
      localAPMidasGameRequest.saveValue = paramString2;
      localAPMidasGameRequest.isCanChange = paramBoolean;
      localAPMidasGameRequest.resData = paramArrayOfByte;
      if (SandboxUtils.isSandbox()) {
        SandboxPayLauncher.getInstance().launchPay(localAPMidasGameRequest, new MidasPayCallback(paramString3, paramPayListener));
      } else {
        APMidasPayAPI.launchPay(FrameworkContext.getInstance().getActivity(), localAPMidasGameRequest, new MidasPayCallback(paramString3, paramPayListener));
      }
    }
    else
    {
      PayRet localPayRet = new PayRet();
      localPayRet.ret = 1;
      localPayRet.flag = 3100;
      localPayRet.msg =("recharge check login record invalid;" + localUserLoginRet.msg);
      localPayRet.platform = localUserLoginRet.platform;
      localPayRet.ysdkExtInfo = paramString3;
      postNotifyPay(paramPayListener, localPayRet);
    }
    HashMap localHashMap = new HashMap();
    localHashMap.put("zoneId", paramString1);
    localHashMap.put("saveValue", paramString2);
    reportPayStatWithType("YSDK_Pay_ReCharge", localUserLoginRet.flag, localUserLoginRet.msg, localHashMap, System.currentTimeMillis(), StatEventType.Click, "");
  }
  
  /**
   * Sets up the handler, then the login listener, so a login notification always finds a handler
   * to post to. It also picks the Midas environment and log level from the debug flag.
   */
  @Override
  public void init()
  {
    super.init();
    try
    {
      // localObject is reused below, first for the looper, then the environment name, then the
      // service intent.
      Object localObject = FrameworkContext.getInstance().getLooper(0);
      this.handler = new PayHandler((Looper)localObject);
      UserApi.setUserInnerLoginListener(new LoginNotifyListener());
      // Debug builds turn on Midas logging and use the test environment; other builds turn logging
      // off and use release.
      if (FrameworkContext.getInstance().isDebug())
      {
        Logger.debug("YSDK_PAY", "YSDK Pay init to test");
        APMidasPayAPI.setLogEnable(true);
        localObject = "test";
      }
      else
      {
        Logger.debug("YSDK_PAY", "YSDK Pay init to release");
        APMidasPayAPI.setLogEnable(false);
        localObject = "release";
      }
      APMidasPayAPI.setEnv((String)localObject);
      // In sandbox mode it binds to a pipe service in a fixed external package. Flag 1 is
      // Context.BIND_AUTO_CREATE, so the service is created if it is not running.
      if (SandboxUtils.isSandbox())
      {
        localObject = new Intent();
        ((Intent)localObject).setAction("com.tencent.ysdk.framework.communicate.PipeService");
        ((Intent)localObject).setPackage("com.tencent.android.qqdownloader");
        FrameworkContext.getInstance().getContext().bindService((Intent)localObject, PipeServiceConnection.getInstance(), 1);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  /**
   * Delegates the module self-check to config and permission checks, run in that order.
   */
  @Override
  protected void selfCheck()
  {
    PaySelfChecker.checkConfig();
    PaySelfChecker.checkPermission();
  }
  
  /**
   * Carries buyGoods arguments across the handler as the object of message 4.
   */
  protected class BuyGoodsParam
  {
    PayBuyGoodsPara para;
    PayListener listener = null;
    
    protected BuyGoodsParam() {}
  }
  
  /**
   * Callback given to the sandbox order adapter; implemented by the sandbox purchase and recharge
   * tasks.
   */
  interface OrderCallback
  {
    void onResult(String paramString);
  }
  
  /**
   * Dispatches the four message codes on the framework looper: 1 inits Midas, 2 notifies a
   * listener, 3 runs a recharge and 4 runs a purchase.
   */
  private class PayHandler
    extends Handler
  {
    public PayHandler(Looper paramLooper)
    {
      super(paramLooper);
    }
    
    @Override
    public void handleMessage(Message paramMessage)
    {
      String str;
      // Each case checks the object's type first; a mismatch logs a warning and falls through to
      // the error report with a short description.
      switch (paramMessage.what)
      {
      case 1: 
        if ((paramMessage.obj instanceof UserLoginRet))
        {
          PayModule.this.initMidasAsync((UserLoginRet)paramMessage.obj);
          return;
        }
        Logger.warn("YSDK_PAY", "initPayAsync is bad , not instanceof UserLoginRet");
        str = "initPayAsync is bad";
        break;
      case 2: 
        if ((paramMessage.obj instanceof NotifyPayParam))
        {
          NotifyPayParam localNotifyPayParam = (NotifyPayParam)paramMessage.obj;
          PayModule.this.notifyPay(localNotifyPayParam.listener, localNotifyPayParam.ret);
          return;
        }
        Logger.warn("YSDK_PAY", "NotifyPayPara is bad , not instanceof NotifyPayPara");
        str = "NotifyPayPara is bad";
        break;
      case 3: 
        if ((paramMessage.obj instanceof RechargeParam))
        {
          RechargeParam localRechargeParam = (RechargeParam)paramMessage.obj;
          PayModule.this.rechargeAsync(localRechargeParam.zoneId, localRechargeParam.saveValue, localRechargeParam.isCanChange, localRechargeParam.resData, localRechargeParam.ysdkExt, localRechargeParam.listener);
          return;
        }
        Logger.warn("YSDK_PAY", "RechargePara is bad , not instanceof RechargePara");
        str = "RechargePara is bad";
        break;
      case 4: 
        if ((paramMessage.obj instanceof BuyGoodsParam))
        {
          BuyGoodsParam localBuyGoodsParam = (BuyGoodsParam)paramMessage.obj;
          PayModule.this.buyGoodsAsync(localBuyGoodsParam.para, localBuyGoodsParam.listener);
          return;
        }
        Logger.warn("YSDK_PAY", "BuyGoodsPara is bad , not instanceof BuyGoodsPara");
        str = "BuyGoodsPara is bad";
        break;
      // Unknown message codes are ignored with no report.
      default: 
        return;
      }
      // Reached only when a known code carried the wrong object type.
      PayModule.this.reportPayStat("YSDK_Pay_Error", -1, str, null, System.currentTimeMillis());
    }
  }
  
  /**
   * Forwards successful logins to the handler so Midas init runs on the pay looper; failed or null
   * login results are ignored.
   */
  private class LoginNotifyListener
    implements UserLoginListener
  {
    @Override
    public void OnLoginNotify(UserLoginRet paramUserLoginRet)
    {
      if ((paramUserLoginRet != null) && (paramUserLoginRet.ret == 0) && (paramUserLoginRet.flag == 0))
      {
        Logger.debug("YSDK_PAY", "PayModule init start");
        Message localMessage = Message.obtain(PayModule.this.handler, 1, paramUserLoginRet);
        PayModule.this.handler.sendMessage(localMessage);
        Logger.debug("YSDK_PAY", "PayModule init end");
      }
    }
  }
  
  /**
   * Per-request Midas callback that holds the caller's listener and the extra info string, so each
   * result carries that info back to its own listener.
   */
  public class MidasPayCallback
    implements IAPMidasPayCallBack
  {
    private PayListener listener = null;
    private String ysdkExtInfo = "";
    
    protected MidasPayCallback(String paramString, PayListener paramPayListener)
    {
      this.listener = paramPayListener;
      this.ysdkExtInfo = paramString;
    }
    
    /**
     * Turns the Midas response into a PayRet, broadcasts the outcome locally, posts it to the
     * listener through the handler and reports two stat events: YSDK_Pay_Notify first, then a
     * Success, Fail or Cancel event.
     */
    @Override
    public void MidasPayCallBack(APMidasResponse paramAPMidasResponse)
    {
      Logger.debug("YSDK_PAY", "response");
      PayRet localPayRet = new PayRet();
      localPayRet.platform = UserApi.getInstance().getLoginRecord().platform;
      String str;
      Intent localIntent;
      // A null response becomes ret 1 and flag -1, and its payErrorCode stat is "-2", so it can be
      // told apart from any real result code.
      if (paramAPMidasResponse == null)
      {
        Logger.error("APMidasResponse is null");
        localPayRet.ret = 1;
        localPayRet.flag = -1;
        localPayRet.msg = "APMidasResponse is null";
        str = String.valueOf(-2);
      }
      else
      {
        Logger.debug("YSDK_PAY", "APMidasResponse\nresultCode = " + paramAPMidasResponse.resultCode + "\npayChannel = " + paramAPMidasResponse.payChannel + "\npayState = " + paramAPMidasResponse.payState + "\nproviderState = " + paramAPMidasResponse.provideState + "\nsavetype = " + paramAPMidasResponse.extendInfo);
        str = String.valueOf(paramAPMidasResponse.resultCode);
        // Result code 0 is the only success; it sets ret and flag to 0 and broadcasts the
        // "afterPay" scene.
        if (paramAPMidasResponse.resultCode == 0)
        {
          localPayRet.ret = 0;
          localPayRet.flag = 0;
          localPayRet.msg = paramAPMidasResponse.resultMsg;
          try
          {
            localIntent = new Intent();
            localIntent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
            localIntent.putExtra("pay_scene", "afterPay");
            localIntent.putExtra("pay_errorcode", String.valueOf(paramAPMidasResponse.resultCode));
            LocalBroadcastHelper.getInstance(FrameworkContext.getInstance().getContext()).sendBroadcast(localIntent);
          }
          catch (Exception localException)
          {
            StatReporter.reportException(null, localException);
          }
        }
        else
        {
          localPayRet.ret = 1;
          int i;
          // Failure codes are remapped: 2 becomes flag 4001 and 3 becomes 4002; any other code,
          // such as 5, is used as the flag unchanged.
          if (2 == paramAPMidasResponse.resultCode)
          {
            i = 4001;
          }
          else
          {
            i = paramAPMidasResponse.resultCode;
            if (3 == i) {
              i = 4002;
            }
          }
          localPayRet.flag = i;
          // The message keeps the raw Midas code, for example "xxx;code:2" while the flag is 4001.
          localPayRet.msg = (paramAPMidasResponse.resultMsg + ";code:" + paramAPMidasResponse.resultCode);
          try
          {
            // The failure broadcast carries the raw result code, not the remapped flag; a
            // broadcast error is reported as an exception and does not stop delivery.
            localIntent = new Intent();
            localIntent.setAction("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
            localIntent.putExtra("pay_scene", "afterPayFailed");
            localIntent.putExtra("pay_errorcode", String.valueOf(paramAPMidasResponse.resultCode));
            LocalBroadcastHelper.getInstance(FrameworkContext.getInstance().getContext()).sendBroadcast(localIntent);
          }
          catch (Exception localException2)
          {
            StatReporter.reportException(null, localException2);
          }
        }
        // Pay details are copied only from a non-null response; a null response leaves them at
        // PayRet's defaults.
        localPayRet.payChannel = paramAPMidasResponse.payChannel;
        localPayRet.realSaveNum = paramAPMidasResponse.realSaveNum;
        localPayRet.payState = paramAPMidasResponse.payState;
        localPayRet.provideState = paramAPMidasResponse.provideState;
        localPayRet.extendInfo = paramAPMidasResponse.extendInfo;
        localPayRet.payReserve1 = paramAPMidasResponse.payReserve1;
        localPayRet.payReserve2 = paramAPMidasResponse.payReserve2;
        localPayRet.payReserve3 = paramAPMidasResponse.payReserve3;
      }
      localPayRet.ysdkExtInfo = this.ysdkExtInfo;
      // The listener is called later on the handler looper, not inside this Midas callback.
      PayModule.this.postNotifyPay(this.listener, localPayRet);
      // In debug builds any non-zero flag also marks a pay failure in the verification helper.
      if ((FrameworkContext.getInstance().isDebug()) && (localPayRet.flag != 0))
      {
        Logger.warn("YSDK_PAY", localPayRet.toString());
        VerificationHelper.onPayFailed();
      }
      HashMap localHashMap = new HashMap();
      localHashMap.put("payChannel", String.valueOf(localPayRet.payChannel));
      localHashMap.put("saveValue", String.valueOf(localPayRet.realSaveNum));
      localHashMap.put("payState", String.valueOf(localPayRet.payState));
      localHashMap.put("extendInfo", localPayRet.extendInfo);
      localHashMap.put("provideState", String.valueOf(localPayRet.provideState));
      localHashMap.put("payErrorCode", str);
      PayModule.this.reportPayStat("YSDK_Pay_Notify", localPayRet.flag, localPayRet.msg, localHashMap, System.currentTimeMillis());
      // Picks the second event name. Code 2 is reported as a cancel and adds an event_type entry
      // to the same map, which also still holds the keys reportPayStat added for the notify event.
      if (paramAPMidasResponse != null)
      {
        if (paramAPMidasResponse.resultCode == 0)
        {
          str = "YSDK_Pay_Success";
        }
        else
        {
          str = "YSDK_Pay_Fail";
          if (paramAPMidasResponse.resultCode == 2)
          {
            localHashMap.put("event_type", StatEventType.Click.getValue());
            str = "YSDK_Pay_Cancel";
          }
        }
      }
      else {
        str = "YSDK_Pay_Fail";
      }
      PayModule.this.reportPayStat(str, localPayRet.flag, localPayRet.msg, localHashMap, System.currentTimeMillis());
    }
    
    /**
     * Treated like an invalid login: the listener gets ret 1 and flag 3100 through the handler,
     * followed by a notify stat and a fail stat.
     */
    @Override
    public void MidasPayNeedLogin()
    {
      Log.i("YSDK_PAY", "UnipayNeedLogin");
      PayRet localPayRet = new PayRet();
      localPayRet.ret = 1;
      localPayRet.flag = 3100;
      localPayRet.msg = "MidasPayNeedLogin";
      localPayRet.platform = UserApi.getInstance().getLoginRecord().platform;
      localPayRet.ysdkExtInfo = this.ysdkExtInfo;
      PayModule.this.postNotifyPay(this.listener, localPayRet);
      PayModule.this.reportPayStat("YSDK_Pay_Notify", localPayRet.flag, localPayRet.msg, null, System.currentTimeMillis());
      PayModule.this.reportPayStat("YSDK_Pay_Fail", localPayRet.flag, localPayRet.msg, null, System.currentTimeMillis());
    }
  }
  
  /**
   * Carries a listener and its result across the handler as the object of message 2.
   */
  protected class NotifyPayParam
  {
    PayListener listener = null;
    PayRet ret = null;
    
    protected NotifyPayParam() {}
  }
  
  /**
   * Carries recharge arguments across the handler as the object of message 3; fields default to
   * empty strings, true and null until postRecharge sets them.
   */
  protected class RechargeParam
  {
    String zoneId = "";
    String saveValue = "";
    boolean isCanChange = true;
    byte[] resData = null;
    String ysdkExt = "";
    PayListener listener = null;
    
    protected RechargeParam() {}
  }
}
