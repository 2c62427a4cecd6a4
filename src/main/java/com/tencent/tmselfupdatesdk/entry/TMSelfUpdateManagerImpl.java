/*
 * Acts as the single entry point that connects the host app to the self-update and push features.
 * init or initDebug capture the Application context, derive a scene string from a bundle or the
 * package name, and read a channel from manifest metadata. They then hand these values, the
 * caller's listeners and a server mode to SelfUpdateController and DownloadEngine. Later calls
 * such as checkSelfUpdate, startSelfUpdate and the YYB download methods delegate to those two
 * singletons, so init must come first. startSelfUpdate either routes the update through
 * DownloadEngine when canJumpToYYB allows it, or runs the in-app SelfUpdateController path. The
 * DownloadEngine route sets fromStartUpdate, which onActivityResume consumes once. initPush and
 * initPushDebug form a separate path that needs only a context and reaches a push manager through
 * reflection.
 */
package com.tencent.tmselfupdatesdk.entry;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tmapkupdatesdk.ApkUpdateManager;
import com.tencent.tmassistantbase.common.CommonConfig;
import com.tencent.tmassistantbase.common.CommonSettings;
import com.tencent.tmassistantbase.beacon.BeaconReporter;
import com.tencent.tmassistantbase.util.AppContext;
import com.tencent.tmassistantbase.util.LogUtil;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantbase.util.ThreadManager;
import com.tencent.tmassistantsdk.TMAssistantCallYYBParamStruct;
import com.tencent.tmassistantsdk.TMAssistantCallYYB_V1;
import com.tencent.tmdownloader.TMAssistantDownloadManager;
import com.tencent.tmselfupdatesdk.DownloadEngine;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.PushGetListener;
import com.tencent.tmselfupdatesdk.PushTouchListener;
import com.tencent.tmselfupdatesdk.SelfUpdateController;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;

import java.lang.reflect.Method;

/**
 * Holds per-process state in one lazily created instance. Fields are written by the init paths and
 * read by later calls, with no locking beyond getInstance.
 */
public class TMSelfUpdateManagerImpl
{
  /**
   * Values for switchServerMode and CommonSettings.setServerMode: init and initPush pass 0, and
   * the debug variants pass 1.
   */
  public static final int SERVER_MODE_DEBUG = 1;
  public static final int SERVER_MODE_RELEASE = 0;
  protected static TMSelfUpdateManagerImpl instance;
  protected Context appContext = null;
  /**
   * Empty until loadChannelFromMetaData runs. It becomes null if the metadata string is empty, and
   * it is left unchanged if the manifest has no metadata bundle.
   */
  protected String channelId = "";
  /**
   * Set only on the DownloadEngine route of startSelfUpdate. It is cleared by onActivityResume in
   * its finally block and by destroy, so a resume acts on it at most once per start.
   */
  private boolean fromStartUpdate = false;
  protected String hostPackageName = null;
  protected String reservedString = "";
  /**
   * Built by buildScene as the prefix ANDROIDYYB.UPDATE. followed by an upper-case suffix, and
   * given to both the controller and the download engine.
   */
  protected String scene = "";
  protected byte updateMode = (byte)0;
  
  private TMSelfUpdateManagerImpl() {}
  
