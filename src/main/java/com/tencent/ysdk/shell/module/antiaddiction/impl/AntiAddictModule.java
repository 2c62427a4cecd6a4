/*
 * Applies server-driven anti-addiction rules to login and play time, and routes every resulting UI
 * action through one main-thread Handler. checkAntiAddictionLoginRules parses the login verdict
 * and hands each instruction to executeLoginInstruction. That method calls the login callback and
 * posts a message that opens a web window or notifies the game's listener. setGameStart,
 * setGameEnd, setGameBackground and resetGameStartFromBackground send timing requests and add or
 * remove the named duration task; JudgeTimingResponseHandler turns the replies into time-limit
 * notifications. init() must run first, because it creates mUiHandler and reads the feature
 * switch.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionInterface;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.JudgeTimingRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.QueryCertificationRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.ReportExecuteRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.ReportExecuteRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.InnerInstruction;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.LoginJudgeModel;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.VisitorLoginModel;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements AntiAddictionInterface. Most of its state is per instance, but the visitor,
 * game-started and logging flags are static and so are shared by every instance.
 */
public class AntiAddictModule extends Module implements AntiAddictionInterface {

    /**
     * These IDs are sent as the "pushId" extra of each web window, and reportWebviewBuildCost
     * copies them into its "id" stat field.
     */
    private static final String REAL_NAME_WINDOW_PUSH_ID = "YSDKRealNameRegister";
    private static final String VISITOR_TIPS_PUSH_ID = "YSDKVisitorWindow";
    private static final String VISITOR_GUIDE_PUSH_ID = "YSDKVisitorGuideWindow";

    /**
     * Message codes handled by the switch in mUiHandler; msg.obj holds an InnerInstruction for
     * codes 1, 4 and 6, an AntiAddictRet for codes 2 and 3, and nothing for code 5.
     */
    private static final int MSG_NOTIFY_REGISTER_REAL_NAME = 1;
    private static final int MSG_NOTIFY_LOGIN_INSTRUCTION = 2;
    private static final int MSG_NOTIFY_TIME_LIMIT_INSTRUCTION = 3;
    private static final int MSG_NOTIFY_VISITOR_LOGIN = 4;
    private static final int MSG_NOTIFY_REAL_NAME_CHECK_FAILED = 5;
    private static final int MSG_NOTIFY_VISITOR_GUIDE = 6;




    /**
     * Stays null until init(), so any path that posts a message before init() will fail.
     */
    private Handler mUiHandler;
    private AntiAddictListener mAntiAddictListener;
    /**
     * Holds the most recent instruction built by executeLoginInstruction; when one login verdict
     * carries several instructions, the last one wins. While it is null, visitorLogin and
     * registerRealName do nothing.
     */
    private InnerInstruction mInnerInstruction;
    private AntiRegisterWindowCloseListener mAntiRegisterWindowCloseListener;
    private static boolean sIsVisitor = false;
    /**
     * setGameStart sets it and setGameEnd clears it; setGameBackground leaves it set, so
     * resetGameStartFromBackground can resume timing later.
     */
    private static boolean sUserSetStartGame;
    private static boolean sLogEnable;
    /**
     * Last duration from a timing reply with ret 0; it stays 0 until such a reply arrives.
     */
    private int mDuration;
    /**
     * Read from config in init(); while false, setGameStart and checkAntiAddictionLoginRules both
     * return false at once.
     */
    private boolean mIsNeedCheckRealName = false;

    public AntiAddictModule() {
        name = "antiAddiction";
    }

    /**
     * Measures only how long IntentRouter.commonJump takes to return, not page load time, then
     * hands the cost to a background reporter. Mode 2 is passed through as given.
     */
    private void loadUrl(String url, HashMap<String, String> bundle, YSDKWebBrowser.OnBrowserStateChangeListener listener) {
        long webBuildstartTimeMillis = System.currentTimeMillis();
        IntentRouter.commonJump(YSDKSystem.getInstance().getPluginContext(),
                url,
                null,
                2,
                bundle,
                listener
        );
        reportWebviewBuildCost(System.currentTimeMillis() - webBuildstartTimeMillis, url, bundle);
    }

