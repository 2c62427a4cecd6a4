/*
 * Runs login, token upkeep and profile lookup for the WX platform. The UserInnerInterface entry
 * points post Android Messages either to a UI-looper handler, which sends the auth request through
 * the WX open SDK, or to a background-looper handler, which runs local, timer, wakeup and
 * real-name re-check logins and the profile query. Each server call carries a LoginRequest holding
 * a ticket and a WXUserLoginRet. WXLoginResponseHandler passes the reply through anti-addiction
 * and real-name checks, then saves it to the DB, reports stats and notifies the game's
 * UserListener. mLocalLoginRet caches the newest DB row and is re-graded against token expiry on
 * each read, while mLaunchLoginRet holds one wakeup result from handleIntent until
 * launchLoginAsync consumes it.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.realName.RealNameApi;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserAutoLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserFirstLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserInfoResponse;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Module registered as "user_wx". init must run before any entry point, because it creates both
 * handlers and the IWXAPI that login, loginWithLocalRecord, queryUserInfo and the rest
 * dereference.
 */
public class WXUserModule extends com.tencent.ysdk.shell.module.Module implements UserInnerInterface
{

    public static final String LOG_TAG = "YSDK_USER_WX";


    /**
     * Set as the transaction of the outgoing SendAuth request. handleIntent compares the returned
     * "wx_transaction" extra against it to recognise a callback from a login this module started.
     */
    public static final String WX_LOGIN_TRANSACTION = "YSDKAuthLogin";

    // 第一次微信授权登录事件名字
    private static final String STAT_EVENT_NAME_FRIST_LOGIN = "YSDK_User_Login_FirstLogin_WX";
    // 第一次扫一扫登录
    public static final String STAT_EVENT_NAME_FRIST_SCAN_LOGIN = "YSDK_User_Login_FirstScanLogin_WX";
    // 拉起微信登录事件名字
    private static final String STAT_EVENT_NAME_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin_WX";
    // 本地登录事件名字
    private static final String STAT_EVENT_NAME_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_WX";
    // 定时器登录事件名字
    private static final String STAT_EVENT_NAME_TIMER_LOGIN = "YSDK_User_Login_TimerLogin_WX";

    private static final String STAT_EVENT_NAME_QUERY_USER = "YSDK_User_UserInfo_WX";

    /**
     * Value written under "loginPlatform" in every login stat built by fillReportEventParams.
     */
    private static final String STAT_LOGIN_PLATFORM_WX = "wx";

    /**
     * Flag passed to WXUserAutoLoginRequest. Launch token checks and token refreshes send 0
     * (NOT_CHECK_ATK), while local, timer and real-name re-check logins send 1 (CHECK_ATK).
     */
    private static final int LOGIN_FLAG_NOT_CHECK_ATK = 0;
    private static final int LOGIN_FLAG_CHECK_ATK = 1;


    /**
     * Message ids. Only id 1 is handled by HandlerInUI; ids 2 to 5 go to HandlerInBG, which
     * ignores id 1.
     */
    static final int MSG_UI_USER_WX_AUTH_LOGIN = 1;
    static final int MSG_BG_USER_WX_LOCAL_LOGIN = 2;
    static final int MSG_BG_USER_WX_LAUNCH_LOGIN = 3;
    static final int MSG_BG_USER_WX_QUERY_USER = 4;
    static final int MSG_BG_USER_WX_REALNAME_CHECK_LOGIN = 5;
    /**
     * Safety margins in seconds applied by getWXUserLoginRet: a refresh token counts as expired
     * one day (86400 s) before its stored expiry, an access token 30 minutes (1800 s) before.
     */
    private static final int DEFAULT_WX_REFRESH_TOKEN_BUFFER = 1 * 24 * 60 * 60;
    private static final int DEFAULT_WX_ACCESS_TOKEN_BUFFER = 30 * 60;
    /**
     * Nominal token lifetimes in seconds: 7200 for the access token and 2592000 (30 days) for the
     * refresh token.
     */
    protected static final int DEFAULT_WX_ACCESS_TOKEN_EXPIRATION = 2 * 60 * 60;
    protected static final int DEFAULT_WX_REFRESH_TOKEN_EXPIRATION = 30 * 24 * 60 * 60;
    /**
     * 微信第一次登录的Scope要包含更多权限
     */
    private static final String WX_LOGIN_SCOPE =
            "snsapi_userinfo,snsapi_friend,snsapi_message";
    /**
     * Maps a LoginRequest ticket to its stat parameters. Callers fall back to a first-login entry
     * with loginType "0" when a ticket has no entry.
     */
    private static final Map<Integer, LoginEventParams> sLoginEventParamsMap = new HashMap<>();

