/*
 * Builds and sends statistics events. The page, event and API report methods collect page or event
 * info, take platform and open id from the stored login record when the caller gives none, and all
 * lead to reportBeaconData, which merges caller args with the common fields from StatCommonParam
 * and passes the result to StatApi.reportEvent. When StatApi rejects an event, a YSDK_Report_Fail
 * event goes out directly through UserAction. reportStatError is the shared error path that
 * StatCommonParam also calls. Two deprecated methods measure game time and sample successful
 * events before reporting.
 */
package com.tencent.ysdk.shell.module.stat;

import android.util.Log;

import com.tencent.beacon.event.UserAction;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class StatHelper {
    public static final String EVENT_SDK_INIT = "YSDK_System_Init"; //初始化事件
    public static final String EVENT_SDK_FIX = "YSDK_System_Fix"; //修改配置事件
    public static final String EVENT_FIRST_SCAN_LOGIN = "YSDK_User_Login_FirstScanLogin"; //第一次扫码登陆事件
    public static final String EVENT_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin"; //拉起登陆事件
    public static final String EVENT_TIMER_LOGIN = "YSDK_User_Login_TimerLogin"; //定时自动登陆事件
    public static final String EVENT_FIRST_LOGIN = "YSDK_User_Login_FirstLogin"; //第一次自动登陆事件
    public static final String EVENT_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin"; //本地登陆事件
    public static final String EVENT_USER_INFO = "YSDK_User_UserInfo"; //获取用户信息事件
    public static final String EVENT_PUSH = "YSDK_PUSH"; //push登陆事件（上报安装、打开）
    public static final String EVENT_MSG_PUSH_RESPONSE = "YSDK_MSG_PUSH_RESPONSE";//消息推送回执事件
    public static final String EVENT_CLOUD = "YSDK_CLOUD"; //云控事件
    public static final String EVENT_AD = "YSDK_AD"; //广告打点事件
    public static final String EVENT_ICON = "YSDK_Icon"; // Icon 打点事件
    public static final String EVENT_IMMERSIVE_ICON = "YSDK_ImmersiveIcon"; // Immersive Icon 打点事件
    public static final String EVENT_PAY_RECHARGE = "YSDK_Pay_ReCharge"; //内购充值
    public static final String EVENT_PAY_BUYGOODS = "YSDK_Pay_BuyGoods"; //内购购买
    public static final String EVENT_PAY_DISABLE = "YSDK_Pay_Disable"; //内购被禁用
    public static final String EVENT_PAY_Notify = "YSDK_Pay_Notify"; //拉起支付时禁用支付后台接口异常返回
    public static final String EVENT_USER_GAME_DURATION = "YSDK_Game_GameTime"; // 游戏时长事件
    public static final String EVENT_MSG_BOX = "YSDK_MsgBox"; //游戏内助手打点事件
    public static final String EVENT_SANDBOX_LAUNCH = "YSDK_SANDBOX_LAUNCH"; //沙盒相关事件
    public static final String EVENT_SANDBOX_LOCAL_INSTALL = "YSDK_Sandbox_local_install"; //沙盒相关事件
    public static final String EVENT_H5_SHARE_URL = "YSDK_H5_SHARE_URL";
    public static final String EVENT_FILE_MONITOR_INFO = "YSDK_FILE_MONITOR_INFO ";


    /**
     * Arg keys used by reportGameDurationEvent for the duration in seconds and the report time in
     * milliseconds.
     */
    private static final String LOG_PARAM_GAMETIME = "gameTime";//游戏时长
    private static final String LOG_PARAM_LOCALTIME = "localTime";//上报时间

    /**
     * Values for reportGameDurationEvent's what: 1 and 2 start timing, any other value reports the
     * time since that start.
     */
    public static final int GameEventOnCreate = 1;
    public static final int GameEventOnRestart = 2;
    public static final int GameEventOnStop = 3;
    public static final int GameEventOnDestroy = 4;
    public static final int GameEventTimer = 5;//游戏定时打点

    /**
     * Start time in milliseconds, set on create or restart and read by later
     * reportGameDurationEvent calls.
     */
    private static long sGameStartTime = 0;//游戏启动时间

    /**
     * Samples successful events: a nonzero errorCode is never reported, and a zero one only when
     * the random draw is not below reportFrequence.
     */
    @Deprecated
    private static void randomReportApiEvent(
            String apiName,
            int errorCode,
            String msg,
            int platform,
            String openid,
            Map<String, String> args,
            long costTime,
            boolean immediate,
            int defaultFrequence) {
        boolean doStat = false;
        if (errorCode == 0) {
            doStat = true;
        }

        int reportFrequence = 0;
        // A positive integer under the config key YSDK_STAT_REPORT_FREQUENCE overrides
        // defaultFrequence; an empty, unparsable, zero or negative value keeps the default, e.g.
        // reportGameDurationEvent's 10.
        String frequence = Config.readConfig("YSDK_STAT_REPORT_FREQUENCE", "");
        if (doStat) {
            int enableMaxNum = 0;
            if (!YSDKTextUtils.ckIsEmpty(frequence)) {
                try {
                    enableMaxNum = Integer.parseInt(frequence);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            reportFrequence = defaultFrequence;
            if (enableMaxNum > 0) {
                reportFrequence = enableMaxNum;
            }
            // The event is skipped whenever the draw from getRandNumByLimit(0, reportFrequence) is
            // less than reportFrequence, so it goes out only when the draw is at least that limit.
            int random = com.tencent.ysdk.shell.libware.util.Math.getRandNumByLimit(0, reportFrequence);
            if (random < reportFrequence) {
                doStat = false;
                Logger.d("YSDK " + "SModule", apiName + " st skiped ,randomNum is:" + random);
            }
        }

        if (doStat) {
            reportApiEventWithDeviceInfo(apiName, errorCode, msg, platform, openid, args, costTime,
                    immediate);
        }
    }

    /**
     * The event name is pagerId; pageId, pageType and pvId go into the page info, and platform and
     * open id come from the stored login record. When eventType is null, neither event_type nor
     * event_target is sent.
     */
    public static void reportPageData(String pagerId,
            int errorCode, String msg, Map<String, String> args,
            long startTime, boolean isActionType,
            StatConstants.PageType pageType,
            String pageId, String pvId,
            StatConstants.EventType eventType, String eventTarget) {

        Map<String, String> pageInfo = new HashMap<>();
        pageInfo.put("page_id", pageId);
        pageInfo.put("page_type", pageType.val());
        pageInfo.put("pv_id", pvId);
        if (eventType != null) {
            pageInfo.put("event_type", eventType.val());
            pageInfo.put("event_target", eventTarget);
        }
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        reportBeaconData(pagerId, errorCode, msg, loginRet.platform,
                loginRet.open_id, pageInfo,
                args, startTime, isActionType);
    }

    /**
     * Same as reportPageData but without page fields.
     */
    public static void reportEventData(String eventId,
            int errorCode, String msg, Map<String, String> args,
            long startTime, boolean isActionType,
            StatConstants.EventType eventType, String eventTarget) {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        Map<String, String> pageInfo = new HashMap<>();
        if (eventType != null) {
            pageInfo.put("event_type", eventType.val());
            pageInfo.put("event_target", eventTarget);
        }
        reportBeaconData(eventId, errorCode, msg, loginRet.platform,
                loginRet.open_id, pageInfo,
                args, startTime, isActionType);
    }

    /**
     * Variant that takes platform and openId from the caller instead of the login record.
     */
    public static void reportEventData(String eventId,
            int errorCode, String msg, int platform,
            String openId, Map<String, String> args,
            long startTime, boolean isActionType,
            StatConstants.EventType eventType, String eventTarget) {
        Map<String, String> pageInfo = new HashMap<>();
        if (eventType != null) {
            pageInfo.put("event_type", eventType.val());
            pageInfo.put("event_target", eventTarget);
        }
        reportBeaconData(eventId, errorCode, msg, platform,
                openId, pageInfo,
                args, startTime, isActionType);
    }

    /**
     * Builds one map from page info, sandbox identifiers, caller args and then the StatCommonParam
     * fields in the order below. Later writes win, so a caller arg sharing a name with a common
     * field, such as "detail_msg" or "appid", is overwritten. The pageType map passed in is reused
     * and filled in place.
     */
    private static void reportBeaconData(
            String pagerId,
            int errorCode,
            String msg,
            int platform,
            String openId,
            Map<String, String> pageType,
            Map<String, String> args,
            long startTime,
            boolean isActionType) {
        boolean bSucc = false;
        // Only errorCode 0 counts as success.
        if (errorCode == 0) {
            bSucc = true;
        }
        long aTime = -1;
        // aTime is the elapsed milliseconds since startTime, e.g. a start 1500 ms ago gives 1500;
        // a zero or negative startTime sends -1.
        if (startTime > 0) {
            aTime = System.currentTimeMillis() - startTime;
        }

        Map<String, String> appInfo = pageType != null ? pageType : new HashMap<>();
        // In the sandbox environment the qimei values and runEnv are added; addUserLogParams later
        // writes qimei and qimei36 again, so its values remain.
        if (SandboxConfig.isSandboxEnv()) {
            appInfo.put("qimei", StatApi.getQImei());
            appInfo.put("qimei36", DeviceUtils.getQImei36());
            appInfo.put("runEnv", "sandbox");
        }
        // args is copied here, while addEventLogParams below gets the original args map and adds
        // its own keys to it.
        if (args != null) {
            appInfo.putAll(args);
        }
        try {
            // 业务ID
            StatCommonParam.addBizId(appInfo);
            // 公共参数
            StatCommonParam.addNormalParam(errorCode, msg, platform, openId, appInfo);
            // 用户信息
            StatCommonParam.addUserLogParams(appInfo, openId, platform);
            // 设备机型信息
            StatCommonParam.addDeviceLogParams(appInfo);
            // 包名/渠道等信息
            StatCommonParam.addAppLogParams(appInfo);
            // 序列相关参数
            StatCommonParam.addSequenceLogParams(appInfo);
            // 事件相关信息
            StatCommonParam.addEventLogParams(
                    appInfo,
                    pagerId,
                    startTime,
                    errorCode,
                    msg,
                    platform,
                    args
            );
            // 位置信息
            StatCommonParam.addLocationLogParams(appInfo);
            StatCommonParam.addPluginParams(appInfo);
        } catch (Throwable e) {
            // Most add methods catch their own errors, so this mainly covers addBizId,
            // addNormalParam, addAppLogParams and addSequenceLogParams; the event name is
            // recorded, the error reported, and the partly filled map is still sent below.
            appInfo.put("failedEventName", pagerId);
            reportStatError(appInfo, e);
        }
        // A false return from StatApi.reportEvent triggers a YSDK_Report_Fail event carrying the
        // failed name, sent through UserAction directly and also to a tunnel under the name
        // "Report_Fail", with the "YSDK_" prefix removed.
        if (!StatApi.getInstance()
                .reportEvent(pagerId, bSucc, aTime, -1, appInfo, args, isActionType)) {
            Map<String, String> param = new HashMap<>();
            param.put("failedEventName", pagerId);
            UserAction.onUserAction("YSDK_Report_Fail", false, -1, -1, param, true);
            UserAction
                    .onUserActionToTunnel("000001HZDR3N4M5L", "YSDK_Report_Fail".replace("YSDK_", ""),
                            false, -1, -1, param, true, false);
        }
    }

    /**
     * 统计上报出错
     */
    public static void reportStatError(Map<String, String> appInfo, Throwable e) {
        // The given map is changed in place: the stack trace goes under failedEventMessage, and
        // addExceptionParam adds business id, sequence and session fields before the whole map is
        // sent as a failed YSDK_Report_Error event with both times -1. StatCommonParam passes its
        // partly filled maps here, so those keys travel with the error.
        if (appInfo == null) {
            appInfo = new HashMap<>();
        }
        appInfo.put("failedEventMessage", Log.getStackTraceString(e));
        StatCommonParam.addExceptionParam(appInfo);
        StatApi.getInstance().reportEvent("YSDK_Report_Error", false, -1L, -1L, appInfo, null, true);
    }

    public static void reportApiEventWithDeviceInfo(
            String apiName,
            int errorCode,
            String msg,
            Map<String, String> args) {
        // startTime is now, so aTime comes out near 0, and isActionType is true.
        reportApiEventWithDeviceInfo(apiName, errorCode, msg, args, System.currentTimeMillis(),
                true);
    }

    public static void reportApiEventWithDeviceInfo(
            String apiName,
            int errorCode,
            String msg,
            Map<String, String> args,
            long startTime,
            boolean isActionType) {
        // Platform and open id come from the stored login record, and no page info is passed, so
        // reportBeaconData starts from a new map.
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        reportBeaconData(apiName, errorCode, msg, loginRet.platform, loginRet.open_id, null, args,
                startTime, isActionType);
    }

    public static void reportApiEventWithDeviceInfo(String apiName,
            int errorCode,
            String msg,
            int platform,
            String openId,
            Map<String, String> args,
            long startTime,
            boolean isActionType) {
        reportBeaconData(apiName, errorCode, msg, platform, openId, null, args, startTime,
                isActionType);
    }

    /**
     * 定时上报游戏前后台切换状态
     */
    @Deprecated
    public static void reportGameDurationEvent(int what) {
        // On create or restart only the start time is stored and duration stays 0, so nothing is
        // sent. Other codes report whole seconds since that start, e.g. a start at 10,000 ms and a
        // stop at 12,500 ms gives 2; a duration under one second is dropped.
        long curTime = System.currentTimeMillis();

        long duration = 0;

        if (what == GameEventOnCreate || what == GameEventOnRestart) {
            sGameStartTime = curTime;
        } else {
            duration = (curTime - sGameStartTime) / 1000;
        }

        // 时长不足1秒不上报
        if (duration < 1) {
            return;
        }

        Logger.d("YSDK_Game_Duration",
                "Game duration, duration " + String.valueOf(duration));

        Map<String, String> args = new HashMap<String, String>();
        args.put("gameType", String.valueOf(what));
        args.put(LOG_PARAM_GAMETIME, String.valueOf(duration));
        args.put(LOG_PARAM_LOCALTIME, String.valueOf(curTime));

        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        // Sent through the sampling path with default frequency 10 and errorCode 0, so it also
        // depends on the random draw. startTime is now, which makes aTime about 0, and the
        // duration travels only in gameTime.
        randomReportApiEvent(EVENT_USER_GAME_DURATION, 0, "", loginRet.platform, loginRet.open_id,
                args, System.currentTimeMillis(), false, 10);
    }

}
