/*
 * Single shared facade for a device-token SDK. startWithAppId loads a class named SCInterCore
 * through the class loader prepared by NativeHelper, keeps it as rInstance and marks the SDK as
 * initialised. Nearly every other method forwards to that instance, or does nothing or returns ""
 * or an error code while it is null, so startWithAppId must come first. setServerUrl and setScene
 * only store values, which generatorToken applies on its next call. Failures go into the static
 * ErrorManager map, which startWithAppId and generatorToken clear on entry, so the map only
 * describes the latest such call.
 */
package com.tencent.safecloud.device;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.safecloud.device.openlib.CheckUtils;
import com.tencent.safecloud.device.openlib.ErrorManager;
import com.tencent.safecloud.device.openlib.IVendorCallback;
import com.tencent.safecloud.device.openlib.LogUtil;
import com.tencent.safecloud.device.openlib.NativeHelper;
import com.tencent.safecloud.device.openlib.SCCallback;
import com.tencent.safecloud.device.openlib.SCInter;

import qfc.TokenCallback;

/**
 * 功能: 对外接口类
 */
public enum SCInterface {
    /**
     * The enum's one constant is the single shared instance, so the fields below are state for the
     * whole process.
     */
    instance;

    /**
     * getSDKVersion returns this value and CheckUtils.getModelName reads it, so changing it
     * changes the model name handed to NativeHelper at start-up.
     */
    private static final String SDK_VERSION = "2.4.2";
    /**
     * Passed unchanged to NativeHelper.t1, together with the model name, during startWithAppId.
     */
    public static String encodedCoreKey = "C2uRLLInrbpYtSL1MQuXoMx06vOL/6qjB1cGUgWlJjIQBYuT55ToLsCUhf0=";
    public static String encodedBackupKey = "kYxOpRWMqak2stoJ2Hrq+Oi9GLegH17D5FUkRQ==";
    /**
     * Kept until generatorToken runs, which copies it into the loaded instance only when it is
     * non-empty; an empty value leaves that instance's own setting alone.
     */
    private String url = "";
    private String deviceUrl = "";
    // dex加载实例
    private SCInter rInstance = null;

    private String mAppId = "";
    /**
     * Set only after the loaded class has been created and its startWithAppId has returned without
     * throwing; nothing resets it, so later startWithAppId calls skip loading.
     */
    private boolean isInited = false;
    /**
     * Zero or below is not reported; a positive value is appended to the ERROR_TIMEALL entry as
     * "scence=N" on each generatorToken call.
     */
    private int mScence = 0;

    /**
     * Needs both a finished initialisation and a non-null callback; otherwise the call only logs
     * which one is missing and never invokes the callback.
     */
    public void clearCache(Context context, SCCallback callback) {
        if (!isInited || callback == null) {
            LogUtil.e(!isInited ? "please ivoke startWithAppId first!" : "callback can not be NULL!");
            return;
        }
        if (null != this.rInstance) this.rInstance.clearCache(context, callback);
    }

    /**
     * 获取设备指纹，异步返回。<br/>
     *
     * @param ctx      : 上下文
     * @param callback : 异步回调
     * @return 返回码<br/>
     * 0 执行成功<br/>
     * <0 执行失败
     **/
    public int generatorToken(Context ctx, SCCallback callback) {
        // Returns before any callback is touched, so the caller learns of this failure only from
        // the -2 result.
        if (!isInited) {
            LogUtil.e("please ivoke startWithAppId first!");
            return ErrorManager.ERR_INIT;
        }
        if (rInstance != null && !CheckUtils.isNullStr(url)) {
            rInstance.setServerUrl(url);
        }
        // The loaded instance receives this wrapper, and the same wrapper carries failure code -3
        // when no instance exists.
        TokenCallback tokenCallback = new TokenCallback(callback);
        int ret = ErrorManager.ERR_NONE;
        if (null != this.rInstance) {
            // Clearing first drops earlier entries, including the ERROR_INIT one from start-up, so
            // the map afterwards holds only this attempt's diagnostics plus the scene tag.
            ErrorManager.clearError();
            if (this.mScence > 0) {
                ErrorManager.addTime("scence=" + this.mScence);
            }
            ret = this.rInstance.generatorToken(ctx, tokenCallback);
        } else {
            tokenCallback.onFail(ErrorManager.ERR_GENERINIT);
        }
        return ret;
    }

    /**
     * @Description: 获取设备标识ID
     **/
    public int getDeviceId(Context ctx, IVendorCallback callback) {
        if (!isInited) {
            LogUtil.e("please ivoke startWithAppId first!");
            return ErrorManager.ERR_INIT;
        }
        // Defaults to ERR_INIT, so a null loaded instance yields -2 even though initialisation was
        // flagged.
        int ret = ErrorManager.ERR_INIT;
        if (null != this.rInstance) {
            ret = this.rInstance.getDeviceId(ctx, callback);
        }
        return ret;
    }

    /**
     * 获取IP，阻塞返回。<br/>
     *
     * @return IP
     **/
    public String getIP() {
        // A missing instance, a null IP and an empty IP all end in the same "" result; callers
        // never receive null.
        String ip = null != rInstance ? rInstance.getIP() : "";
        if (CheckUtils.isNullStr(ip)) {
            if (!isInited) LogUtil.d("FPC ip is null, startWithAppId first and try again");
            LogUtil.d("FPC ip is null, check startWithAppId is success?");
            return "";
        }
        return ip;
    }