    static {
        // Auth login is the only ticket reported as a Click event. Local, launcher and timer
        // tickets share loginType "2", "4" and "3" respectively, whether they check, refresh or
        // fail.
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN, new LoginEventParams(STAT_EVENT_NAME_FRIST_LOGIN, "1", StatConstants.EventType.Click));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_SCAN_LOGIN, new LoginEventParams(STAT_EVENT_NAME_FRIST_SCAN_LOGIN, "1", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK, new LoginEventParams(STAT_EVENT_NAME_LOCAL_LOGIN, "2", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH, new LoginEventParams(STAT_EVENT_NAME_LOCAL_LOGIN, "2", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN, new LoginEventParams(STAT_EVENT_NAME_LOCAL_LOGIN, "2", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK, new LoginEventParams(STAT_EVENT_NAME_LAUNCHER_LOGIN, "4", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN, new LoginEventParams(STAT_EVENT_NAME_LAUNCHER_LOGIN, "4", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN, new LoginEventParams(STAT_EVENT_NAME_LAUNCHER_LOGIN, "4", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK, new LoginEventParams(STAT_EVENT_NAME_TIMER_LOGIN, "3", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH, new LoginEventParams(STAT_EVENT_NAME_TIMER_LOGIN, "3", StatConstants.EventType.Default));
        sLoginEventParamsMap.put(LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN, new LoginEventParams(STAT_EVENT_NAME_TIMER_LOGIN, "3", StatConstants.EventType.Default));
    }

    /**
     * Game-side listener that receives login results and, when no per-call listener was given,
     * relation results. Null until setUserListener is called, and in that case results are only
     * logged.
     */
    UserListener mWXUserListener;
    /**
     * Handler bound to the looper returned by getLooper(0). It runs loginAsync, which calls
     * sendReq and may start the QR activity.
     */
    private Handler mUiHandler;
    /**
     * Handler bound to getLooper(1). It runs every network-backed flow, so those flows run one at
     * a time in message order.
     */
    private Handler mBgHandler;
    private IWXAPI mWXAPI = null;

    /**
     * Cached copy of the latest stored login. Filled lazily from the DB, replaced by
     * saveWXUserLoginRetToDB and cleared by logout. getWXUserLoginRet rewrites its ret, flag and
     * msg in place on every read.
     */
    private WXUserLoginRet mLocalLoginRet = null;
    /**
     * Wakeup result stored by the handleIntent branches. launchLoginAsync reads it once and then
     * sets it back to null.
     */
    private WXUserLoginRet mLaunchLoginRet = null;
    /**
     * Chooses the ticket for a wakeup code exchange: true after handleLoginIntent (AUTH_LOGIN
     * ticket, which can open the real-name register page), false after handleOnQrcodeIntent
     * (LAUNCHER_CODE_LOGIN ticket).
     */
    private boolean mLaunchLoginRetIsFromAuthLogin = false;
    /**
     * Seconds since the epoch of the last refresh sent by refreshWXToken. It starts at 0, so the
     * first refresh is never throttled.
     */
    private long mLastRefreshTime = 0;


    public WXUserModule() {
        name = "user_wx";

    }

    @Override
    public void init() {
        Logger.d(LOG_TAG, "WXUserModule init start");

        // IWXAPI is created and registered only when an app id is configured. With no app id,
        // mWXAPI stays null.
        String wxid = YSDKSystem.getInstance().getWXAppId();
        if (!YSDKTextUtils.ckIsEmpty(wxid)) {
            mWXAPI = WXAPIFactory.createWXAPI(YSDKSystem.getInstance().getApplicationContext(), wxid);
            mWXAPI.registerApp(wxid);
        } else {
            Logger.e("appid may be null");
        }

        Logger.d(LOG_TAG, "WeixinSDKVersionName: android 5.1.6");
        Logger.d(LOG_TAG, "WeixinSDKVersionCode: 620824064");
        Logger.d(LOG_TAG, "WeixinClient: " + YSDKSystem.getInstance().getPlatformAppVersion(ePlatform.WX));
        // UI线程和后台线程的Looper
        Looper mUiLooper = YSDKSystem.getInstance().getLooper(0);

        // Handler creation happens before the DB read below, so the message-based entry points are
        // usable once init returns.
        mUiHandler = new HandlerInUI(mUiLooper);
        Looper mBgLooper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(mBgLooper);
        // 启动时候初始化本地Ret;
        mLocalLoginRet = getWXUserLoginRet();
        // Reading here fills mLocalLoginRet from the DB and grades its tokens, so the first
        // getLoginRecord after start does not hit the DB again.
        Logger.d(LOG_TAG, "WXUserModule init start");
    }

    @Override
    protected void selfCheck() {
        WXUserModuleSelfCheck.checkSDKConfig();
    }

    /**
     * Dispatches the background messages. A message with an unexpected obj type in case 5 does
     * nothing, and case 4 falls back to a null listener, so the result goes to mWXUserListener.
     */
    void dealWithHandlerInBGMsg(Message msg){
        switch (msg.what) {
            case MSG_UI_USER_WX_AUTH_LOGIN:
                break;
            case MSG_BG_USER_WX_LOCAL_LOGIN:
                // arg1 comes from loginWithLocalRecord: 1 means timer-driven, which uses the AUTO
                // tickets and login type 2, and 0 means local, which uses the LOCAL tickets and
                // login type 1.
                if (msg.arg1 > 0) {
                    Logger.w(LOG_TAG, "localLoginAsync is auto!!!");
                    autoLoginAsync();
                } else {
                    Logger.w(LOG_TAG, "localLoginAsync is not auto!!!");
                    localLoginAsync();
                }
                break;
            case MSG_BG_USER_WX_LAUNCH_LOGIN:
                launchLoginAsync();
                break;
            case MSG_BG_USER_WX_QUERY_USER:
                if (msg.obj != null && (msg.obj instanceof UserRelationListener)) {
                    queryUserInfoAsync((UserRelationListener) msg.obj);
                } else {
                    Logger.w(LOG_TAG, "queryUserInfoAsync listener is null");
                    queryUserInfoAsync(null);
                }
                break;
            // Posted by WxLoginAntiAddictCallback.onRequestLogin, with arg1 holding the guest
            // switch and obj holding the pending login result.
            case MSG_BG_USER_WX_REALNAME_CHECK_LOGIN:
                Logger.d("YSDK_LOGIN_GUEST", "wx guest login");
                if(msg.obj instanceof WXUserLoginRet) {
                    verifyRealnameLoginAsync((WXUserLoginRet)msg.obj,msg.arg1);
                }
            default:
                break;
        }

    }

    private IWXAPI getIWXAPI() {
        return mWXAPI;
    }

    /**
     * 检测wx环境
     *
     * @return 0 代表正常, 2000 微信未安装
     */
    private int checkWXEnv() {
        // Returns 2000 when the WX app is not installed and 0 otherwise; loginAsync switches on
        // exactly these codes.
        Logger.d(LOG_TAG, "checkWXEnv");
        int ret;
        // 检查手机或者模拟器是否安装了微信
        if (!mWXAPI.isWXAppInstalled()) {
            Logger.d("weixin not install");
            ret = 2000;
            return ret;
        }
        return 0;
    }

    /********************************
     * ----------------------------------------------------------------------
     * 接口实现，该部分方法都完成UserInnerInterface 的接口
     * --------------------------------------------------------------------
     ***********************************/
    @Override
    public void login() {
        // Only posts to the UI handler, so the result always arrives later through mWXUserListener
        // and never as a return value.
        Logger.d("YSDK_DOCTOR", "WX OK-login");
        Message msg = new Message();
        msg.what = MSG_UI_USER_WX_AUTH_LOGIN;
        mUiHandler.sendMessage(msg);

    }

    @Override
    public void loginWithMemory() {
        // Does nothing and notifies no one, so a caller waiting for a login result from this call
        // gets none.
        Logger.d("YSDK_DOCTOR", "WX not support this kind of login");

    }

    @Override
    public void loginWithLocalRecord(boolean isAutoLogin) {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLocalRecord");
        Message msg = new Message();
        msg.what = MSG_BG_USER_WX_LOCAL_LOGIN;
        // Encodes the boolean as arg1 because Message carries ints. dealWithHandlerInBGMsg treats
        // any arg1 > 0 as auto.
        msg.arg1 = isAutoLogin ? 1 : 0;
        mBgHandler.sendMessage(msg);

    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "WX OK-loginWithLaunchRecord");
        Message msg = new Message();
        // The background handler consumes mLaunchLoginRet, so this should follow a handleIntent
        // that stored a wakeup result; otherwise the "token is not good" failure is sent.
        msg.what = MSG_BG_USER_WX_LAUNCH_LOGIN;
        mBgHandler.sendMessage(msg);


    }
    /**
     * Re-checks the stored tokens after the anti-addiction flow asks for a new login.
     * isCheckRealName=true makes WXLoginResponseHandler close the register window after a failed
     * reply, and the LOCAL_TOKEN_CHECK ticket reports it as login type 1. A null tempRet sends
     * nothing.
     */
    private void verifyRealnameLoginAsync(WXUserLoginRet tempRet, int guestSwitch)  {
        if (null != tempRet) {
            Logger.d("YSDK_LOGIN_GUEST", "wx guest login visitorSwitch "
                    + guestSwitch + " , qId " + TextUtils.isEmpty(DeviceUtils.getQImei()));
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.requestStartTime = System.currentTimeMillis();
            loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK;
            loginRequest.tempRet = tempRet;
            loginRequest.isCheckRealName = true;
            WXLoginResponseHandler mWXLoginResponseHandler = new WXLoginResponseHandler(loginRequest);
            WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(loginRequest.ticket, tempRet.open_id,
                    tempRet.access_token, tempRet.refresh_token, tempRet.getRegChannel(),
                    LOGIN_FLAG_CHECK_ATK, mWXLoginResponseHandler);
            // Guest switch comes from onRequestLogin's argument and is forwarded to the server
            // with the check request.
            request.setVisitorSwitch(guestSwitch);
            YSDKServer.getInstance().doRequest(request);
        }
    }
    @Override
    public void logout() {
        Logger.d(LOG_TAG, "logout");
        // The DB rows are cleared before the caches, so a getWXUserLoginRet running right after
        // cannot reload the old login. mLastRefreshTime is not reset.
        int userCount = WXUserTableModel.clearUserLoginRet();
        // 暂存登录态置空
        mLocalLoginRet = null;
        mLaunchLoginRet = null;
        Logger.d("logoutAsync userNum:" + userCount);
    }

    @Override
    public void setUserListener(UserListener listener) {
        Logger.d("YSDK_DOCTOR", "WX OK-setUserListener");
        mWXUserListener = listener;

    }

    /**
     * Returns the raw pending wakeup result without grading or conversion; it is null once
     * launchLoginAsync has run or logout was called.
     */
    @Override
    public UserLoginRet getLaunchRecord() {
        return mLaunchLoginRet;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.d("YSDK_USER_WX", "WX OK-queryUserInfo");

        // A null listener is also posted; the background handler then routes the result to
        // mWXUserListener.
        Message msg = mBgHandler.obtainMessage(MSG_BG_USER_WX_QUERY_USER);
        msg.obj = listener;
        mBgHandler.sendMessage(msg);

    }

    /**
     * Runs synchronously on the caller's thread. When the access token is inside its 30-minute
     * margin, the conversion also starts a LOCAL_TOKEN_REFRESH and reports flag 3102.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        Logger.d(LOG_TAG, "WX OK-getLoginRecord");
        UserLoginRet userLoginRet = wxUserLoginRet2UserLoginRet(getWXUserLoginRet());
        return userLoginRet;
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.d("YSDK_DOCTOR", "WX handleIntent");
        // Extras are copied into a fresh Bundle. If getExtras throws, the exception is printed and
        // handling goes on with whatever was copied, usually nothing, so the wx_callback check
        // below returns null.
        Bundle extras = new Bundle();
        try {

            // Bundle没东西，则有可能是初次登录
            if (intent != null && intent.getExtras() != null) {
                extras.putAll(intent.getExtras());

            } else {
                Logger.w(LOG_TAG, "WX handleIntent Bundle EMPTY");
                Logger.d("YSDK_LOGIN_WX", "wx handleIntent intent or extras null");
                return null;
            }
        } catch (Exception e) {
            // An empty or partly copied Bundle still reaches the key check below and then returns
            // null.
            e.printStackTrace();
        }

        // 微信回调必须包含wx_callback
        if (!extras.containsKey("wx_callback")) {
            // Intents not produced by the WX callback path return null so other platforms can
            // claim them.
            return null;
        }

        /** 获取Extras中的关键参数 */
        String wxCallbackFlag = extras.getString("wx_callback");
        String transaction = extras.getString("wx_transaction");
        int flag = extras.getInt("wx_errCode");
        String flagmsg = extras.getString("wx_errStr");

        Logger.d(LOG_TAG, "handleWXCallback flag: " + flag);
        Logger.d(LOG_TAG, "handleWXCallback wxCallbackFlag: " + wxCallbackFlag);
        Logger.d(LOG_TAG, "handleWXCallback transaction: " + transaction);
        // Order matters: an "onReq" callback is handled first even if the transaction matches, and
        // only non-onReq callbacks carrying this module's transaction count as login results.
        if ("onReq".equals(wxCallbackFlag)) {
            WakeupRet ret = handleOnReqIntent(flag, flagmsg, extras);
            Logger.d("YSDK_LOGIN_WX", "wx handleIntent " + ret.ret);
            return ret;
        } else if (WX_LOGIN_TRANSACTION.equals(transaction)) {
            // 游戏为发起登录的拉起
            return handleLoginIntent(flag, flagmsg, extras);
        }
        return null;
    }

    @Override
    public Object getPlatformObject() {
        return mWXAPI;
    }

    /********************************
     * ----------------------------------------------------------------------
     * Module 内 需要以同步的方式处理的内容
     * --------------------------------------------------------------------
     ***********************************/

    private WXUserLoginRet readLastWXUserLoginRetFormDB() {
        // Returns whatever readLastUserLoginRet yields; getWXUserLoginRet then reads its fields
        // directly.
        Logger.d(LOG_TAG, "read Last WXUserLoginRet Form DB");
        // 读取数据库中最新的一条记录。
        WXUserLoginRet user = WXUserTableModel.readLastUserLoginRet();
        return user;
    }

    /**
     * The cache is updated before the DB write, so later getWXUserLoginRet calls use this object
     * without reading the DB.
     */
    private void saveWXUserLoginRetToDB(WXUserLoginRet userLoinRet) {
        Logger.d(LOG_TAG, "save WXUserLoginRet To DB");
        mLocalLoginRet = userLoinRet;
        WXUserTableModel.saveUserLoginRet(userLoinRet);

    }

    // 直接暴露出WXUserLoginRet
    private WXUserLoginRet getWXUserLoginRet() {
        // Grades the cached login by time. The refresh token is checked first, so an expired
        // refresh token always gives flag 3100 even when the access token has also lapsed.
        // Example: now = 1,000,000 s with refresh_token_expire = 1,050,000 gives 1,050,000 −
        // 86,400 = 963,600 < now, so flag 3100. With a distant refresh expiry but
        // access_token_expire = 1,001,000, the value 1,001,000 − 1,800 = 999,200 < now gives flag
        // 102002.
        Logger.d(LOG_TAG, "getWXUserLoginRet");
        // 从DB到初始化
        if (mLocalLoginRet == null) {
            // Lazy load happens only once; later calls reuse and mutate the same object, so every
            // holder of the returned reference sees the new grade.
            mLocalLoginRet = readLastWXUserLoginRetFormDB();
        }


        // Expiry fields are stored in seconds, so milliseconds are divided down before comparing.
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        // 先判断Refresh_Token过期
        if (currentTimeMillis > (mLocalLoginRet.refresh_token_expire - DEFAULT_WX_REFRESH_TOKEN_BUFFER)) {
            // Both branches report flag 3100 and differ only in the message: an empty refresh
            // token is treated as having no usable login record.
            if (!YSDKTextUtils.ckIsEmpty(mLocalLoginRet.refresh_token)) {
                Logger.d(LOG_TAG, "UserLoginRet flag：102003;wx refresh token expired！");
                mLocalLoginRet.ret = 1;
                mLocalLoginRet.flag = 3100;
                mLocalLoginRet.msg = "wx refresh token expired!";
            }else{
                Logger.d(LOG_TAG, "UserLoginRet flag：3100;get login ret failed, on login recrod in db! ");
                mLocalLoginRet.ret = 1;
                mLocalLoginRet.flag = 3100;
                mLocalLoginRet.msg = "get login ret failed, on login recrod in db!";
            }
        } else if (currentTimeMillis > (mLocalLoginRet.access_token_expire - DEFAULT_WX_ACCESS_TOKEN_BUFFER)) {
            // Flag 102002 tells autoLoginAsync, localLoginAsync and wxUserLoginRet2UserLoginRet to
            // refresh instead of doing a plain token check.
            mLocalLoginRet.ret = 1;
            mLocalLoginRet.flag = 102002;
            mLocalLoginRet.msg = "wx access token expired！";
        }else {
            mLocalLoginRet.ret = 0;
            mLocalLoginRet.flag = 0;
            mLocalLoginRet.msg = "wx login succ！";
        }
        return mLocalLoginRet;
    }


    /**
     * Builds the game-facing result: platform 2 plus two UserToken entries, type 3 for the access
     * token and type 4 for the refresh token, each with its stored expiry. A null input still
     * yields a UserLoginRet with no tokens.
     */
    private UserLoginRet wxUserLoginRet2UserLoginRet(WXUserLoginRet tempRet) {
        Logger.d(LOG_TAG, "WXUserLoginRet2UserLoginRet");

        UserLoginRet userLoginRet = new UserLoginRet(tempRet);
        userLoginRet.platform = 2;

        if (tempRet != null) {
            UserToken accessToken = new UserToken();
            accessToken.type = 3;
            accessToken.value = tempRet.access_token;
            accessToken.expiration = tempRet.access_token_expire;
            userLoginRet.token.add(accessToken);

            UserToken refreshToken = new UserToken();
            refreshToken.type = 4;
            refreshToken.value = tempRet.refresh_token;
            refreshToken.expiration = tempRet.refresh_token_expire;
            userLoginRet.token.add(refreshToken);

            // 如果返回的是wx的token过期，更新flag为ysdk正在刷新的状态值。
            if(102002 == tempRet.flag){
                Logger.d(LOG_TAG, "getWXUserLoginRet, access token expired, ysdk auto refresh");
                //flag重新赋值，表示Code值
                userLoginRet.flag = 3102;
                userLoginRet.msg = tempRet.msg + "ysdk Login_CheckingToken now" ;
                // The refresh uses mLocalLoginRet rather than the argument and goes through
                // refreshWXToken's one-minute throttle. Each call that sees flag 102002 can
                // therefore start at most one refresh per minute, and the game learns the outcome
                // through a later OnLoginNotify.
                refreshWXToken(LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH , mLocalLoginRet);
            }
        }
        return userLoginRet;
    }

    /**
     * False only for the three AUTO tickets 9, 10 and 11. handleSuccResponse uses this to skip
     * anti-addiction rules for timer-driven logins.
     */
    private boolean isNotRefreshToken(LoginRequest request){
        return request.ticket!=LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK && request.ticket!=LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH 
                && request.ticket!=LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN;
    }

    /**
     * Handles a request-type callback. The WakeupRet always reports ret 0 with the raw errCode as
     * flag. The stored launch result carries only the open id and no tokens or code, so a
     * following launchLoginAsync takes its failure branch.
     */
    private WakeupRet handleOnReqIntent(int flag, String flagmsg, Bundle extras) {
        Logger.d(LOG_TAG, "handleOnReqIntent errCode: " + flag);
        WakeupRet ret = new WakeupRet();
        ret.ret = 0;
        ret.platform = 2;
        ret.flag = flag;

        String openId = extras.getString("wx_openId");
        ret.open_id = openId == null ? "" : openId;

        // errCode 0 marks the stored result as success and anything else becomes flag 2004;
        // launchLoginAsync later sets ret to 1 either way.
        WXUserLoginRet loginRet = new WXUserLoginRet();
        loginRet.open_id = openId == null ? "" : openId;
        if (flag == 0) {
            Logger.d(LOG_TAG, "wc onQrcode,code:" + flag);
            loginRet.ret = 0;
            loginRet.flag = 0;
            loginRet.msg = "wc onQrcode,code:" + flagmsg;
        } else {
            loginRet.ret = 1;
            loginRet.flag = 2004;
            loginRet.msg = "wc onQrcode error, errCode: " + flag +";errMsg: " + flagmsg;
            Logger.d(LOG_TAG, loginRet.msg);
        }

        String mediaTagName = extras.getString("wx_mediaTagName");
        if (!YSDKTextUtils.ckIsEmpty(mediaTagName))
        {
            Logger.d(LOG_TAG, "handleWXCallback mediaTagName : " + mediaTagName);
            ret.media_tag_name = mediaTagName;
        }
        else
        {
            Logger.d(LOG_TAG, "handleWXCallback mediaTagName null or empty");
        }

        String messageExt = extras.getString("messageExt");
        if (!YSDKTextUtils.ckIsEmpty(messageExt))
        {
            Logger.d(LOG_TAG, "handleWXCallback messageExt : " + messageExt);
            ret.message_ext = messageExt;
        }

        String country = extras.getString("country");
        if (!YSDKTextUtils.ckIsEmpty(country)){
            Logger.d(LOG_TAG, "handleWXCallback country : " + country);
            ret.country= country;
        }

        String lang = extras.getString("lang");
        if (!YSDKTextUtils.ckIsEmpty(lang))
        {
            Logger.d(LOG_TAG, "handleWXCallback lang : " + lang);
            ret.lang = lang;
        }


        // Every extra, including the fields copied individually above, is also passed to the game
        // through ext_info.
        ret.ext_info = CommonUtils.bundleToVector(extras);


        // Overwrites any earlier pending wakeup; mLaunchLoginRetIsFromAuthLogin is left as it was.
        mLaunchLoginRet = loginRet;
        return ret;
    }

    /**
     * 处理二维码登录启动唤醒
     *
     * @param flag
     * @param flagmsg
     * @param extras
     * @return
     */
    private WakeupRet handleOnQrcodeIntent(int flag, String flagmsg, Bundle extras) {
        // Builds the wakeup result for a QR-code login: WakeupRet flag 103002, and a launch result
        // carrying the code, so launchLoginAsync exchanges it under the LAUNCHER_CODE_LOGIN
        // ticket.
        Logger.d(LOG_TAG, "onQrcode");
        mLaunchLoginRetIsFromAuthLogin = false;
        String openId = extras.getString("wx_openId");
        String wxCode = extras.getString("wx_code");
        WakeupRet ret = new WakeupRet();
        ret.ret = 0;
        ret.platform = 2;
        ret.open_id = openId == null ? "" : openId;
        // Flag 103002 is returned whatever the errCode; success or failure is told only through
        // mLaunchLoginRet when launchLoginAsync reports it.
        ret.flag = 103002;

        WXUserLoginRet loginRet = new WXUserLoginRet();
        loginRet.open_id = openId == null ? "" : openId;
        loginRet.wx_code = wxCode == null ? "" : wxCode;
        loginRet.flag = flag;
        loginRet.ret = flag;
        if (flag == 0) {
            Logger.d(LOG_TAG, "wc onQrcode,code:" + wxCode);
            loginRet.ret = 0;
            loginRet.flag = 0;
            loginRet.msg = "wc onQrcode,code:" + wxCode;
        } else {
            loginRet.ret = 1;
            loginRet.flag = 2004;
            loginRet.msg = "wc onQrcode error,code:" + wxCode + ";errCode: " + flag +";errMsg: " + flagmsg;
            Logger.d(LOG_TAG, loginRet.msg);
        }

        mLaunchLoginRet = loginRet;

        return ret;
    }

    /**
     * 处理登录发起的唤醒
     *
     * @param flag
     * @param flagmsg
     * @param extras
     * @return
     */
    private WakeupRet handleLoginIntent(int flag, String flagmsg, Bundle extras) {

        // Turns the SendAuth response into a pending launch result; the server exchange waits for
        // loginWithLaunchRecord.
        Logger.d(LOG_TAG, "handleLoginIntent errCode: " + flag);

        // Marks this wakeup as the reply to our own auth request, so the code exchange is ticketed
        // AUTH_LOGIN and a failure reports as auth type 0.
        mLaunchLoginRetIsFromAuthLogin = true;
        String openId = extras.getString("wx_openId");
        String wxCode = extras.getString("wx_code");
        WakeupRet ret = new WakeupRet();
        ret.ret = 0;
        ret.platform = 2;
        ret.open_id = openId == null ? "" : openId;
        ret.flag = 103002;

        WXUserLoginRet loginRet = new WXUserLoginRet();
        loginRet.open_id = openId == null ? "" : openId;
        loginRet.wx_code = wxCode == null ? "" : wxCode;

        // errCode mapping: 0 → flag 0 carrying the code, −5 → 2001, −4 → 2003, −2 → 2002, any
        // other value → 2004. A failure keeps wx_code, but launchLoginAsync still exchanges any
        // non-empty code.
        switch (flag)
        {
            case 0 :
                loginRet.ret = 0;
                loginRet.flag = 0;
                loginRet.msg = "wc code:" + wxCode;
                break;
            case -5 :
                loginRet.ret = 1;
                loginRet.flag = 2001;
                loginRet.msg = "login api unsupport:;" + "errCode: " + flag +";errMsg: " + flagmsg;
                break;
            case -4 :
                loginRet.ret = 1;
                loginRet.flag = 2003;
                loginRet.msg = "user deny this login:;" + "errCode: " + flag +";errMsg: " + flagmsg;
                break;
            case -2 :
                loginRet.ret = 1;
                loginRet.flag = 2002;
                loginRet.msg = "user cancle this login:;" + "errCode: " + flag +";errMsg: " + flagmsg;
                break;
            default :
                loginRet.ret = 1;
                loginRet.flag = 2004;
                loginRet.msg = "login failed:;" + "errCode: " + flag +";errMsg: " + flagmsg;
                break;
        }

        mLaunchLoginRet = loginRet;
        return ret;
    }

    /**
     * 处理异步方式登录的完整流程
     */
    private void loginAsync() {
        // Runs on the UI looper. Success is not reported here; it arrives later as a handleIntent
        // wakeup followed by loginWithLaunchRecord.
        Logger.d(LOG_TAG, "loginAsync");

        // The tip is shown before the environment check, so it appears even when the flow falls
        // through to the QR screen.
        UserTips.showWXLoginTips();

        int checkWXRet = checkWXEnv();
        WXUserLoginRet tempRet = new WXUserLoginRet();
        tempRet.platform = 2;
        Logger.d(LOG_TAG, "code :" + checkWXRet);
        switch (checkWXRet) {
            case 0: {
                // Scope asks for the wider first-login permissions; the transaction constant lets
                // handleIntent route the reply to handleLoginIntent.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = WX_LOGIN_SCOPE;
                req.state = "none";
                req.transaction = WX_LOGIN_TRANSACTION;

                // 微信已经安装，检查微信登录环境,SendReq是尝试使用微信登录最关键的一步，
                // 并不一定SendReq调用了，就一定可以拉起微信。在真机上，还需要微信已经登录。
                Logger.d(LOG_TAG, "wexin sendReq");
                // Sends the request through the IWXAPI created in init.
                boolean sendReqRet = getIWXAPI().sendReq(req);
                Logger.d(LOG_TAG, "lauchWXPlatForm wx SendReqRet: " + sendReqRet);
                Logger.d("YSDK_LOGIN_WX", "wx sendReq "+ sendReqRet);
                // Only a false return is reported, as flag 2004 under the AUTH_LOGIN ticket. A
                // true return means the request was handed off and nothing is notified yet.
                if (!sendReqRet) {
                    tempRet.ret = 1;
                    tempRet.flag = 2004;
                    tempRet.msg = "Weixin login fail, sendReq false";
                    notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN);
                    reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN, tempRet, null, System.currentTimeMillis(), true);
                }
            }  
            break;

            // A missing app leads to QR login rather than an error, and no failure is sent to the
            // game here; only a scan-login stat with flag 2000 is reported.
            case 2000: {// 微信未安装
                Logger.d("YSDK_LOGIN_WX", "wx not install");
                Logger.d(LOG_TAG, "WX NotInstall Enter QRCode");
                tempRet.flag = 2000;
                tempRet.msg = "Weixin NOT Installed";
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_SCAN_LOGIN, tempRet, null, System.currentTimeMillis(), true);
                scanLogin();
            }
            break;
            // Notifies flag 2001 with the AUTH_LOGIN ticket, the same way as the sendReq failure
            // above.
            case 2001: {// 微信版本太低
                Logger.d("YSDK_LOGIN_WX", "wx not supportApi");
                tempRet.ret = 1;
                tempRet.flag = 2001;
                tempRet.msg = "Weixin API NOT Support";
                notifyGameLogin(tempRet, LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN);
                reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN, tempRet, null, System.currentTimeMillis(), true);
            }
            break;
            default:
                break;
        }

    }