    @Override
    public void onRegisterWindowClose() {
      // Posts rather than calling the listener directly, so onWindowClose always runs on the main
      // looper even when executeLoginInstruction runs on another thread.
      Message msg =  Message.obtain();
      msg.what = MSG_NOTIFY_REAL_NAME_CHECK_FAILED;
      mUiHandler.sendMessage(msg);
    }

    @Override
    public boolean isVisitorState() {
        return sIsVisitor;
    }

    @Override
    public void setVisitorState(boolean isVisitorState) {
        sIsVisitor = isVisitorState;
    }

    @Override
    protected void selfCheck() {
        super.selfCheck();
    }

    @Override
    public void init() {
        super.init();

        // 使用 YSDK_ANTIADDICTION_SWITCH KEY 来控制开关
        mIsNeedCheckRealName = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);
        // Bound to the main looper, so web windows and listener callbacks run on the UI thread
        // even when messages come from HTTP response handlers.
        mUiHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    // Opens the real-name window from the instruction URL. Closing it asks the
                    // login callback to log in again, passing the visitorSwitch captured when the
                    // message was handled.
                    case MSG_NOTIFY_REGISTER_REAL_NAME:
                        if (msg.obj instanceof InnerInstruction) {
                            InnerInstruction instruction = (InnerInstruction) msg.obj;
                            AntiAddictRet data = instruction.getInstruction();
                            final LoginAntiAddictCallBack loginAntiAddictCallBack = instruction.getLoginCallback();
                            final int visitorSwitch = instruction.getVisitorLoginModel().visitorSwitch;
                            HashMap<String, String> extra = new HashMap<>();
                            // Layout hints for the web window, passed as string extras under these
                            // keys.
                            extra.put("webview_outer_close", "false");
                            extra.put("webview_portrait_height", "95");
                            extra.put("webview_portrait_width", "95");
                            extra.put("webview_landscape_height", "95");
                            extra.put("webview_landscape_width", "80");
                            extra.put("pushId", REAL_NAME_WINDOW_PUSH_ID);

                            String url = data.url;
                            loadUrl(url, extra, new YSDKWebBrowser.OnBrowserStateChangeListener() {
                                @Override
                                public void onPageStart() {

                                }

                                @Override
                                public void onPageFinish() {

                                }

                                @Override
                                public void onClose() {
                                    if (loginAntiAddictCallBack != null) {
                                        loginAntiAddictCallBack.onRequestLogin(visitorSwitch);
                                    }
                                }
                            });
                            // Reports execution as soon as loadUrl returns, not when the page
                            // finishes or closes.
                            reportExecute(data, System.currentTimeMillis());
                        }
                        break;
                    case MSG_NOTIFY_LOGIN_INSTRUCTION:
                        // Throwable is caught so that an exception from the game's listener is
                        // reported instead of crashing the main thread.
                        try {
                            if (msg.obj instanceof AntiAddictRet && mAntiAddictListener != null) {
                                mAntiAddictListener.onLoginLimitNotify((AntiAddictRet) msg.obj);
                            }
                        } catch (Throwable e) {
                            StatHelper.reportStatError(null, e);
                        }
                        break;
                    case MSG_NOTIFY_TIME_LIMIT_INSTRUCTION:
                        try {
                            if (msg.obj instanceof AntiAddictRet && mAntiAddictListener != null) {
                                mAntiAddictListener.onTimeLimitNotify((AntiAddictRet) msg.obj);
                            }
                        } catch (Throwable e) {
                            StatHelper.reportStatError(null, e);
                        }
                        break;
                    // When the visitor payload carries its own login verdict with instructions,
                    // each instruction goes to onLoginLimitNotify and the tips page is skipped.
                    // Otherwise the tips page opens if its URL is not empty.
                    case MSG_NOTIFY_VISITOR_LOGIN:
                        try {
                            if (msg.obj instanceof InnerInstruction) {
                                InnerInstruction instruction = (InnerInstruction) msg.obj;
                                String url = instruction.getVisitorLoginModel().visitorLoginUrl;
                                LoginJudgeModel loginJudgeModel =  instruction.getVisitorLoginModel().loginJudgeModel;
                                // Same acceptance test as checkAntiAddictionLoginRules: ret is not
                                // -1 and the list has at least one item.
                                if (loginJudgeModel != null && loginJudgeModel.ret != -1 && loginJudgeModel.instructionList != null && loginJudgeModel.instructionList.size() > 0) {
                                    for (SingleInstructionModel item : loginJudgeModel.instructionList) {
                                        AntiAddictRet ret = new AntiAddictRet(item, loginJudgeModel.traceId);
                                        mAntiAddictListener.onLoginLimitNotify(ret);
                                    }
                                    // Leaves handleMessage entirely, which is why no tips window
                                    // opens in this branch.
                                    return;
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    HashMap<String, String> extra = new HashMap<>();
                                    extra.put("webview_outer_close", "false");
                                    extra.put("pushId", VISITOR_TIPS_PUSH_ID);
                                    extra.put("webview_showed_delay", "true");
                                    loadUrl(url, extra, null);
                                }                               
                            }
                        } catch (Throwable e) {
                            StatHelper.reportStatError(null, e);
                        }
                        break;
                    // Posted by onRegisterWindowClose, either directly or from the visitor branch
                    // of executeLoginInstruction when visitor entry is refused.
                    case MSG_NOTIFY_REAL_NAME_CHECK_FAILED:
                        try {
                            if (mAntiRegisterWindowCloseListener != null) {
                                mAntiRegisterWindowCloseListener.onWindowClose();
                            }                       
                        } catch (Throwable e) {
                            StatHelper.reportStatError(null, e);
                        } 
                        break;
                    // Opens the visitor guide page only when msg.obj is an InnerInstruction whose
                    // guide URL is not empty.
                    case MSG_NOTIFY_VISITOR_GUIDE:
                        if (msg.obj instanceof InnerInstruction) {
                            String url = ((InnerInstruction) msg.obj).getVisitorLoginModel().visitorGuideUrl;
                            if (!TextUtils.isEmpty(url)) {
                                HashMap<String, String> extra = new HashMap<>();
                                extra.put("webview_outer_close", "false");
                                extra.put("pushId", VISITOR_GUIDE_PUSH_ID);
                                loadUrl(url, extra, null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Returns true only when the switch is on and the verdict holds usable instructions; each
     * instruction is executed in list order. Example: switch on, ret 0, two instructions → both
     * are executed, mInnerInstruction ends as the second, and the method returns true. With ret -1
     * or an empty list, visitor state is reset to false and it returns false.
     */
    @Override
    public boolean checkAntiAddictionLoginRules(JSONObject loginJudge, JSONObject visitorLogin, LoginAntiAddictCallBack  loginCallback, boolean isVisitorFlow) {
        if (!mIsNeedCheckRealName) {
            setVisitorState(false);
            return false;
        }
        LoginJudgeModel loginJudgeModel = new LoginJudgeModel(loginJudge);
        if (loginJudgeModel.ret != -1 && loginJudgeModel.instructionList != null && loginJudgeModel.instructionList.size() > 0) {
            // The visitor payload is parsed once and shared by all instructions from this verdict.
            VisitorLoginModel visitorLoginModel = new VisitorLoginModel(visitorLogin);
            for (SingleInstructionModel instruction :loginJudgeModel.instructionList) {
                AntiAddictRet ret = new AntiAddictRet(instruction, loginJudgeModel.traceId);
                executeLoginInstruction(ret, visitorLoginModel, loginCallback, isVisitorFlow);
            }
            return true;
        }
        setVisitorState(false);
        return false;
    }

    // 统计 webview 构建耗时
    private void reportWebviewBuildCost(final long costTime, final String url, final HashMap<String, String> extraData) {
        // Runs on a worker thread so stat reporting does not delay the caller of loadUrl.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                Map<String, String> statMap = new HashMap<>();
                statMap.put("url", url);
                statMap.put("duration", String.valueOf(costTime));
                // Every loadUrl call in this class supplies a pushId, but a null or pushId-less
                // map is still accepted and simply omits "id".
                if (extraData != null && extraData.containsKey("pushId")) {
                    statMap.put("id", extraData.get("pushId"));
                }
                StatHelper.reportApiEventWithDeviceInfo("ysdkAntiWebviewBuildCost",
                        0,
                        "webview build cost", statMap, System.currentTimeMillis(), true);
            }
        });
    }