    /***
     * @return sdk版本号
     *
     */
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * 获取设备指纹，阻塞返回。<br/>
     *
     * @return 设备指纹
     **/
    public String getToken() {
        // Never returns null: no instance, a null token or an empty token each become "".
        String token = null != rInstance ? rInstance.getToken() : "";
        if (CheckUtils.isNullStr(token)) {
            if (!isInited) LogUtil.e("token is null, startWithAppId first and try again");
            LogUtil.e("token is null, check startWithAppId is success?");
            return "";
        }
        return token;
    }

    public boolean isInited() {
        return this.isInited;
    }

    /**
     * Ignored before initialisation, and the addresses are not kept for later.
     */
    public void setDomains(Context context, String... ips) {
        if (null != this.rInstance) {
            this.rInstance.setDomains(context, ips);
        }
    }

    /**
     * 设置 Log 输出
     *
     * @param enable : true 开启，false 关闭
     **/
    public void setLogEnable(boolean enable) {
        if (enable) {
            LogUtil.enableLog();
        } else {
            LogUtil.closeLog();
        }
    }

    /**
     * Only stored; it takes effect at the next generatorToken call.
     */
    public void setScene(int scene) {
        this.mScence = scene;
    }

    /**
     * 设置服务器URL
     *
     * @param serverUrl : 服务器地址
     **/
    public void setServerUrl(String serverUrl) {
        LogUtil.d("set URL2 " + serverUrl);
        this.url = serverUrl;
    }

    /**
     * Touch events arriving before initialisation are dropped.
     */
    public void setTouchEvent(View eventView, MotionEvent event, Context context) {
        if (null != this.rInstance) {
            this.rInstance.setTouchEvent(eventView, event, context);
        }
    }

    /**
     * 开启传感器监听。<br/>
     * 在初始化之后调用
     *
     * @param ctx
     */
    @SuppressWarnings("unused")
    public void startSensorListen(Context ctx) {
        if (null != this.rInstance) {
            this.rInstance.startSensorListen(ctx);
        }
    }

    /**
     * 初始化SDK服务<br/>
     * 启动SDK服务，在应用启动时调用。
     *
     * @param ctx   : 上下文
     * @param appid : appid<br/>
     * @return 返回码<br/>
     * 0 执行成功<br/>
     * <0 执行失败
     **/
    public int startWithAppId(Context ctx, String appid) {
        LogUtil.d("start init0");
        // Earlier diagnostics are cleared and ERROR_INIT is recorded up front; because addError
        // never overwrites a code, this "init failed" entry stays even after success until the map
        // is cleared again.
        ErrorManager.clearError();
        this.mAppId = appid;
        ErrorManager.addError(ErrorManager.eError.ERROR_INIT, new String[]{"init failed"});
        // Every path that reaches the end returns this 0, including a repeat call that skips
        // loading.
        int ret = ErrorManager.ERR_NONE;
        try {
            // mAppId is assigned before this check, so an empty id still overwrites it.
            if (CheckUtils.isNullStr(appid)) {
                LogUtil.e("appId can not be null");
                return ErrorManager.ERR_ARGUMENTS;
            }
            // Loading happens once; later calls with a different appid update mAppId and return 0
            // without passing the new id on.
            if (!this.isInited) {
                LogUtil.d("start init1");
                AssetManager am = ctx.getAssets();
                NativeHelper helper = new NativeHelper();
                String modelName = CheckUtils.getModelName();
                LogUtil.d("start init2");
                // A nonzero result aborts with -2 and is recorded under code 102, for example a
                // result of 3 is stored as "dex error:3".
                int errInt = helper.t1(modelName, encodedCoreKey, ctx.getFilesDir().getParent(), am, ctx.getClassLoader());
                LogUtil.d("dex errInt:" + errInt);
                if (errInt != 0) {
                    ErrorManager.addError(ErrorManager.eError.ERROR_LOAD_CORE, new String[]{"dex error:" + errInt});
                    return ErrorManager.ERR_INIT;
                }
                // A zero result is not enough: the loader field must also be set, else the same
                // 102 code is recorded with "load fail".
                if (helper.mDexClassLoader == null) {
                    ErrorManager.addError(ErrorManager.eError.ERROR_LOAD_CORE, new String[]{"load fail"});
                    return ErrorManager.ERR_INIT;
                }
                try {
                    LogUtil.d("start init3");
                    // The class is looked up by name in the loaded code and must implement
                    // SCInter; if it does not, the cast throws and catchMsg records the failure
                    // under code 102.
                    Class<?> clazz = helper.mDexClassLoader.loadClass("com.tencent.safecloud.device.SCInterCore");
                    rInstance = (SCInter) clazz.newInstance();
                    if (rInstance == null) {
                        return ErrorManager.ERR_INIT;
                    }
                    // isInited is set only after this returns, so an exception here leaves the SDK
                    // uninitialised and a later call retries the whole load.
                    rInstance.startWithAppId(ctx, appid);
                    isInited = true;
                } catch (Exception e) {
                    String msg = ErrorManager.catchMsg(e);
                    ErrorManager.addError(ErrorManager.eError.ERROR_LOAD_CORE, new String[]{msg});
                    return ErrorManager.ERR_INIT;
                }
            }
        } catch (Exception e) {
            // Covers failures outside the inner try, such as a null context or an exception from
            // NativeHelper; it prints the stack trace but adds nothing to ErrorManager.
            e.printStackTrace();
            return ErrorManager.ERR_INIT;
        }
        if (isInited) LogUtil.info("tencent sdk init success");
        return ret;
    }

}