    /**
     * 拉起二维码登录
     */
    private void scanLogin() {
        Logger.d(LOG_TAG, "lauchQRCodeActivity ");
        Logger.d("YSDK_LOGIN_WX", "wx scanLogin");
        // The QR activity is started on the activity held by YSDKSystem.
        QRActivity.enterActivity(YSDKSystem.getInstance().getActivity());
    }

    /**
     * 处理自动登录
     */
    public void autoLoginAsync() {
        // Timer-driven version of localLoginAsync. It follows the same three-way choice but uses
        // AUTO tickets, which later skip anti-addiction rules and report login type 2.
        Logger.d(LOG_TAG, "autoLoginAsync");

        // 从本地读取WXUserLoginRet,然后发送check_token请求即可。
        WXUserLoginRet tempRet = getWXUserLoginRet();
        // ret 0 means both tokens are outside their safety margins; the server still confirms the
        // access token (flag 1).
        if (tempRet != null && tempRet.ret == 0) {
            Logger.d("YSDK_LOGIN_WX", "local auto login");
            Logger.d(LOG_TAG, "REQUEST_TICKET_AUTO_LOGIN");
            // 说明本地的微信登录态是好的，直接发auto_check_token协议.WX-Module 保存微信登录态
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.requestStartTime = System.currentTimeMillis();
            loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK;
            loginRequest.tempRet = tempRet;
            // 注册登录拿到Token回调
            WXLoginResponseHandler mWXLoginResponseHandler = new WXLoginResponseHandler(loginRequest);

            WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(loginRequest.ticket, tempRet.open_id,
                    tempRet.access_token, tempRet.refresh_token, tempRet.getRegChannel(),
                    LOGIN_FLAG_CHECK_ATK, mWXLoginResponseHandler);
            YSDKServer.getInstance().doRequest(request);
        }else if(tempRet!=null && 102002 == tempRet.flag){
            // Access token near expiry: a refresh is sent if the one-minute throttle allows. A
            // throttled call produces no notification at all.
            refreshWXToken(LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH , tempRet);
        } else {
            //在这里只是返回，如果本地没有，则用户不用管。
            Logger.d("YSDK_LOGIN_WX", "local auto login fail");
            // Reached for an expired refresh token (flag 3100) or a null record. The game gets a
            // fresh failure with no open id.
            WXUserLoginRet failTempRet = new WXUserLoginRet();
            failTempRet.platform = 2;
            failTempRet.ret = 1;
            failTempRet.flag = 3100;
            failTempRet.msg = "wx local token invalid";

            notifyGameLogin(failTempRet, LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN);
            reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN, failTempRet, null, System.currentTimeMillis(), true);
        }
    }

    /**
     * 处理本地登录
     */
    public void localLoginAsync() {
        // Caller-requested login from stored tokens. A usable token sends a LOCAL_TOKEN_CHECK, a
        // near-expired access token sends a LOCAL_TOKEN_REFRESH, and anything else notifies a 3100
        // failure under LOCAL_LOGIN.
        Logger.d(LOG_TAG, "localLoginAsync");

        // 从本地读取WXUserLoginRet,然后发送check_token请求即可。
        WXUserLoginRet tempRet = getWXUserLoginRet();
        if (tempRet != null && tempRet.ret == 0) {
            Logger.d("YSDK_LOGIN_WX", "wx local login async");
            Logger.d(LOG_TAG, "REQUEST_TICKET_CHECK_TOKEN");
            // 说明本地的微信登录态是好的，直接发auto_check_token协议.WX-Module 保存微信登录态
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.requestStartTime = System.currentTimeMillis();
            // LOCAL tickets map to login type 1 in notifyGameLogin and to stat loginType "2".
            loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK;
            loginRequest.tempRet = tempRet;
            // 注册登录拿到Token回调
            WXLoginResponseHandler mWXLoginResponseHandler = new WXLoginResponseHandler(loginRequest);

            WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(loginRequest.ticket, tempRet.open_id,
                    tempRet.access_token, tempRet.refresh_token, tempRet.getRegChannel(),
                    LOGIN_FLAG_CHECK_ATK, mWXLoginResponseHandler);
            YSDKServer.getInstance().doRequest(request);
        }
        //刷新Token，Token过期的时候，再调用local无用。
        //直接传递WXUserLoginRet对象过去就好了。
        else if(tempRet!=null && 102002 == tempRet.flag){
            refreshWXToken(LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH , tempRet);
        }else {
            // A null record also lands here; the local open id is not copied into the failure.
            Logger.d("YSDK_LOGIN_WX", "wx local login async fail");
            WXUserLoginRet failTempRet = new WXUserLoginRet();
            failTempRet.platform = 2;
            failTempRet.ret = 1;
            failTempRet.flag = 3100;
            failTempRet.msg = "wx local token invalid";
            
            notifyGameLogin(failTempRet, LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN);
            reportWXLoginEvent(LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN, failTempRet, null, System.currentTimeMillis(), true);
        }
    }

    /**
     * Consumes the pending wakeup. Stored tokens are checked (flag 0), a stored code is exchanged
     * for tokens, and otherwise a failure is notified. In every branch mLaunchLoginRet is nulled
     * at the end, so a second call without a new wakeup gets the "token is not good" failure.
     */
    private void launchLoginAsync() {
        Logger.d(LOG_TAG, "launchLoginAsync");
        Logger.d("YSDK_LOGIN_WX", "wx launch login");
        WXUserLoginRet tempRet  = mLaunchLoginRet;
        // Both tokens must be non-empty to take the check path; a result with only one token drops
        // to the code check below.
        if (null != tempRet && !YSDKTextUtils.ckIsEmpty(tempRet.access_token)
                && !YSDKTextUtils.ckIsEmpty(tempRet.refresh_token)) {
            Logger.d(LOG_TAG, "REQUEST_TICKET_WAKEUP_TOKEN_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check token");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.tempRet = tempRet;
            loginRequest.requestStartTime = System.currentTimeMillis();
            loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK;
            WXLoginResponseHandler mWXLoginResponseHandler = new WXLoginResponseHandler(loginRequest);
            // Launch checks pass flag 0, unlike local and timer checks.
            WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(loginRequest.ticket, tempRet.open_id,
                    tempRet.access_token, tempRet.refresh_token, tempRet.getRegChannel(),
                    LOGIN_FLAG_NOT_CHECK_ATK, mWXLoginResponseHandler);
            
            YSDKServer.getInstance().doRequest(request);
        } else if (null != tempRet && !YSDKTextUtils.ckIsEmpty(tempRet.wx_code)) {
            Logger.d(LOG_TAG, "REQUEST_TICKET_WAKEUP_CODE_LOGIN");
            Logger.d("YSDK_LOGIN_WX", "wx check first token");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.requestStartTime = System.currentTimeMillis();
            if (mLaunchLoginRetIsFromAuthLogin) {
                loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN;
            } else {
                loginRequest.ticket = LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN;
            }
            loginRequest.tempRet = tempRet;
            WXLoginResponseHandler mWXLoginResponseHandler = new WXLoginResponseHandler(loginRequest);
            // The empty first argument is passed as it stands. The code and ticket come from the
            // stored wakeup.
            WXUserFirstLoginRequest request = new WXUserFirstLoginRequest("", tempRet.wx_code, 
                    loginRequest.ticket, mWXLoginResponseHandler);
            YSDKServer.getInstance().doRequest(request);

        } else if (null != tempRet) {
            // Pending result with neither tokens nor code, for example from handleOnReqIntent or a
            // login intent without wx_code. Its own flag and message are kept and only ret and
            // platform are forced.
            Logger.d(LOG_TAG, "wx login failed");

            mLaunchLoginRet.ret = 1;
            mLaunchLoginRet.platform = 2;

            // The auth flag of the last login wakeup decides between the AUTH_LOGIN ticket (type
            // 0) and LAUNCHER_BAD_LOGIN (also type 0, stat loginType "4").
            int eventId = mLaunchLoginRetIsFromAuthLogin ? LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN : LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN;
            notifyGameLogin(mLaunchLoginRet, eventId);
            reportWXLoginEvent(eventId, mLaunchLoginRet, null, System.currentTimeMillis(), true);
        } else {
            // No wakeup was stored, so a fresh failure with flag left at its default is notified.
            Logger.d(LOG_TAG, "wake up login failed, token is not good!");

            WXUserLoginRet failTempRet = new WXUserLoginRet();
            failTempRet.ret = 1;
            failTempRet.platform = 2;

            failTempRet.msg = "wake up login failed, token is not good!";

            int eventId = mLaunchLoginRetIsFromAuthLogin ? LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN : LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN;
            notifyGameLogin(failTempRet, eventId);
            reportWXLoginEvent(eventId, failTempRet, null, System.currentTimeMillis(), true);
        }
        // Clearing here rather than per branch makes each wakeup single-use even when the request
        // is still in flight, because the request keeps its own reference in LoginRequest.tempRet.
        mLaunchLoginRet = null;
    }

    /**
     * 微信刷新TOKEN
     *
     * @param tempRet
     */
    private void refreshWXToken(int reqeustTicket, WXUserLoginRet tempRet) {
        // Throttle works in whole seconds. Example: last refresh at 1,000,000 and now 1,000,059
        // gives 59 < 60, so the call is dropped with only a log line and the caller gets no
        // callback. At 1,000,060 it is sent.
        Logger.d(LOG_TAG, "refreshWXToken");
        //防止短时间多次刷新token
        if(System.currentTimeMillis()/1000 - mLastRefreshTime < 60){
            Logger.d(LOG_TAG, "a refreshWXToken send less than one minute, this one is abandoned");
        }else{

            // The timestamp is taken before the request goes out, so a refresh that fails still
            // blocks another for a minute.
            mLastRefreshTime = System.currentTimeMillis()/1000;
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.requestStartTime = System.currentTimeMillis();
            loginRequest.ticket = reqeustTicket;
            loginRequest.tempRet = tempRet;
            WXLoginResponseHandler mWXLoginResponseHandler = new WXLoginResponseHandler(loginRequest);
            // The refresh reuses WXUserAutoLoginRequest with the refresh ticket and flag 0; the
            // server reply comes back through the same WXLoginResponseHandler.
            WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(loginRequest.ticket, tempRet.open_id,
                    tempRet.access_token, tempRet.refresh_token, tempRet.getRegChannel(),
                    LOGIN_FLAG_NOT_CHECK_ATK, mWXLoginResponseHandler);
            
            YSDKServer.getInstance().doRequest(request);
        } 
    }

    /**
     * 通知用户登录， 默认情况要区分是快速登录还是普通登录
     */
    public void notifyGameLogin(WXUserLoginRet loginRet, int requestTicket) {

        // A null result is replaced by a 2004 failure so the listener always receives an object.
        if (loginRet == null) {
            // 这里构造一个错误的LoginRet，
            loginRet = new WXUserLoginRet();
            loginRet.ret = 1;
            loginRet.flag = 2004;
            loginRet.msg = "notify game login ret is null";
        }

        // Ticket groups map to setLoginType values: auth/launcher → 0, local → 1, timer → 2.
        // SCAN_LOGIN (12) matches none, so its login type is left unchanged.
        if (isLoginTypeAuth(requestTicket)) {
            loginRet.setLoginType(0);
        }else if (isLoginTypeAuto(requestTicket)) {
            loginRet.setLoginType(1);
        }else if (isLoginTypeTimer(requestTicket)) {
            loginRet.setLoginType(2);
        }
        Logger.d(LOG_TAG, "notifyGameLogin:" + loginRet.toString());
        if (mWXUserListener != null) {
            Logger.d("YSDK_LOGIN_WX", "notify login ret " + loginRet.ret + " , flag " + loginRet.flag);
            // The conversion can itself start a token refresh when the result carries flag 102002.
            UserLoginRet userLoginRet = wxUserLoginRet2UserLoginRet(loginRet);
            mWXUserListener.OnLoginNotify(userLoginRet);
            Logger.d(LOG_TAG, "mWXUserListener.OnLoginNotify");
        } else
            Logger.w(LOG_TAG, "mWXUserListener not set");
    }

    /**
     * ******************************
     * ------------------------------------------------------
     * 微信登录回调
     * ----------------------------------------------------
     * **********************************
     */
    private class WXLoginResponseHandler
            implements HttpResponseHandler<WXUserLoginResponse> {

        /**
         * One handler per request. It keeps the LoginRequest so the ticket, start time and pending
         * result follow the reply.
         */
        public WXLoginResponseHandler(LoginRequest request) {
            this.request = request;
        }

        private LoginRequest request;

        /**
         * Reports the raw reply first, then branches: ret 0 goes to the success path; flag 1200
         * goes to real-name registration; otherwise handleHadRegisterRealNameResponse either
         * defers to the auto-login task (and returns early) or notifies a 100105 failure.
         */
        @Override
        public void onResponse(WXUserLoginResponse response) {
            Logger.d(LOG_TAG, "loginType:" + request.ticket);
            Logger.d(LOG_TAG, response.toString());
            reportWxLoginDetailInfo(response);
            Logger.d("YSDK_LOGIN_WX", "wx check token " + response.ret + " , flag " + response.flag);
            if (response.ret == 0) {
                handleSuccResponse(response);
            } else {
                if (1200 == response.flag){
                    handleNotRegisterRealNameResponse(response);
                }else if(handleHadRegisterRealNameResponse(response)){
                    return;
                }
                // Only real-name re-check logins (verifyRealnameLoginAsync) close the register
                // window, and only after a failed reply that was not deferred.
                if (request.isCheckRealName) {
                    AntiAddictionApi.getInstance().onRegisterWindowClose();
                }
            }
        }
        /**
         * 上报登录详情
         *
         * @param response
         */
        private void reportWxLoginDetailInfo(WXUserLoginResponse response) {
            // Runs before parseWXLoginResponse, so the request fields and expiries describe the
            // tokens that were sent, not the new ones. Any exception is logged and does not stop
            // the login handling.
            try{
                Map<String, String> params = new HashMap();
                params.put("wx_login_request", request.tempRet.toString());
                params.put("wx_login_response_errcode",  String.valueOf(response.flag));
                params.put("loginType",  String.valueOf(request.tempRet.getLoginType()));
                long now = System.currentTimeMillis();
                // token过期时间以秒为单位
                params.put("wx_login_atk_expire_second", String.valueOf(request.tempRet.access_token_expire - now / 1000));
                // Remaining lifetime in seconds, and negative once past. Example:
                // refresh_token_expire = 1,100,000 with now = 1,000,000,000 ms (1,000,000 s) gives
                // "100000".
                params.put("wx_login_rtk_expire_second", String.valueOf(request.tempRet.refresh_token_expire - now / 1000));
                LoginEventParams loginEventParams = null;
                if (sLoginEventParamsMap.containsKey(request.ticket)) {
                    loginEventParams = sLoginEventParamsMap.get(request.ticket);
                }
                if (loginEventParams == null) {
                    loginEventParams = new LoginEventParams(STAT_EVENT_NAME_FRIST_LOGIN, "0", StatConstants.EventType.Default);
                }
                // The stat event type comes from the ticket's map entry, with the first-login
                // Default entry as fallback.
                StatHelper.reportEventData("YSDK_Wx_Login_Response", response.flag, response.msg, 2, response.openid, params, request.requestStartTime, true, loginEventParams.loginEventType, "");
            } catch (Exception e) {
                Logger.e(LOG_TAG, e);
            }
        }

        /**
         * 处理已经实名之后的注册
         *
         * @param response
         */
        private boolean handleHadRegisterRealNameResponse(WXUserLoginResponse response) {
            // 在定时校验或刷新TOKEN失败的时候，让自动登录任务提前执行。
            if ((LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK == request.ticket|| LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH == request.ticket) &&
                    (100000 == response.flag || 100101 == response.flag || 100102 == response.flag || -65 == response.flag) ){
                // Timer check or refresh rejected with one of the four token-error flags: instead
                // of notifying the game, the "YSDKAutoLogin" task is asked to run early, and true
                // tells onResponse to stop.
                BaseTask task = TaskManager.getInstance().getTaskByName("YSDKAutoLogin");
                if (task != null) {
                    task.letTaskRunEarly();
                }
                return true;
            } else {
                // Every other failure is sent to the game as flag 100105, with the server's flag
                // kept in errorCode and its message and open id copied.
                WXUserLoginRet tempRet = new WXUserLoginRet();
                tempRet.ret = 1;
                tempRet.flag = 100105;
                tempRet.errorCode = response.flag;
                tempRet.msg = response.msg;
                tempRet.open_id = response.openid;
                reportWXLoginEvent(request.ticket, tempRet, null, request.requestStartTime, true);
                notifyGameLogin(tempRet, request.ticket);
                return false;
            }
        }

        /**
         * 处理没有注册的情况
         */
        private void handleNotRegisterRealNameResponse(WXUserLoginResponse response) {
            // Fills the pending result from the reply before deciding, so the register page gets
            // the new open id, access token and nickname.
            request.tempRet.parseWXLoginResponse(response);
            if (LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN == request.ticket ||
                    LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN == request.ticket) {
                // Only first logins by code (LAUNCHER_CODE_LOGIN or AUTH_LOGIN) show the register
                // page; the result then arrives through RegisterRealNameListenerHandle.
                RegisterRealNameListenerHandle handle = new RegisterRealNameListenerHandle(this);
                Logger.d(LOG_TAG, "showRegisterPage");
                RealNameApi.getInstance().showRegisterPage(ePlatform.WX, request.tempRet.open_id,
                        request.tempRet.access_token, request.tempRet.nick_name, handle);
            } else {
                // Other tickets save, report and notify the parsed result directly without a
                // register page.
                Logger.d(LOG_TAG, "need register real name but not first login:" + request.ticket);
                saveWXUserLoginRetToDB(request.tempRet);
                reportWXLoginEvent(request.ticket, request.tempRet, null, request.requestStartTime, true);
                notifyGameLogin(request.tempRet, request.ticket);
            }

        }

        /**
         * 处理登录成功的情况
         * @param response
         */
        private void handleSuccResponse(WXUserLoginResponse response) {
            //整合最终的登录状态结果
            request.tempRet.parseWXLoginResponse(response);
            // 定时登录不做防沉迷规则验证
            if(isNotRefreshToken(request) && AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(response.judgeLoginData, response.visitorLoginData,
                            new WxLoginAntiAddictCallback(request), request.isCheckRealName)){
                // When anti-addiction rules take over, the WxLoginAntiAddictCallback decides
                // whether and how the login is saved and notified. For timer tickets the rules are
                // not evaluated, because the && stops after isNotRefreshToken.
                return;
            }

            // Success path with no anti-addiction hold: the order is save (which refreshes the
            // cache), then report, then notify.
            saveWXUserLoginRetToDB(request.tempRet);
            reportWXLoginEvent(request.ticket, request.tempRet, null, request.requestStartTime, true);
            notifyGameLogin(request.tempRet, request.ticket);
        }

    }


    /********************************
     * ----------------------------------------------------------------------
     * 微信用户关系链信息和好友信息查询回调
     * -------------------------------------------------------------------
     ***********************************/
    private class WXUserInfoResponseHandler
            implements HttpResponseHandler<WXUserInfoResponse> {

        /**
         * Carries the RelationRequest so the reply knows which open id and listener to use.
         */
        public WXUserInfoResponseHandler(RelationRequest request) {
            this.request = request;
        }

        private RelationRequest request;

        @Override
        public void onResponse(WXUserInfoResponse response) {
            dealWithWXUserInfoResponse(response, request);
        }

    }

    /**
     * Builds the profile result (info_type 1, platform 2). A successful reply with a profile gives
     * flag 0. A successful reply without one gives 3201. A token-error flag (100000, 100101,
     * 100102, −65) falls back to the profile cached in the DB for that open id. Any other failure
     * gives 100105.
     */
    private void dealWithWXUserInfoResponse(WXUserInfoResponse response, RelationRequest request) {
        Logger.d(LOG_TAG, response.toString());
        UserRelationRet ret = new UserRelationRet();
        ret.info_type = 1;
        ret.platform = 2;
        if (response.ret == 0) {
            if (response.userInfo != null) {
                ret.ret = 0;
                ret.flag = 0;
                ret.msg = "wx query user info succ!";
                ret.persons.add(response.userInfo);
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_SUCC, ret.flag, ret.msg, request.openId
                        , null, System.currentTimeMillis());

            } else {
                ret.ret = 1;
                ret.flag = 3201;
                ret.msg = response.toString();
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_BAD, ret.flag, ret.msg, request.openId
                        , null, System.currentTimeMillis());
            }

        } else if (100000 == response.flag ||
                100101 == response.flag ||
                100102 == response.flag ||
                -65 == response.flag) 
        {
            // The cached profile counts only when it has a non-empty openId; otherwise 100105 is
            // returned with the server reply text.
            UserInnerPersonInfo info = WXUserTableModel.readPersonInfoByOpenId(request.openId);
            if (info != null && !YSDKTextUtils.ckIsEmpty(info.openId)) {
                ret.ret = 0;
                ret.flag = 0;
                ret.msg = "wx query user info succ from local cache!";
                ret.persons.add(info);
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_LOCAL_SUCC, ret.flag, ret.msg,
                        request.openId, null, System.currentTimeMillis());
            } else {
                ret.ret = 1;
                ret.flag = 100105;
                ret.msg = "wx query user info from local cache failed!" + response.toString();
                reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_LOCAL_BAD, ret.flag, ret.msg,
                        request.openId, null, System.currentTimeMillis());
            }

        } else {
            ret.ret = 1;
            ret.flag = 100105;
            ret.msg = response.toString();
            reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_BAD, ret.flag, ret.msg, request.openId
                    , null, System.currentTimeMillis());
        }
        // A per-call listener takes precedence, and then mWXUserListener is not called.
        if (request.listener != null) {
            Logger.d("notify relation to :" + request.listener.toString());
            request.listener.OnRelationNotify(ret);
        } else {
            notifyGameRelation(ret);
        }
    }

    /**
     * 处理异步方式查询关系链
     */
    private void queryUserInfoAsync(UserRelationListener listener) {
        Logger.d(LOG_TAG, "queryUserInfoAsync");

        // Start time and listener are set before the local check so both the network and the
        // failure paths can use them.
        RelationRequest relationRequest = new RelationRequest();
        relationRequest.requestStartTime = System.currentTimeMillis();
        relationRequest.listener = listener;
        // The access token must be outside its 30-minute margin (ret 0); a near-expired token is
        // not refreshed here and the query fails with 3100.
        WXUserLoginRet tempRet = getWXUserLoginRet();
        if (tempRet.ret == 0) {
            relationRequest.openId = tempRet.open_id;
            WXUserInfoResponseHandler handler = new WXUserInfoResponseHandler(relationRequest);
            WXUserInfoRequest request = new WXUserInfoRequest(tempRet.open_id, tempRet.access_token, handler);
            YSDKServer.getInstance().doRequest(request);
        } else {
            Logger.d(LOG_TAG, "get local wechat record failed");
            // Local failure is delivered synchronously on the background thread with the same
            // listener precedence as the network path.
            UserRelationRet relationRet = new UserRelationRet();
            relationRet.ret = 1;
            relationRet.flag = 3100;
            relationRet.msg = "get local wechat record failed";
            relationRet.info_type = 1;
            relationRet.platform = 2;

            if (listener != null) {
                Logger.d("notify relation to :" + listener.toString());
                listener.OnRelationNotify(relationRet);
            } else {
                notifyGameRelation(relationRet);
            }
            reportUserInfoEvent(RelationRequest.REQUEST_TICKET_WX_USER_REMOTE_SUCC, relationRet.flag, relationRet.msg, tempRet.open_id
                    , null, System.currentTimeMillis());
      
        }

    }

    private void notifyGameRelation(UserRelationRet relationRet) {
        // A null input is replaced by a failure with flag −1 before notifying.
        if (relationRet == null) {
            relationRet = new UserRelationRet();
            relationRet.ret = 1;
            relationRet.flag = -1;
            relationRet.msg = "notify game relation ret is null";
        }
        Logger.d(LOG_TAG, "notifyGameRelation:" + relationRet.toString());
        if (mWXUserListener != null && relationRet != null) {
            mWXUserListener.OnRelationNotify(relationRet);
            Logger.d(LOG_TAG, "mWXUserListener.OnRelationNotify");
        } else
            Logger.w(LOG_TAG, "mWXUserListener not set");
    }



    /**
     * 和微信服务器请求通信中的Request数据结构；
     */

    static class RelationRequest {

        /**
         * Ticket values written under "ticket" in profile-query stats to tell remote, cached and
         * failed outcomes apart.
         */
        private final static int REQUEST_TICKET_WX_USER_REMOTE_SUCC = 0;
        private final static int REQUEST_TICKET_WX_USER_LOCAL_SUCC = 1;
        private final static int REQUEST_TICKET_WX_USER_LOCAL_BAD = 2;
        private final static int REQUEST_TICKET_WX_USER_LOGIN_BAD = 3;  // 本地登录失败。回调空。
        private final static int REQUEST_TICKET_WX_USER_REMOTE_BAD = 4;

        /**
         * openId stays empty when the query fails locally, because it is set only on the network
         * path.
         */
        public long requestStartTime = 0;
        public String openId = "";

        public UserRelationListener listener = null;

    }

    /**
     * Per-login context shared by the request, its response handler and any real-name or
     * anti-addiction callbacks. Their changes to tempRet are seen by all of them.
     */
    protected class LoginRequest {
        public long requestStartTime;

        /**
         * Default instance is replaced by every caller; the handlers mutate the object stored here
         * and then save it.
         */
        public WXUserLoginRet tempRet = new WXUserLoginRet();
        public String scope = "";
        public String regChannel = "";
        public String permission = "";
        /**
         * Ticket drives the stat parameters, the login type given to the game, whether
         * anti-addiction rules run and how token-error replies are handled.
         */
        public int ticket = 0;
        /**
         * Set only by verifyRealnameLoginAsync; onResponse uses it to close the register window
         * after a failure.
         */
        public boolean isCheckRealName = false;


        /**
         * Tickets 1, 6, 7, 8 are auth-type (0), 2, 3, 5 are local (1), and 9, 10, 11 are timer (2)
         * in notifyGameLogin.
         */
        protected static final int REQUEST_TICKET_WX_AUTH_LOGIN = 1;//扫码或者引导授权登录
        protected static final int REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK = 2;//通过本地token登录
        protected static final int REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH = 3;//通过本地token刷新,并登录
        protected static final int REQUEST_TICKET_WX_LOCAL_LOGIN = 5;//本地登录
        protected static final int REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN = 6;
        protected static final int REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK = 7;
        protected static final int REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN = 8;// 唤醒参数异常。


        /**
         * These three tickets also skip anti-addiction rules and trigger the early auto-login task
         * on token-error replies.
         */
        protected static final int REQUEST_TICKET_WX_AUTO_TOKEN_CHECK = 9;//自动在线校验
        protected static final int REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH = 10;//自动刷新
        protected static final int REQUEST_TICKET_WX_AUTO_LOGIN = 11;//自动本地登录


        /**
         * Used only for the scan-login stat when the app is missing; it belongs to no login-type
         * group.
         */
        protected static final int REQUEST_TICKET_WX_SCAN_LOGIN = 12;
    }
    /**
     * Receives the register-page result for a first login. It finishes the pending LoginRequest
     * held by the response handler it was created with.
     */
    private class RegisterRealNameListenerHandle implements RealNameInnerListener {
        private WXLoginResponseHandler mWXLoginResponseHandler = null;

        public RegisterRealNameListenerHandle(WXLoginResponseHandler mWXLoginResponseHandler) {
            this.mWXLoginResponseHandler = mWXLoginResponseHandler;
        }

        @Override
        public void OnRegisterRealNameNotify(BaseRet ret) {
            Logger.d(LOG_TAG, "OnRegisterRealNameNotify:" + ret.toString());
            // Success forces ret and flag to 0 on the parsed result, then saves, reports and
            // notifies. The anti-addiction rules are not evaluated on this path.
            if(ret.ret == 0){
                mWXLoginResponseHandler.request.tempRet.ret = 0;
                mWXLoginResponseHandler.request.tempRet.flag = 0;
                mWXLoginResponseHandler.request.tempRet.msg = mWXLoginResponseHandler.request.tempRet.msg + "OnRegisterRealNameNotify";
                saveWXUserLoginRetToDB(mWXLoginResponseHandler.request.tempRet);

                reportWXLoginEvent(mWXLoginResponseHandler.request.ticket, mWXLoginResponseHandler.request.tempRet, null, mWXLoginResponseHandler.request.requestStartTime, true);
                notifyGameLogin(mWXLoginResponseHandler.request.tempRet, mWXLoginResponseHandler.request.ticket);
            }else{
                // Failure uses a new result with flag 3101, keeping only the open id, so no tokens
                // reach the game or the DB.
                WXUserLoginRet realnameTemp = new WXUserLoginRet();
                realnameTemp.ret = 1;
                realnameTemp.flag = 3101;
                realnameTemp.msg = "RegisterRealName failed," + ret.msg;
                realnameTemp.open_id = mWXLoginResponseHandler.request.tempRet.open_id;

                reportWXLoginEvent(mWXLoginResponseHandler.request.ticket, realnameTemp, null, mWXLoginResponseHandler.request.requestStartTime, true);
                notifyGameLogin(realnameTemp, mWXLoginResponseHandler.request.ticket);
                }
        }

    }
    /**
     * Receives the anti-addiction decision for a held login. Each callback finishes the pending
     * LoginRequest in its own way, and only onRequestLogin starts another server round.
     */
    private class WxLoginAntiAddictCallback implements LoginAntiAddictCallBack {
        private LoginRequest request;

        public WxLoginAntiAddictCallback(LoginRequest request) {
            this.request = request;
        }
        @Override
        public void onRegisterRealName() {
            // Real-name registration required: the result gets flag 3103 and is notified without
            // being saved, so the stored login stays as before.
            WXUserLoginRet wxLoginRet = request.tempRet;
            wxLoginRet.ret = 1;
            wxLoginRet.flag = 3103;
            wxLoginRet.msg = "user need register realname";

            notifyGameLogin(wxLoginRet, request.ticket);
            reportWXLoginEvent(request.ticket, wxLoginRet, null, request.requestStartTime, true);
        }
        /**
         * Allowed to proceed: the parsed result is saved and passed on as it is.
         */
        @Override
        public void onExecuteInstruction(AntiAddictRet antiAddictRet) {
            saveWXUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportWXLoginEvent(request.ticket, request.tempRet, null, request.requestStartTime, true);
        }
        @Override
        public void onRequestLogin(int guestSwitch) {
            // Hands the pending result to the background looper, where verifyRealnameLoginAsync
            // re-checks it with the guest switch in arg1.
            Message msg = new Message();
            msg.what = MSG_BG_USER_WX_REALNAME_CHECK_LOGIN;
            msg.arg1 = guestSwitch;
            msg.obj = request.tempRet;
            mBgHandler.sendMessage(msg);
        }
        /**
         * Visitor mode: the result is forced to success and saved like a normal login.
         */
        @Override
        public void onVisitorLogin() {
            request.tempRet.ret = 0;
            request.tempRet.flag = 0;
            request.tempRet.msg = "visitor login";
            saveWXUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportWXLoginEvent(request.ticket, request.tempRet, null, request.requestStartTime, true);
        }
    }
    /**
     * Stat parameters for one ticket group. loginType is the string written under "loginType" and
     * loginEventType is passed to StatHelper.
     */
    static class LoginEventParams {
        private String loginEventName;
        private String loginType;
        private StatConstants.EventType loginEventType;
        public LoginEventParams(String eventName, String loginType, StatConstants.EventType eventType) {
            this.loginEventName = eventName;
            this.loginType = loginType;
            this.loginEventType = eventType;
        }
    }

    /**
     * 上报微信登录结果
     * @param ticket
     * @param wxUserLoginRet
     * @param extraParams
     * @param requestStartTime
     * @param isSync
     */
    protected void reportWXLoginEvent(int ticket, WXUserLoginRet wxUserLoginRet, Map<String, String> extraParams, long requestStartTime, boolean isSync) {

        // Looks up the ticket's parameters with the same fallback as reportWxLoginDetailInfo,
        // fills the standard fields and reports success or failure by flag.
        LoginEventParams loginEventParams = null;
        if (sLoginEventParamsMap.containsKey(ticket)) {
            loginEventParams = sLoginEventParamsMap.get(ticket);
        }
        if (loginEventParams == null) {
            loginEventParams = new LoginEventParams(STAT_EVENT_NAME_FRIST_LOGIN, "0", StatConstants.EventType.Default);
        }
        // A fresh map is made when none is given; callers' maps are filled in place, so keys set
        // by a caller are overwritten by the standard fields.
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        fillReportEventParams(ticket, wxUserLoginRet, loginEventParams.loginType, extraParams);
        reportWxLoginEvent(wxUserLoginRet, requestStartTime, isSync, loginEventParams.loginEventType, extraParams);
    }

    private void reportUserInfoEvent(int ticket, int flag, String msg, String openId, Map<String, String> params, long startTime) {

        if (params == null) {
            params = new HashMap<>();
        }
        // Profile stats carry only the ticket code on top of the device info added by StatHelper.
        params.put("ticket", ticket + "");
        StatHelper.reportApiEventWithDeviceInfo(STAT_EVENT_NAME_QUERY_USER, flag, msg, 2, openId, params, startTime, true);

    }

    /**
     * Auth group: the auth request itself plus every wakeup-driven ticket, including failed
     * wakeups.
     */
    boolean isLoginTypeAuth(int requestTicket){
        return (requestTicket == LoginRequest.REQUEST_TICKET_WX_AUTH_LOGIN
                || requestTicket == LoginRequest.REQUEST_TICKET_WX_LAUNCHER_CODE_LOGIN
                || requestTicket == LoginRequest.REQUEST_TICKET_WX_LAUNCHER_TOKEN_CHECK
                || requestTicket == LoginRequest.REQUEST_TICKET_WX_LAUNCHER_BAD_LOGIN);
    }

    boolean isLoginTypeAuto(int requestTicket){
        return (requestTicket == LoginRequest.REQUEST_TICKET_WX_LOCAL_LOGIN
                || requestTicket == LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_CHECK
                || requestTicket == LoginRequest.REQUEST_TICKET_WX_LOCAL_TOKEN_REFRESH);
    }

    boolean isLoginTypeTimer(int requestTicket){
        return (requestTicket == LoginRequest.REQUEST_TICKET_WX_AUTO_LOGIN
                || requestTicket == LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_CHECK
                || requestTicket == LoginRequest.REQUEST_TICKET_WX_AUTO_TOKEN_REFRESH);
    }


    /**
     * send log to stat server
     *
     * @param wxUserLoginRet
     * @param requestTime
     * @param isSync
     * @param extraParams
     */
    void reportWxLoginEvent(WXUserLoginRet wxUserLoginRet, long requestTime, boolean isSync, StatConstants.EventType eventType, Map<String, String> extraParams) {
        // The event name depends only on flag 0. A result with ret 0 and a non-zero flag counts as
        // failure, and one with flag 0 counts as success.
        if (wxUserLoginRet.flag == 0) {
            StatHelper.reportEventData("YSDK_User_Login_Success", wxUserLoginRet.flag, wxUserLoginRet.msg, 2, wxUserLoginRet.open_id, extraParams, requestTime, isSync, eventType, "");
        } else {
            StatHelper.reportEventData("YSDK_User_Login_Fail", wxUserLoginRet.flag, wxUserLoginRet.msg, 2, wxUserLoginRet.open_id, extraParams, requestTime, isSync, eventType, "");
        }
    }

    /**
     * Fills the standard login stat fields. An exception part-way is only logged, so the map may
     * hold just the keys set before it.
     */
    void fillReportEventParams(int ticket, WXUserLoginRet wxUserLoginRet, String loginType, Map<String, String> extraParams){
        try {
            extraParams.put("ticket", ticket + "");
            extraParams.put("isFirst", String.valueOf(wxUserLoginRet.getUserType()));
            extraParams.put("channel", YSDKSystem.getInstance().getChannelId());
            extraParams.put("regChannel", wxUserLoginRet.getRegChannel());
            extraParams.put("offerid", YSDKSystem.getInstance().getOfferId());
            extraParams.put("loginPlatform", STAT_LOGIN_PLATFORM_WX);
            extraParams.put("loginType", loginType);
            extraParams.put("loginErrorCode", String.valueOf(wxUserLoginRet.flag));
            extraParams.put("loginResponseErrorCode", String.valueOf(wxUserLoginRet.errorCode));

            // Visitor state is read from AntiAddictionApi when the report is built, not from the
            // login result.
            extraParams.put("loginIsVisitor",AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
            Logger.d("loginIsVisitor"+(AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0"));

        } catch (Exception e) {
            Logger.e(LOG_TAG,e);
        }
    }
    
    /**
     * Returning false leaves activity results to other modules, since the WX login results arrive
     * through handleIntent.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    //会在UI线程被调用，由于都是异步过程，所以会立即返回
    private class HandlerInUI extends Handler {
        /**
         * Bound to getLooper(0) in init.
         */
        public HandlerInUI(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the auth login message is handled here; anything else is dropped.
            switch (msg.what) {
                case MSG_UI_USER_WX_AUTH_LOGIN:
                    Logger.d(LOG_TAG, "loginAsync");
                    loginAsync();
                    break;
                default:
                    break;
            }
        }
    }

    //会在后台线程被调用，表示这些函数可能需要比较多时间才能在服务器返回结果
    private class HandlerInBG extends Handler {
        /**
         * Bound to getLooper(1) in init.
         */
        public HandlerInBG(Looper L) {
            super(L);
        }

        /**
         * Delegates to dealWithHandlerInBGMsg, so all background flows run one message at a time
         * on this looper.
         */
        @Override
        public void handleMessage(Message msg) {
            dealWithHandlerInBGMsg(msg);
        }
    }
}