    @Override
    public boolean setGameStart() {
        if (!mIsNeedCheckRealName) {
            printLogInDebug("setGameStart false: 未开启实名认证开关");
            return false;
        }

        UserLoginRet loginRet = getLoginRet();
        if (TextUtils.isEmpty(loginRet.open_id)) {
            printLogInDebug("setGameStart false: 用户未登录，游戏时长统计需要用户登录后使用");
            return false;
        }

        if (!YSDKLifeCycle.isForeground()) {
            printLogInDebug("setGameStart false: 当前应用不在前台，无法设置游戏开始");
            return false;
        }

        // Set before the running check, so a repeated call that returns false still leaves the
        // game marked as started.
        sUserSetStartGame = true;
        if (checkGameTaskIsRunning()) {
            printLogInDebug("setGameStart false: 游戏已调用开始，无需再次调用，如果想结束时长统计，请调用setGameEnd()");
            return false;
        }

        printLogInDebug("setGameStart: success");
        JudgeTimingRequestParam param = new JudgeTimingRequestParam();
        param.factType = 11;
        param.platform = ePlatform.getEnum(loginRet.platform);
        param.openId = loginRet.open_id;
        param.visitorSwitch = sIsVisitor ? 1 : 0;
        // The same handler instance goes to both the request and the GameDurationTask.
        final JudgeTimingResponseHandler handler = new JudgeTimingResponseHandler();
        JudgeTimingRequest request = new JudgeTimingRequest(param, handler);
        getYSDKServer().doRequest(request);

        getTaskManager().addTask(new GameDurationTask(handler, sIsVisitor));
        return true;
    }

