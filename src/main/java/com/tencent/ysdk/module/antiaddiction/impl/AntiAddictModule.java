/*
 * Runs the anti-addiction flow: it turns server login rules and time-limit responses into rule
 * objects and posts them as messages to a main-thread handler. It also tracks play time through a
 * duration counter kept in the shared data cache under "YSDKGameDuration". Login checks route each
 * rule by its rule family and store the latest one as the login session, which later real-name and
 * visitor actions reuse. Start, background, resume and end calls report duration events through
 * the task executor. Start and end attach a listener whose responses queue more rule messages.
 * init must run first, because it creates the handler that every posting method uses.
 */
package com.tencent.ysdk.module.AntiAddiction.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.FrameworkContext;
import com.tencent.ysdk.framework.cache.CacheItem;
import com.tencent.ysdk.framework.cache.SharedDataCache;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.config.Config;
import com.tencent.ysdk.framework.request.ReportCallback;
import com.tencent.ysdk.framework.request.TaskExecutor;
import com.tencent.ysdk.framework.web.browser.WebBrowserFactory;
import com.tencent.ysdk.framework.web.browser.WebBrowserView;
import com.tencent.ysdk.framework.web.browser.WebBrowserView.WebBrowserCallback;
import com.tencent.ysdk.module.AntiAddiction.AntiAddictionInterface;
import com.tencent.ysdk.module.AntiAddiction.impl.entity.AntiAddictRuleItem;
import com.tencent.ysdk.module.AntiAddiction.impl.entity.LoginAntiAddictSession;
import com.tencent.ysdk.module.AntiAddiction.impl.entity.LoginRuleInfo;
import com.tencent.ysdk.module.AntiAddiction.impl.entity.RealNameInfo;
import com.tencent.ysdk.module.AntiAddiction.impl.net.data.ExecuteReportData;
import com.tencent.ysdk.module.AntiAddiction.impl.net.data.GameDurationEvent;
import com.tencent.ysdk.module.AntiAddiction.impl.net.request.ExecuteReportRequest;
import com.tencent.ysdk.module.AntiAddiction.impl.net.request.GameDurationReportRequest;
import com.tencent.ysdk.module.AntiAddiction.impl.net.response.TimeLimitResponse;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.BaseModule;
import com.tencent.ysdk.module.stat.StatReporter;
import com.tencent.ysdk.module.stat.impl.StatHelper;
import com.tencent.ysdk.module.user.UserApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AntiAddictModule extends BaseModule implements AntiAddictionInterface {
    /**
     * Static, so one setting gates the debug logging of every instance and of the inner listener.
     */
    public static boolean sLogEnable = false;
    /**
     * Static flag set by setGameStart in the foreground and cleared by setGameEnd; background and
     * resume calls do nothing while it is false.
     */
    private static boolean gameStarted = false;
    /**
     * Static visitor flag, sent as 1 or 0 in every duration event and passed to each new duration
     * counter.
     */
    private static boolean visitorState = false;
    /**
     * Read from the config switch in init, default false; while false, login checks return false
     * and setGameStart refuses.
     */
    private boolean antiAddictionEnabled = false;
    private Handler handler;
    AntiRegisterWindowCloseListener registerWindowCloseListener;
    AntiAddictListener antiAddictListener;
    /**
     * Replaced by each dispatched login rule, so after a multi-rule check it holds the last rule;
     * registerRealName and visitorLogin use it.
     */
    private LoginAntiAddictSession loginSession;

    public AntiAddictModule() {
        this.name = "antiAddiction";
    }

    /**
     * Sends the view build time in milliseconds with the url, and adds the argument map's pushId
     * as "id" when present.
     */
    private void reportWebViewBuildCost(long time, String url, HashMap<String, String> argMap) {
        Map mapEx = new HashMap();
        mapEx.put("url", url);
        mapEx.put("duration", String.valueOf(time));
        if (argMap != null && argMap.containsKey("pushId")) {
            mapEx.put("id", argMap.get("pushId"));
        }
        StatReporter.report("ysdkAntiWebviewBuildCost", 0, "webview build cost", mapEx, System.currentTimeMillis(), true);
    }

    /**
     * Size is taken first from the url's orientation-specific query parameters when the scheme
     * contains "http". If either dimension is still 0, the argument map's webview_* pair for the
     * current orientation is used, but only when both keys of that pair exist. Example: portrait,
     * "?portrait_width=300" with no height gives 300x0, so a map pair of 400 and 600 replaces
     * both. A non-numeric map value throws to the outer catch, and no view is created.
     */
    private void loadWebView(Context context, String url, HashMap<String, String> argMap, WebBrowserCallback callback) {
        int widthInt = 0;
        int heightInt = 0;
        try {
            String width = "";
            String height = "";

            Uri uri = Uri.parse(url);
            if (uri.getScheme() != null && uri.getScheme().contains("http")) {
                // a bad size in the url leaves the size unset and falls back to the argument map
                try {
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = uri.getQueryParameter("portrait_width");
                        height = uri.getQueryParameter("portrait_height");
                    } else {
                        width = uri.getQueryParameter("landscape_width");
                        height = uri.getQueryParameter("landscape_height");
                    }
                    if (!TextUtils.isEmpty(width)) {
                        widthInt = Integer.parseInt(width);
                    }
                    if (!TextUtils.isEmpty(height)) {
                        heightInt = Integer.parseInt(height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ((widthInt == 0 || heightInt == 0) && argMap != null) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (argMap.containsKey("webview_portrait_width") && argMap.containsKey("webview_portrait_height")) {
                        width = argMap.get("webview_portrait_width");
                        height = argMap.get("webview_portrait_height");
                    }
                } else if (argMap.containsKey("webview_landscape_width") && argMap.containsKey("webview_landscape_height")) {
                    width = argMap.get("webview_landscape_width");
                    height = argMap.get("webview_landscape_height");
                }
                if (!TextUtils.isEmpty(width)) {
                    widthInt = Integer.parseInt(width);
                }
                if (!TextUtils.isEmpty(height)) {
                    heightInt = Integer.parseInt(height);
                }
            }
            // Only WebBrowserFactory.create is timed; url loading and callback setup are outside
            // the measured span.
            long time = System.currentTimeMillis();
            WebBrowserView wv = WebBrowserFactory.create(2, FrameworkContext.getInstance().getContext(), widthInt, heightInt);
            long costTime = System.currentTimeMillis() - time;
            wv.loadUrl(url, null, argMap);
            wv.setCallback(callback);
            reportWebViewBuildCost(costTime, url, argMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The session is replaced before any branch, even on paths that return without posting. A null
     * ruleFamily throws NullPointerException, from both equals and the string switch.
     */
    private void dispatchLoginRule(AntiAddictRet rule, RealNameInfo realInfo, LoginAntiAddictCallBack callBack, boolean autoLogin) {
        this.loginSession = new LoginAntiAddictSession(rule, realInfo, callBack);
        Message m;
        if (autoLogin) {
            // on auto login only the real-name rule is handled: visitor login or close the register window
            if (!rule.ruleFamily.equals("xg_smrz")) {
                return;
            }
            if (realInfo.loginType == 1 && realInfo.status == 0) {
                setVisitorState(true);
                callBack.onVisitorLogin();
                m = Message.obtain();
                m.what = 4;
            } else {
                onRegisterWindowClose();
                return;
            }
        } else {
            switch (rule.ruleFamily) {
                case "xg_smrz":
                    callBack.onRegisterRealName();
                    if (sLogEnable) {
                        Log.d("YSDK_AntiAddiction", "user need register real name");
                    }
                    m = Message.obtain();
                    m.what = 1;
                    break;
                // Unlike the real-name case, this message carries the rule itself rather than the
                // session, so the code-2 consumer receives an AntiAddictRet.
                default:
                    callBack.onExecuteInstruction(rule);
                    if (sLogEnable) {
                        Log.d("YSDK_AntiAddiction", "user has login anti-addict limit");
                    }
                    m = Message.obtain();
                    m.what = 2;
                    m.obj = rule;
                    handler.sendMessage(m);
                    return;
            }
        }
        // Codes 1 and 4 reach here, and both carry the session just created.
        m.obj = this.loginSession;
        handler.sendMessage(m);
    }

    /**
     * Returns true only when the switch is on, ret is not -1 and at least one rule exists; every
     * other path clears visitor state and returns false. Rules are dispatched in list order.
     * Example: rules [xg_smrz, other] on a non-auto login give onRegisterRealName then
     * onExecuteInstruction and messages 1 then 2, and loginSession ends as the second rule.
     */
    public boolean checkAntiAddictionLoginRules(JSONObject errRuleJson, JSONObject realInfoJson, LoginAntiAddictCallBack callBack, boolean autoLogin) {
        if (!this.antiAddictionEnabled) {
            setVisitorState(false);
            return false;
        }
        LoginRuleInfo lr = new LoginRuleInfo(errRuleJson);
        if (lr.ret != -1 && lr.rules != null && lr.rules.size() > 0) {
            RealNameInfo realInfo = new RealNameInfo(realInfoJson);
            Iterator it = lr.rules.iterator();
            while (it.hasNext()) {
                AntiAddictRuleItem item = (AntiAddictRuleItem) it.next();
                AntiAddictRet rule = new AntiAddictRet(item.type, item.ruleFamily, item.title, item.content, item.url, item.layout, lr.traceId, item.ruleName);
                dispatchLoginRule(rule, realInfo, callBack, autoLogin);
            }
            return true;
        }
        setVisitorState(false);
        return false;
    }

    public void init() {
        super.init();
        this.antiAddictionEnabled = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);
        // The main looper makes every posted rule message run on the UI thread, whatever thread
        // the caller used.
        this.handler = new AntiAddictHandler(this, Looper.getMainLooper());
    }

    public boolean isVisitorState() {
        return visitorState;
    }

    /**
     * Posts code 5 with no payload; it needs init to have created the handler.
     */
    public void onRegisterWindowClose() {
        Message m = Message.obtain();
        m.what = 5;
        handler.sendMessage(m);
    }

    /**
     * Re-posts code 1 with the current session; without a prior login dispatch it does nothing.
     */
    public void registerRealName() {
        if (this.loginSession != null) {
            Message m = Message.obtain();
            m.what = 1;
            m.obj = this.loginSession;
            handler.sendMessage(m);
        }
    }

    /**
     * Null data is ignored. The duration is truncated to whole seconds for the server report
     * (61500 ms gives 61). The stat report passes the raw millisecond value where other calls pass
     * a timestamp.
     */
    public void reportExecute(AntiAddictRet data, long durationTime) {
        if (data != null) {
            UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
            ExecuteReportData reportData = new ExecuteReportData();
            reportData.traceId = data.getTraceId();
            reportData.duration = (int) (durationTime / 1000);
            reportData.ruleName = data.getTraceRuleName();
            reportData.openId = userLoginRet.open_id;
            reportData.platform = ePlatform.getEnum(userLoginRet.platform);
            ExecuteReportRequest request = new ExecuteReportRequest(reportData);
            TaskExecutor.getInstance().execute(request);
            HashMap<String, String> statData = new HashMap();
            statData.put("antiAddcitRuleFamily", data.ruleFamily);
            statData.put("antiAddcitRuleName", data.getTraceRuleName());
            statData.put("antiAddcitTraceId", data.getTraceId());
            StatReporter.report("YSDK_Anti_Addiction", 0, "execute antiaddic instruction", (Map) statData, durationTime, true);
        }
    }

    /**
     * Acts only between a successful start and an end. It returns early when a counter already
     * exists, so repeated resumes do not add a second one. Otherwise it sends event 11 and caches
     * a new counter.
     */
    public void resetGameStartFromBackground() {
        if (gameStarted) {
            if (sLogEnable) {
                Log.d("YSDK_AntiAddiction", "resetGameStartFromBackground");
            }
            UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
            CacheItem ci = SharedDataCache.getInstance().get("YSDKGameDuration");
            if (ci instanceof GameDurationCounter) {
                return;
            }
            GameDurationEvent report = new GameDurationEvent();
            report.eventType = 11;
            report.platform = ePlatform.getEnum(userLoginRet.platform);
            report.openId = userLoginRet.open_id;
            report.visitor = visitorState ? 1 : 0;
            TimeLimitListener listener = new TimeLimitListener();
            GameDurationReportRequest reportRequest = new GameDurationReportRequest(report, null);
            TaskExecutor.getInstance().execute(reportRequest);
            SharedDataCache.getInstance().add(new GameDurationCounter(listener, visitorState));
        }
    }

    protected void selfCheck() {
        super.selfCheck();
    }

    public void setAntiAddictionListener(AntiAddictListener listener) {
        this.antiAddictListener = listener;
    }

    /**
     * Removes the counter and reports its duration as event 13, leaving gameStarted true so
     * resetGameStartFromBackground can restart counting. Without a counter it sends nothing.
     */
    public void setGameBackground() {
        if (gameStarted) {
            if (sLogEnable) {
                Log.d("YSDK_AntiAddiction", "setGameBackground");
            }
            CacheItem ci = SharedDataCache.getInstance().get("YSDKGameDuration");
            if (ci instanceof GameDurationCounter) {
                int totalTime = ((GameDurationCounter) ci).getDuration();
                SharedDataCache.getInstance().remove("YSDKGameDuration");
                UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
                GameDurationEvent report = new GameDurationEvent();
                report.eventType = 13;
                report.platform = ePlatform.getEnum(userLoginRet.platform);
                report.openId = userLoginRet.open_id;
                report.duration = totalTime;
                report.visitor = visitorState ? 1 : 0;
                GameDurationReportRequest reportRequest = new GameDurationReportRequest(report, null);
                TaskExecutor.getInstance().execute(reportRequest);
            }
        }
    }

    /**
     * The checks run in order: started, then logged in. gameStarted is cleared before the counter
     * lookup, so a missing counter still ends the game even though false is returned.
     */
    public boolean setGameEnd() {
        if (!gameStarted) {
            if (sLogEnable) {
                Log.d("YSDK_AntiAddiction", "setGameEnd false: 未设置游戏开始，无法设置游戏结束");
            }
            return false;
        }
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        if (TextUtils.isEmpty(userLoginRet.open_id)) {
            if (sLogEnable) {
                Log.d("YSDK_AntiAddiction", "setGameEnd false: 用户未登录，无法设置游戏结束");
            }
            return false;
        }
        gameStarted = false;
        CacheItem ci = SharedDataCache.getInstance().get("YSDKGameDuration");
        if (ci instanceof GameDurationCounter) {
            int totalTime = ((GameDurationCounter) ci).getDuration();
            SharedDataCache.getInstance().remove("YSDKGameDuration");
            GameDurationEvent report = new GameDurationEvent();
            TimeLimitListener listener = new TimeLimitListener();
            report.eventType = 13;
            report.platform = ePlatform.getEnum(userLoginRet.platform);
            report.openId = userLoginRet.open_id;
            report.duration = totalTime;
            report.visitor = visitorState ? 1 : 0;
            // Unlike the background report, this one carries a listener, so the server's reply can
            // still queue time-limit rules.
            GameDurationReportRequest reportRequest = new GameDurationReportRequest(report, listener);
            TaskExecutor.getInstance().execute(reportRequest);
            if (sLogEnable) {
                Log.d("YSDK_AntiAddiction", "setGameEnd: success");
            }
            return true;
        }
        if (sLogEnable) {
            Log.d("YSDK_AntiAddiction", "setGameEnd false: 设置游戏结束失败");
        }
        return false;
    }

    /**
     * Requires the switch, a logged-in open_id and a foreground app, in that order. Typical
     * sequence: start (event 11), background (event 13), resume (event 11), end (event 13).
     */
    public boolean setGameStart() {
        if (!this.antiAddictionEnabled) {
            if (sLogEnable) {
                Log.d("YSDK_AntiAddiction", "setGameStart false: 未开启实名认证开关");
            }
            return false;
        }
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        if (TextUtils.isEmpty(userLoginRet.open_id)) {
            if (sLogEnable) {
                Log.d("YSDK_AntiAddiction", "setGameStart false: 用户未登录，游戏时长统计需要用户登录后使用");
            }
            return false;
        } else if (StatHelper.isAppForeground()) {
            // Set before the duplicate check, so a repeated call returns false but leaves the game
            // marked as started.
            gameStarted = true;
            if (SharedDataCache.getInstance().get("YSDKGameDuration") instanceof GameDurationCounter) {
                if (sLogEnable) {
                    Log.d("YSDK_AntiAddiction", "setGameStart false: 游戏已调用开始，无需再次调用，如果想结束时长统计，请调用setGameEnd()");
                }
                return false;
            }
            if (sLogEnable) {
                Log.d("YSDK_AntiAddiction", "setGameStart: success");
            }
            GameDurationEvent report = new GameDurationEvent();
            TimeLimitListener listener = new TimeLimitListener();
            report.eventType = 11;
            report.platform = ePlatform.getEnum(userLoginRet.platform);
            report.openId = userLoginRet.open_id;
            report.visitor = visitorState ? 1 : 0;
            GameDurationReportRequest reportRequest = new GameDurationReportRequest(report, listener);
            TaskExecutor.getInstance().execute(reportRequest);
            SharedDataCache.getInstance().add(new GameDurationCounter(listener, visitorState));
            return true;
        } else {
            if (sLogEnable) {
                Log.d("YSDK_AntiAddiction", "setGameStart false: 当前应用不在前台，无法设置游戏开始");
            }
            return false;
        }
    }

    public void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
        this.registerWindowCloseListener = listener;
    }

    public void setVisitorState(boolean state) {
        visitorState = state;
    }

    /**
     * Passes the session's loginType as the rule id to onRequestLogin; with no session or no
     * callback nothing happens.
     */
    public void visitorLogin() {
        if (this.loginSession != null) {
            LoginAntiAddictCallBack callBack = this.loginSession.callBack;
            int ruleId = this.loginSession.realNameInfo.loginType;
            if (callBack != null) {
                callBack.onRequestLogin(ruleId);
            }
        }
    }

    /**
     * Receives replies to duration reports made with a listener, and turns any rules in them into
     * handler messages.
     */
    public class TimeLimitListener implements ReportCallback {
        TimeLimitListener() {
        }

        public void onTimeLimitResponse(TimeLimitResponse response) {
            // A nonzero ret or an empty rule list is ignored. Each rule is posted separately as
            // code 3 with the response's trace id.
            if (response.ret == 0 && response.rules != null && response.rules.size() > 0) {
                Iterator it = response.rules.iterator();
                while (it.hasNext()) {
                    AntiAddictRuleItem item = (AntiAddictRuleItem) it.next();
                    if (AntiAddictModule.sLogEnable) {
                        Log.d("YSDK_AntiAddiction", "user has time anti-addict limit");
                    }
                    AntiAddictRet data = new AntiAddictRet(item.type, item.ruleFamily, item.title, item.content, item.url, item.layout, response.traceId, item.ruleName);
                    Message m = Message.obtain();
                    m.what = 3;
                    m.obj = data;
                    AntiAddictModule.this.handler.sendMessage(m);
                }
            }
        }

        @Override
        public void onResponse(Object o) {
            // The cast throws ClassCastException if the request delivers anything but a
            // TimeLimitResponse.
            onTimeLimitResponse((TimeLimitResponse) o);
        }
    }
}