  /**
   * Shared body of init and initDebug, where paramInt is the server mode. The steps run in a fixed
   * order because each needs the one before: buildScene needs appContext and sets hostPackageName,
   * loadChannelFromMetaData needs hostPackageName, and the controller and engine receive the
   * resulting scene and channelId. It returns the DownloadEngine.initEngine result, which is also
   * reported through BeaconReporter. A non-Application context throws before any field changes. An
   * unknown package throws PackageManager.NameNotFoundException after appContext and scene are
   * already set.
   */
  private int initInternal(Context paramContext, String paramString, ITMSelfUpdateListener paramITMSelfUpdateListener, YYBDownloadListener paramYYBDownloadListener, Bundle paramBundle, int paramInt)
    throws Exception
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "enter");
    if (!(paramContext instanceof Application))
    {
      TMLog.e("TMSelfUpdate_TMSelfUpdateManagerImpl", "exception: you must input an application context!");
      throw new Exception("you must input an application context!");
    }
    this.appContext = paramContext.getApplicationContext();
    AppContext.getInstance().setContext(this.appContext);
    buildScene(paramBundle);
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "applicationContext: " + paramContext + "; yybchannelId: " + paramString + "; hostPackageName: " + this.hostPackageName);
    loadChannelFromMetaData(paramContext);
    BeaconReporter.getInstance().initBeacon();
    SelfUpdateController.getInstance().init(this.appContext, this.channelId, this.scene);
    SelfUpdateController.getInstance().setUpdateListener(paramITMSelfUpdateListener);
    int i = DownloadEngine.getInstance().initEngine(this.appContext, this.scene, this.channelId, paramString);
    DownloadEngine.getInstance().setYYBDownloadListener(paramYYBDownloadListener);
    DownloadEngine.getInstance().setSelfUpdateListener(paramITMSelfUpdateListener);
    switchServerMode(this.appContext, paramInt);
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "exit result = " + i);
    BeaconReporter.getInstance().reportEventWithParams("b_self_update_sdk_init_result", new String[] { String.valueOf(i) });
    return i;
  }
  
  /**
   * Registers the push listeners and sends the push request only when checkQQDownloaderInstalled
   * reports 0 or 2. A result of 1, any other code, or an exception from the check (mapped to 1)
   * returns without touching the push manager. The log text labels 0 as installed and 1 as not
   * installed.
   */
  private void initPushInternal(Context paramContext, PushGetListener paramPushGetListener, PushTouchListener paramPushTouchListener)
  {
    int i;
    try
    {
      i = TMAssistantCallYYB_V1.getInstance().checkQQDownloaderInstalled();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      i = 1;
    }
    LogUtil.info("TMSelfUpdate_TMSelfUpdateManagerImpl", "jxlhPush YYBinstalledStatus (0为已安装/1为未安装) =" + i);
    String str;
    if (i == 0)
    {
      str = "jxlhPush YYBinstalledStatus 应用宝已安装 and getPushConfig begin";
    }
    else
    {
      if (i == 1)
      {
        LogUtil.info("TMSelfUpdate_TMSelfUpdateManagerImpl", "jxlhPush YYBinstalledStatus 应用宝未安装");
        return;
      }
      if (i != 2) {
        return;
      }
      str = "jxlhPush YYBinstalledStatus 应用宝已安装";
    }
    LogUtil.info("TMSelfUpdate_TMSelfUpdateManagerImpl", str);
    setPushConfigListener(paramPushGetListener, paramPushTouchListener);
    sendPushRequest();
  }
  
  /**
   * Uses the bundle's "scene" string when it is non-empty; otherwise it uses the package name with
   * dots turned into underscores. Either way the suffix is upper-cased after the
   * ANDROIDYYB.UPDATE. prefix. Example: package com.example.app with no bundle gives
   * ANDROIDYYB.UPDATE.COM_EXAMPLE_APP, and a bundle scene of main gives ANDROIDYYB.UPDATE.MAIN. It
   * also sets hostPackageName and posts a ManagerInitTask holding this instance to ThreadManager.
   */
  private void buildScene(Bundle paramBundle)
  {
    this.hostPackageName = this.appContext.getPackageName();
    String str1 = this.hostPackageName.toUpperCase().replace(".", "_");
    StringBuilder localStringBuilder;
    if (paramBundle != null)
    {
      String str2 = paramBundle.getString("scene");
      if (!TextUtils.isEmpty(str2)) {
        localStringBuilder = new StringBuilder().append("ANDROIDYYB.UPDATE.").append(str2.toUpperCase());
      } else {
        localStringBuilder = new StringBuilder().append("ANDROIDYYB.UPDATE.").append(str1);
      }
    }
    else
    {
      localStringBuilder = new StringBuilder().append("ANDROIDYYB.UPDATE.").append(str1);
    }
    this.scene = localStringBuilder.toString();
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "this.mScene: " + this.scene);
    ThreadManager.getInstance().post(new ManagerInitTask(this));
  }
  
  /**
   * Reads YYB_CHANNEL from the app's manifest metadata; flag 128 is PackageManager.GET_META_DATA.
   * Bundle.getString yields null when the key is absent or not a string, so the code falls back to
   * getInt. That turns a numeric value such as 1001 into "1001", but it also turns an absent key
   * into "0". channelId becomes null only when the stored string itself is empty.
   */
  private void loadChannelFromMetaData(Context paramContext)
    throws PackageManager.NameNotFoundException
  {
    ApplicationInfo localApplicationInfo = paramContext.getPackageManager().getApplicationInfo(this.hostPackageName, 128);
    Bundle localBundle = localApplicationInfo.metaData;
    if (localBundle != null)
    {
      localBundle.getString("YYB_APPKEY");
      String str = localApplicationInfo.metaData.getString("YYB_CHANNEL");
      if (str == null) {
        str = String.valueOf(localApplicationInfo.metaData.getInt("YYB_CHANNEL"));
      }
      if (TextUtils.isEmpty(str)) {
        this.channelId = null;
      } else {
        this.channelId = str;
      }
      TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "mHostChannelId: " + this.channelId);
    }
  }
  
  /**
   * An exception from the install check is mapped to 1, and that alone forces true. Example: a
   * check result of 0, version code 7000000 and a listed model give false plus the cannot-jump
   * event. The same inputs with version code 7042130 give true.
   */
  private boolean canJumpToYYB()
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "canJumpToYYB enter");
    int i = AppContext.getInstance().getQQDownloaderVersionCode();
    String str = Build.MODEL;
    boolean bool1 = CommonConfig.getInstance().getModelBlackList().contains(str);
    boolean bool2 = true;
    int j;
    try
    {
      j = TMAssistantCallYYB_V1.getInstance().checkQQDownloaderInstalled();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      j = 1;
    }
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", ">>canJumpToYYB qqDownloaderVersionCode = " + i + " model = " + str + " isInBlackList = " + bool1);
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "canJumpToYYB exit");
    // installed, older than 7042130 and blacklisted model: stay in-app
    if ((j != 1) && (i < 7042130) && (bool1)) {
      bool2 = false;
    }
    if (!bool2) {
      BeaconReporter.getInstance().reportEvent("b_self_update_sdk_cannot_jump_yyb_update");
    }
    return bool2;
  }
  
  /**
   * Stops the controller and the download engine. destroy calls this first.
   */
  private void releaseServices()
  {
    SelfUpdateController.getInstance().release();
    DownloadEngine.getInstance().stop();
  }
  
  /**
   * Invokes the static PushManager.sendRequest through reflection, which is why the receiver
   * passed is null.
   */
  private void sendPushRequest()
  {
    try
    {
      Method localMethod = Class.forName("com.tencent.tmassistantsdk.notification.PushManager").getMethod("sendRequest", new Class[0]);
      if (localMethod != null) {
        localMethod.invoke(null, new Object[0]);
      }
    }
    // failures are ignored
    catch (Exception localException) {}
  }
  
  /**
   * Hands both listeners to the static PushManager.setGetPushConfigListener by reflection,
   * matching the exact parameter types PushGetListener and PushTouchListener. initPushInternal
   * calls this before sendPushRequest.
   */
  private void setPushConfigListener(PushGetListener paramPushGetListener, PushTouchListener paramPushTouchListener)
  {
    try
    {
      Method localMethod = Class.forName("com.tencent.tmassistantsdk.notification.PushManager").getMethod("setGetPushConfigListener", new Class[] { PushGetListener.class, PushTouchListener.class });
      if (localMethod != null) {
        localMethod.invoke(null, new Object[] { paramPushGetListener, paramPushTouchListener });
      }
    }
    // failures are ignored
    catch (Exception localException) {}
  }
  
  /**
   * Lazily creates the one instance under the class lock. The private constructor makes this the
   * only way to obtain it.
   */
  public static synchronized TMSelfUpdateManagerImpl getInstance()
  {
    if (instance == null) {
      instance = new TMSelfUpdateManagerImpl();
    }
    return instance;
  }
  
  /**
   * Parses the constant "33", so it returns 33. The value 1000 is only a fallback if parsing
   * throws.
   */
  public static int getSDKBuildNo()
  {
    try
    {
      return Integer.parseInt("33");
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
      return 1000;
    }
  }
  
  public static String getSDKName()
  {
    return "selfUpdate";
  }
  
  public static int getSDKVersionCode()
  {
    return 3010;
  }
  
  public static String getSDKVersionName()
  {
    return "3.0.1";
  }
  
  public void cancelYYBDownload()
  {
    DownloadEngine.getInstance().cancelDownload();
  }
  
  public void checkSelfUpdate()
  {
    SelfUpdateController.getInstance().checkUpdate();
  }
  
  public void checkYYBDownloaded()
  {
    DownloadEngine.getInstance().checkDownloaded();
  }
  
  /**
   * Returns whatever DownloadEngine.getInstallState reports, and lets its exceptions propagate.
   */
  public int checkYYBInstallState()
    throws Exception
  {
    return DownloadEngine.getInstance().getInstallState();
  }
  
  /**
   * Tears down in this order: the controller and engine via releaseServices, all download services
   * for appContext, the resume flag, the engine's close, and then ApkUpdateManager. appContext,
   * scene and channelId are kept, so later calls reuse them until the next init.
   */
  public void destroy()
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "enter");
    releaseServices();
    TMAssistantDownloadManager.closeAllService(this.appContext);
    this.fromStartUpdate = false;
    DownloadEngine.getInstance().close();
    ApkUpdateManager.getInstance().destory();
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "exit");
  }
  
  /**
   * Release-mode init: runs initInternal with server mode 0 and returns its engine result.
   */
  public int init(Context paramContext, String paramString, ITMSelfUpdateListener paramITMSelfUpdateListener, YYBDownloadListener paramYYBDownloadListener, Bundle paramBundle)
    throws Exception
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "init enter");
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "init applicationContext: " + paramContext + "; yybchannelId: " + paramString + "; ITMSelfUpdateListener: " + paramITMSelfUpdateListener + "; YYBDownloadListener: " + paramYYBDownloadListener);
    int i = initInternal(paramContext, paramString, paramITMSelfUpdateListener, paramYYBDownloadListener, paramBundle, 0);
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "init exit ret = " + i);
    return i;
  }
  
  /**
   * Same as init, but with server mode 1.
   */
  public int initDebug(Context paramContext, String paramString, ITMSelfUpdateListener paramITMSelfUpdateListener, YYBDownloadListener paramYYBDownloadListener, Bundle paramBundle)
    throws Exception
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "initDebug enter");
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "applicationContext: " + paramContext + "; yybchannelId: " + paramString + "; ITMSelfUpdateListener: " + paramITMSelfUpdateListener + "; YYBDownloadListener: " + paramYYBDownloadListener);
    int i = initInternal(paramContext, paramString, paramITMSelfUpdateListener, paramYYBDownloadListener, paramBundle, 1);
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "initDebug exit");
    return i;
  }
  
  /**
   * Push-only setup that requires an Application context. It sets release server mode, which also
   * stores the context in AppContext, initialises the call API and then runs initPushInternal. It
   * does not build scene or channelId, so those fields keep their previous values.
   */
  public void initPush(Context paramContext, PushGetListener paramPushGetListener, PushTouchListener paramPushTouchListener)
    throws Exception
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "enter");
    if (!(paramContext instanceof Application))
    {
      TMLog.e("TMSelfUpdate_TMSelfUpdateManagerImpl", "exception: you must input an application context!");
      throw new Exception("you must input an application context!");
    }
    this.appContext = paramContext.getApplicationContext();
    switchServerMode(this.appContext, 0);
    TMAssistantCallYYB_V1.getInstance().initTMAssistantCallYYBApi(this.appContext);
    initPushInternal(this.appContext, paramPushGetListener, paramPushTouchListener);
  }
  
  public void initPushDebug(Context paramContext, PushGetListener paramPushGetListener, PushTouchListener paramPushTouchListener)
    throws Exception
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "enter");
    if (!(paramContext instanceof Application))
    {
      TMLog.e("TMSelfUpdate_TMSelfUpdateManagerImpl", "exception: you must input an application context!");
      throw new Exception("you must input an application context!");
    }
    this.appContext = paramContext.getApplicationContext();
    switchServerMode(this.appContext, 1);
    TMAssistantCallYYB_V1.getInstance().initTMAssistantCallYYBApi(this.appContext);
    initPushInternal(this.appContext, paramPushGetListener, paramPushTouchListener);
  }
  
  /**
   * Must follow an init or initPush call, because appContext is null until then. It acts only when
   * startSelfUpdate has set fromStartUpdate. If the install check then returns 0, it passes the
   * host package, channelId and scene to DownloadEngine.saveUpdateToWhere along with that code.
   * The finally block clears the flag whether the check matches, returns another code or throws,
   * so each start triggers at most one attempt.
   */
  public void onActivityResume()
    throws Exception
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "onActivityResume enter");
    if (this.appContext == null)
    {
      TMLog.e("TMSelfUpdate_TMSelfUpdateManagerImpl", "exception: you must input an application context!");
      throw new Exception("you must input an application or activity context!");
    }
    TMAssistantCallYYBParamStruct localTMAssistantCallYYBParamStruct = new TMAssistantCallYYBParamStruct();
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "yyb isFromStartUpdate :" + this.fromStartUpdate);
    if (this.fromStartUpdate) {
      try
      {
        int i = TMAssistantCallYYB_V1.getInstance().checkQQDownloaderInstalled();
        TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "yyb startSaveUpdateToWhere  flag: " + i);
        if (i == 0)
        {
          TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "yyb startSaveUpdateToWhere!!");
          localTMAssistantCallYYBParamStruct.SNGAppId = "";
          localTMAssistantCallYYBParamStruct.taskPackageName = this.hostPackageName;
          localTMAssistantCallYYBParamStruct.channelId = this.channelId;
          localTMAssistantCallYYBParamStruct.via = this.scene;
          DownloadEngine.getInstance().saveUpdateToWhere(this.appContext, localTMAssistantCallYYBParamStruct, i);
        }
        return;
      }
      catch (Throwable localThrowable)
      {
        TMLog.e("TMSelfUpdate_TMSelfUpdateManagerImpl", "exception:", localThrowable);
        localThrowable.printStackTrace();
        // Rethrows after logging, and the finally block still clears fromStartUpdate before the
        // exception leaves the method.
        throw localThrowable;
      }
      finally
      {
        this.fromStartUpdate = false;
        TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "onActivityResume exit");
      }
    }
  }
  
  public void startPreDownloadYYB(boolean paramBoolean)
  {
    DownloadEngine.getInstance().startPreDownload(paramBoolean);
  }
  
  /**
   * When paramBoolean is true and canJumpToYYB allows it, sets updateMode to 2 and the resume
   * flag, then returns the result of DownloadEngine.startDownload. Otherwise it starts the in-app
   * SelfUpdateController update and returns 0. Passing false always takes the in-app path.
   */
  public int startSelfUpdate(boolean paramBoolean)
    throws Exception
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "startSelfUpdate enter");
    if ((paramBoolean) && (canJumpToYYB()))
    {
      this.updateMode = ((byte)2);
      this.fromStartUpdate = true;
      int i = DownloadEngine.getInstance().startDownload();
      TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "returnValue: " + i);
      return i;
    }
    SelfUpdateController.getInstance().startUpdate();
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "startSelfUpdate exit");
    return 0;
  }
  
  public void startYYBInstallIfDownloaded()
  {
    DownloadEngine.getInstance().startInstallIfDownloaded();
  }
  
  public void switchLog(boolean paramBoolean)
  {
    TMLog.i("TMSelfUpdate_TMSelfUpdateManagerImpl", "switchLog enable=" + paramBoolean);
    CommonSettings.getInstance().setLogEnabled(paramBoolean);
  }
  
  /**
   * Also stores paramContext in AppContext, so callers that only go through initPush still set it.
   * The values 0 and 1 match SERVER_MODE_RELEASE and SERVER_MODE_DEBUG.
   */
  public void switchServerMode(Context paramContext, int paramInt)
  {
    AppContext.getInstance().setContext(paramContext);
    CommonSettings.getInstance().setServerMode(paramInt);
  }
}