    /**
     * Package-private hooks for the login record, server and task manager, which other code in
     * this package can override.
     */
    UserLoginRet getLoginRet() {
        return UserApi.getInstance().getLoginRecord();
    }
    YSDKServer getYSDKServer() {
        return YSDKServer.getInstance();
    }
    TaskManager getTaskManager() {
        return TaskManager.getInstance();
    }
    boolean checkGameTaskIsRunning() {
        // A task counts as running only if the entry named "YSDKGameDuration" is a
        // GameDurationTask; a missing entry gives false.
        boolean isTaskRunning = getTaskManager().getTaskByName("YSDKGameDuration") instanceof GameDurationTask;
        if (isTaskRunning) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setGameEnd() {
        if (!sUserSetStartGame) {
            printLogInDebug("setGameEnd false: 未设置游戏开始，无法设置游戏结束");
            return false;
        }

        UserLoginRet loginRet = getLoginRet();
        if (TextUtils.isEmpty(loginRet.open_id)) {
            printLogInDebug("setGameEnd false: 用户未登录，无法设置游戏结束");
            return false;
        }

        sUserSetStartGame = false;
        if (checkGameTaskIsRunning()) {
            GameDurationTask task = (GameDurationTask) getTaskManager().getTaskByName("YSDKGameDuration");
            // The duration is read before removeTask, because the task can no longer be looked up
            // afterwards; it is then sent with factType 13.
            int duration = task.getDuration();
            getTaskManager().removeTask("YSDKGameDuration");
            JudgeTimingRequestParam param = new JudgeTimingRequestParam();
            param.factType = 13;
            param.platform = ePlatform.getEnum(loginRet.platform);
            param.openId = loginRet.open_id;
            param.duration = duration;
            param.visitorSwitch = sIsVisitor ? 1 : 0;
            JudgeTimingResponseHandler handler = new JudgeTimingResponseHandler();
            JudgeTimingRequest request = new JudgeTimingRequest(param, handler);
            getYSDKServer().doRequest(request);
            printLogInDebug("setGameEnd: success");
            return true;
        }
        printLogInDebug("setGameEnd false: 任务未开始，无需设置游戏结束");
        printLogInDebug("setGameEnd false: 设置游戏结束失败");
        return false;
    }

    @Override
    public void resetGameStartFromBackground() {
        if (!sUserSetStartGame) {
            return;
        }
        printLogInDebug("resetGameStartFromBackground");
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        if (checkGameTaskIsRunning()) {
            return;
        }
        JudgeTimingRequestParam param = new JudgeTimingRequestParam();
        param.factType = 11;
        param.platform = ePlatform.getEnum(loginRet.platform);
        param.openId = loginRet.open_id;
        param.visitorSwitch = sIsVisitor ? 1 : 0;
        final JudgeTimingResponseHandler handler = new JudgeTimingResponseHandler();
        // This request gets no response handler, so a reply to it updates neither mDuration nor
        // posts any notification; only the task receives the handler.
        JudgeTimingRequest request = new JudgeTimingRequest(param, null);
        getYSDKServer().doRequest(request);

        getTaskManager().addTask(new GameDurationTask(handler, sIsVisitor));
    }

    @Override
    public void setGameBackground() {
        if (!sUserSetStartGame) {
            return;
        }
        printLogInDebug("setGameBackground");
        if (checkGameTaskIsRunning()) {
            GameDurationTask task = (GameDurationTask) getTaskManager().getTaskByName("YSDKGameDuration");
            int duration = task.getDuration();
            getTaskManager().removeTask("YSDKGameDuration");
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            JudgeTimingRequestParam param = new JudgeTimingRequestParam();
            param.factType = 13;
            param.platform = ePlatform.getEnum(loginRet.platform);
            param.openId = loginRet.open_id;
            param.duration = duration;
            param.visitorSwitch = sIsVisitor ? 1 : 0;
            JudgeTimingRequest request = new JudgeTimingRequest(param, null);
            getYSDKServer().doRequest(request);
        }
    }

    // 执行防沉迷指令之后需要上报
    @Override
    public void reportExecute(AntiAddictRet ret, long executeTime) {
        if (ret != null) {
            ReportExecuteRequestParam reportParam = new ReportExecuteRequestParam();
            reportParam.instrTraceId = ret.getTraceId();
            reportParam.execTime = (int) (executeTime / 1000);
            reportParam.ruleName = ret.getTraceRuleName();
            UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
            reportParam.openId = userLoginRet.open_id;
            reportParam.platform = ePlatform.getEnum(userLoginRet.platform);
            ReportExecuteRequest request = new ReportExecuteRequest(reportParam);
            YSDKServer ysdkServer = getYSDKServer();
            ysdkServer.doRequest(request);
            Map<String, String> map = new HashMap<>();
            // The stat keys are spelled as they stand and must match whatever consumes this event.
            map.put("antiAddcitRuleFamily", ret.ruleFamily);
            map.put("antiAddcitRuleName", ret.getTraceRuleName());
            map.put("antiAddcitTraceId", ret.getTraceId());
            StatHelper.reportApiEventWithDeviceInfo("YSDK_Anti_Addiction", 0,
                    "execute antiaddic instruction", map,
                    executeTime, true);
        }
    }

    @Override
    public void setLogEnable(boolean isEnable) {
        sLogEnable = isEnable;
    }

    @Override
    public void setAntiAddictionListener(AntiAddictListener listener) {
        mAntiAddictListener = listener;
    }

    @Override
    public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
        mAntiRegisterWindowCloseListener = listener;
    }

    @Override
    public void visitorLogin() {
        if (mInnerInstruction != null) {
            LoginAntiAddictCallBack loginAntiAddictCallBack = mInnerInstruction.getLoginCallback();
            int visitorSwitch = mInnerInstruction.getVisitorLoginModel().visitorSwitch;
            if (loginAntiAddictCallBack != null) {
                loginAntiAddictCallBack.onRequestLogin(visitorSwitch);
            }
        }
    }

    @Override
    public void registerRealName() {
        if (mInnerInstruction != null) {
            Message msg = Message.obtain();
            msg.what = MSG_NOTIFY_REGISTER_REAL_NAME;
            msg.obj = mInnerInstruction;
            mUiHandler.sendMessage(msg);
        }
    }

    /**
     * Stores the instruction as mInnerInstruction before branching, so later visitorLogin or
     * registerRealName calls act on it. In the visitor flow, only the "xg_smrz" family is handled;
     * any other family does nothing there.
     */
    void executeLoginInstruction(AntiAddictRet ret, VisitorLoginModel visitorLoginModel,LoginAntiAddictCallBack loginCallback, boolean isVisitorFlow) {
        InnerInstruction instruction = new InnerInstruction(ret, visitorLoginModel, loginCallback);
        mInnerInstruction = instruction;
        if (isVisitorFlow) {
            // 流程为当用户选择游客登录时:
            //1. 当visitor_switch为false，无论用户什么状态，不进入游客
            //2. 当visitor_switch为true，且用户状态为未登录时，进入游客，否则不进入游客
            if (ret.ruleFamily.equals("xg_smrz")) {
                // Visitor entry needs both visitorSwitch == 1 and visitorLoginState == 0. Visitor
                // state is set before onVisitorLogin so the callback already sees isVisitorState()
                // as true; any other combination posts the register-window-closed message instead.
                if (visitorLoginModel.visitorSwitch == 1 && visitorLoginModel.visitorLoginState ==0) {
                    setVisitorState(true);
                    loginCallback.onVisitorLogin();
                    Message visitorMessage = Message.obtain();
                    visitorMessage.what = MSG_NOTIFY_VISITOR_LOGIN;
                    visitorMessage.obj = instruction;
                    mUiHandler.sendMessage(visitorMessage);

                } else {
                    onRegisterWindowClose();
                }

                
            }
        } else {
            // Outside the visitor flow, "xg_smrz" triggers onRegisterRealName plus the real-name
            // window. "xg_sc" and any unknown family fall through to onExecuteInstruction plus a
            // login-limit notification.
            switch (ret.ruleFamily) {
                case "xg_smrz":
                    loginCallback.onRegisterRealName();
                    printLogInDebug("user need register real name");
                    Message msg = Message.obtain();
                    msg.what = MSG_NOTIFY_REGISTER_REAL_NAME;
                    msg.obj = instruction;
                    mUiHandler.sendMessage(msg);
                    break;
                case "xg_sc":
                default:
                    loginCallback.onExecuteInstruction(ret);
                    printLogInDebug("user has login anti-addict limit");
                    Message msg1 = Message.obtain();
                    msg1.what = MSG_NOTIFY_LOGIN_INSTRUCTION;
                    msg1.obj = ret;
                    mUiHandler.sendMessage(msg1);
                    break;
            }
        } 
    }

    /**
     * Inner class, so it writes the module's mDuration and posts to its mUiHandler. A reply with
     * nonzero ret is ignored and mDuration keeps its old value.
     */
    class JudgeTimingResponseHandler implements HttpResponseHandler<JudgeTimingResponse> {
        @Override
        public void onResponse(JudgeTimingResponse response) {
            if (response.ret == 0) {
                mDuration = response.getDuration();
                if (response.getInstructionList() != null && response.getInstructionList().size() > 0) {
                    // Each instruction becomes its own time-limit message, all sharing the reply's
                    // traceId.
                    for (SingleInstructionModel ins : response.getInstructionList()) {
                        printLogInDebug("user has time anti-addict limit");
                        AntiAddictRet ret = new AntiAddictRet(ins, response.getTraceId());
                        Message msg = Message.obtain();
                        msg.what = MSG_NOTIFY_TIME_LIMIT_INSTRUCTION;
                        msg.obj = ret;
                        mUiHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    @Override
    public void queryCertification(QueryCertificationCallback callback) {
        if (callback == null) {
            return;
        }
        UserLoginRet ret = new UserLoginRet();
        UserApi.getInstance().getLoginRecord(ret);
        QueryCertificationRequest request = new QueryCertificationRequest(ret.getLoginType(), ret.platform, ret.open_id, ret.getAccessToken(), new HttpResponseHandler<QueryCertificationResponse>() {
            @Override
            public void onResponse(QueryCertificationResponse response) {
                callback.onQueryCertification(response.getCertificationRect());
            }
        });
        getYSDKServer().doRequest(request);
    }

    @Override
    public int getGameDuration() {
        return mDuration;
    }

    @Override
    public void printLogInDebug(String msg) {
        if (sLogEnable) {
            Log.d("YSDK_AntiAddiction", msg);
        }
    }
}
