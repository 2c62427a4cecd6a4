/*
 * Handles QQ sign-in and QQ profile lookup. A QQ token can come from an interactive open SDK
 * login, from the record saved in the local database, or from the extras of a launch intent. Each
 * token becomes a LoginRequest and is checked with a QQUserCheckRequest on the server. On success
 * the response handler runs the anti-addiction and real-name steps, pushes the token into the open
 * SDK client, saves it to the database, tells the game's UserListener and reports a stat event.
 * Public calls post messages to a UI handler and a background handler that init creates, so init
 * must run before any login or query call, or those calls throw NullPointerException. The cached
 * login record, the launch record and one reused login callback are shared across these paths.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.realName.RealNameApi;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQueryUserInfoResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQureyUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the user-module contract for QQ. Public methods either answer at once from cached
 * state or post a message, so the real work runs on the looper threads wired up in init.
 */
public class QQUserModule extends Module implements UserInnerInterface
{

    /**
     * Tag passed to Logger for most of this module's log lines.
     */
    public static final String LOG_TAG = "YSDK_USER_QQ";
    //Handler message
    protected final static int MSG_QQ_AUTH_LOGIN = 1;
    /**
     * Only MSG_QQ_AUTH_LOGIN is sent to the UI handler. The local, launch, query and real-name
     * messages go to the background handler and are dispatched by dealWithBGMessage.
     */
    protected final static int MSG_QQ_LOCAL_LOGIN = 2;
    protected final static int MSG_QQ_LAUNCH_LOGIN = 3;
    protected final static int MSG_QQ_QUERY_USER = 4;
    protected static final int MSG_QQ_REALNAME_LOGIN = 5;

    private static final String EVENT_QQ_FIRST_LOGIN = "YSDK_User_Login_FirstLogin_QQ";
    private static final String EVENT_QQ_Timer_LOGIN = "YSDK_User_Login_TimerLogin_QQ";
    private static final String EVENT_QQ_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_QQ";
    private static final String EVENT_QQ_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin_QQ";
    private static final String STAT_EVENT_NAME_QUERY_USER = "YSDK_User_UserInfo_QQ";

    //token 过期缓冲时间，可以根据情况修改
    private final static int DEFAULT_QQ_ACCESSTOKEN_BUFFER = 1440 * 60;
    //默认90天过期
    private static final int DEFAULT_QQ_ACCESSTOKEN_EXPIRATION = 90 * 24 * 60 * 60;
    //默认6天过期
    private static final int DEFAULT_QQ_PATYOKEN_EXPIRATION = 6 * 24 * 60 * 60;
    //token 过期缓冲时间，可以根据情况修改
    private static final int DEFAULT_QQ_PAYTOKEN_BUFFER = 720 * 60;

    /**
     * Value of the loginPlatform field in every login stat event.
     */
    private static final String STAT_LOGIN_PLATFORM_QQ = "qq";
    /**
     * Open SDK client. It stays null when no QQ app id is configured, so the code here checks it
     * before use, and authLoginAsync then reports flag 1005 instead of starting a login.
     */
    private Tencent mTencent;
    private Context mContext;
    private Handler mUiHandler;
    private Handler mBgHandler;
    private UserListener mUserListener;
    /**
     * In-memory copy of the last saved login record. getQQUserLoginRet loads it lazily from the
     * database and rewrites its ret and flag in place on each call. saveQQUserLoginRetToDB and
     * logout keep it in step with the database.
     */
    private QQUserLoginRet mLocalLoginRet;
    /**
     * Login record built by handleQQIntent from a launch intent and read later by
     * launchLoginAsync. It has ret 0 only when the intent carried both an access token and a pay
     * token.
     */
    private QQUserLoginRet mLaunchLoginRet;
    /**
     * A single callback is shared by all interactive logins. authLoginAsync and onActivityResult
     * each replace its LoginRequest, so it tracks only the most recent login attempt.
     */
    private QQLoginCallback mLoginCallback;

    public QQUserModule()
    {
        mTencent = null;
        mContext = null;
        mUiHandler = null;
        mBgHandler = null;
        mUserListener = null;
        mLocalLoginRet = null;
        mLaunchLoginRet = null;
        // The callback is created without a request. setLoginRequest must run before the open SDK
        // calls it, or its ticket lookups would dereference a null mRequest.
        mLoginCallback = new QQLoginCallback();
        name = "user_qq";
        Logger.d("YSDK_DOCTOR", "new QQUserModule");
    }

    @Override
    public void init()
    {
        Logger.d(LOG_TAG, "QQUserModule init start");
        // Reads the application context and QQ app id from the system singleton. An empty app id
        // leaves mTencent null, and later logins then fail with flag 1005.
        mContext = YSDKSystem.getInstance().getApplicationContext();
        String appId = YSDKSystem.getInstance().getQQAppId();
        if (!YSDKTextUtils.ckIsEmpty(appId))
        {
            UserTips.showQQInitTips();
            mTencent = Tencent.createInstance(appId, mContext);
        }
        else
        {
            Logger.e("appid or appkey may be null");
        }
        Logger.d(LOG_TAG, "OpenSDK: 3.5.2.lite");
        Logger.d(LOG_TAG, "QQClient: " + YSDKSystem.getInstance().getPlatformAppVersion(ePlatform.QQ));

        // Looper 0 backs the UI handler, which only starts interactive login. Looper 1 backs the
        // background handler, which does token checks, launch login, real-name retries and profile
        // queries.
        Looper looperInUI = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(looperInUI);
        Looper looperInBG = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(looperInBG);

        // Restores the saved login record at start-up and hands its open id and access token to
        // the open SDK. This lets open SDK calls work before the game logs in again.
        mLocalLoginRet = getQQUserLoginRet();
        if (mLocalLoginRet != null)
        {
            setLoginInfoToOpenSDK(
                    mLocalLoginRet.open_id,
                    mLocalLoginRet.access_token,
                    mLocalLoginRet.access_token_expire);
        }

        Logger.d(LOG_TAG, "QQUserModule init end");
    }

    /**
     * 自检工作
     */
    @Override
    protected void selfCheck()
    {
        QQUserModuleSelfCheck.checkSDKConfig();
    }

    private void dealWithBGMessage(Message msg)
    {
        switch (msg.what)
        {
            // Interactive login is routed to the UI handler instead of here, so this case does
            // nothing.
            case MSG_QQ_AUTH_LOGIN:
                break;
            case MSG_QQ_LOCAL_LOGIN:
                // msg.obj holds the isAuto flag from loginWithLocalRecord. Anything other than a
                // Boolean true takes the manual path, which uses the check-token ticket instead of
                // the auto-login ticket.
                if (msg.obj instanceof Boolean && (boolean) msg.obj)
                {
                    Logger.w(LOG_TAG, "localLoginAsync is auto!!!");
                    autoLoginAsync();
                }
                else
                {
                    Logger.w(LOG_TAG, "localLoginAsync is not auto!!!");
                    localLoginAsync();
                }
                break;
            case MSG_QQ_LAUNCH_LOGIN:
                launchLoginAsync();
                break;
            case MSG_QQ_QUERY_USER:
                // A null or non-listener obj still runs the query, and the result then goes to the
                // game's UserListener.
                if (msg.obj instanceof UserRelationListener)
                {
                    UserRelationListener listener = (UserRelationListener) msg.obj;
                    queryUserInfoAsync(listener);
                }
                else
                {
                    Logger.w(LOG_TAG, "queryUserInfoAsync listener is null");
                    queryUserInfoAsync(null);
                }
                break;
            case MSG_QQ_REALNAME_LOGIN:
                // Posted by QQLoginAntiAddictCallback.onRequestLogin, with arg1 carrying the
                // visitor switch. An obj that is not a QQUserLoginRet is dropped with no
                // notification.
                if (msg.obj instanceof QQUserLoginRet)
                {
                    QQUserLoginRet tempRet = (QQUserLoginRet) msg.obj;
                    //验证实名以及防沉迷
                    verifyRealnameLoginAsync(tempRet, msg.arg1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void login()
    {
        Logger.d("YSDK_DOCTOR", "QQ OK-login");
        // Hands interactive login to the UI handler, which calls authLoginAsync. The result then
        // comes back through mLoginCallback, either directly or through onActivityResult.
        Message msg = new Message();
        msg.what = MSG_QQ_AUTH_LOGIN;
        mUiHandler.sendMessage(msg);
    }

    @Override
    public void loginWithMemory()
    {
        // QQ has no in-memory login, so this call only logs and never calls OnLoginNotify.
        Logger.d("YSDK_DOCTOR", "QQ not support this kind of login");
    }

    @Override
    public void loginWithLocalRecord(boolean isAuto)
    {
        Logger.d("YSDK_DOCTOR", "QQ OK-loginWithLocalRecord");
        // isAuto is boxed into msg.obj and read back in dealWithBGMessage to choose autoLoginAsync
        // or localLoginAsync.
        Message msg = new Message();
        msg.what = MSG_QQ_LOCAL_LOGIN;
        msg.obj = isAuto;
        mBgHandler.sendMessage(msg);
    }

    /**
     * 平台唤起拿到的OpenId进行的登录
     */
    @Override
    public void loginWithLaunchRecord()
    {
        Logger.d("YSDK_DOCTOR", "QQ OK-loginWithLaunchRecord");
        // Uses the record saved earlier by handleIntent. If no valid launch token arrived,
        // launchLoginAsync reports flag 3100.
        Message msg = new Message();
        msg.what = MSG_QQ_LAUNCH_LOGIN;
        mBgHandler.sendMessage(msg);
    }

    @Override
    public void logout()
    {
        Logger.d("YSDK_DOCTOR", "QQ OK-logout");
        // Clears both in-memory records before the database row. Otherwise a later
        // getQQUserLoginRet could return the stale cached object without reading the database.
        mLocalLoginRet = null;
        mLaunchLoginRet = null;
        // 清除本地缓存
        QQUserTableModel.clearUserLoginRet();
        // The open SDK session is only ended when the client exists and reports a valid session.
        if (mTencent != null && mTencent.isSessionValid())
        {
            mTencent.logout(mContext);
        }
    }

    @Override
    public void setUserListener(UserListener listener)
    {
        Logger.d("YSDK_DOCTOR", "QQ OK-setUserListener");
        mUserListener = listener;
    }

    @Override
    public UserLoginRet getLaunchRecord()
    {
        // Returns the launch record even when it holds no tokens (ret not 0). Returns null before
        // any launch intent has been handled.
        if (mLaunchLoginRet != null)
        {
            return mLaunchLoginRet;
        }
        return null;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener)
    {
        Logger.d(LOG_TAG, "QQ OK-queryUserInfo");
        // obtainMessage binds the message to the background handler. A null listener is allowed,
        // and results then go to the game's UserListener.
        Message msg = mBgHandler.obtainMessage(MSG_QQ_QUERY_USER);
        msg.obj = listener;
        mBgHandler.sendMessage(msg);
    }

    @Override
    public UserLoginRet getLoginRecord()
    {
        Logger.d(LOG_TAG, "QQ OK-getLoginRecord");
        //从QQ本地获取token数据
        QQUserLoginRet info = getQQUserLoginRet();
        return qqUserLoginRet2UserLoginRet(info);
    }

    /**
     * 平台唤起处理
     */
    @Override
    public WakeupRet handleIntent(Intent intent)
    {
        Logger.d("YSDK_DOCTOR", "QQ handleIntent");
        // A null intent, or one without extras, is not treated as a platform launch and returns
        // null.
        if (intent == null)
        {
            return null;
        }
        // An intent with no extras is not a platform launch.
        Bundle bundle = intent.getExtras();
        if (bundle == null)
        {
            return null;
        }
        // platformId takes precedence. Only when it is empty is the older "platform" key checked
        // against "qq_m". Calling equals on the literal keeps a null value from throwing.
        String platformId = bundle.getString("platformId");

        // An intent is also accepted as a QQ launch when it carries a non-empty current_uin,
        // whatever its platform keys say.
        if ("qq_m".equals(YSDKTextUtils.ckIsEmpty(platformId) ? bundle
                .getString("platform") : platformId))
        {
            return handleQQIntent(intent);
        }
        else if (!YSDKTextUtils.ckIsEmpty(bundle.getString("current_uin")))
        {
            return handleQQIntent(intent);
        }
        return null;
    }

    @Override
    public Object getPlatformObject()
    {
        // May return null when init found no app id.
        return mTencent;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.d(LOG_TAG, "onActivityResult requestCode:" + requestCode);
        Logger.d(LOG_TAG, "onActivityResult resultCode:" + resultCode);
        // Only these two request codes belong to the open SDK login flow. Any other result is left
        // for other modules, which is why false is returned.
        if (requestCode == 11101
                || requestCode == 10102)
        {
            // Starts a fresh USER_LOGIN request with a new start time, replacing the one set in
            // authLoginAsync. The login duration reported later is therefore measured from the
            // activity result.
            LoginRequest request = new LoginRequest();
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN;
            mLoginCallback.setLoginRequest(request);
            //回调结果
            Tencent.onActivityResultData(requestCode, resultCode, data, mLoginCallback);
            return true;
        }
        return false;
    }

    /**
     * 读取上次保存的数据
     */
    private QQUserLoginRet readLastQQUserLoginRetFormDB()
    {
        Logger.d(LOG_TAG, "read Last QQUserLoginRet Form DB");
        return QQUserTableModel.readLastUserLoginRet();
    }

    /**
     * 保存数据到本地
     */

    private void saveQQUserLoginRetToDB(QQUserLoginRet info)
    {
        Logger.d(LOG_TAG, "save QQUserLoginRet To DB");
        // Updates the memory copy first, so getQQUserLoginRet returns this record without reading
        // the database again.
        mLocalLoginRet = info;
        QQUserTableModel.saveUserLoginRet(info);
    }

    /**
     * 检查QQ本地数据是否过期，并据此设置ret与flag
     */
    private QQUserLoginRet getQQUserLoginRet()
    {
        Logger.d(LOG_TAG, "getQQUserLoginRet");
        // Loads from the database only when nothing is cached. After logout the next call
        // re-reads, and usually finds nothing.
        if (mLocalLoginRet == null)
        {
            mLocalLoginRet = readLastQQUserLoginRetFormDB();
        }
        if (mLocalLoginRet == null)
        {
            return null;
        }
        // Expiry fields are in epoch seconds. A token is treated as expired one buffer period
        // early: one day (86,400 s) for the access token and twelve hours (43,200 s) for the pay
        // token. Example: access_token_expire 1,000,000 at now 920,000 gives 920,000 > 913,600, so
        // ret is 1 and flag is 101001.
        long nCurrentTime = System.currentTimeMillis() / 1000;
        if (nCurrentTime > (mLocalLoginRet.access_token_expire - DEFAULT_QQ_ACCESSTOKEN_BUFFER))//验证access_token是不是过期了
        {
            // The access token is checked first. When both tokens are stale, the flag names the
            // access token.
            mLocalLoginRet.ret = 1;
            mLocalLoginRet.flag = 101001;
        }
        else if (nCurrentTime > (mLocalLoginRet.pay_token_expire - DEFAULT_QQ_PAYTOKEN_BUFFER))//验证pay_token是不是过期了
        {
            mLocalLoginRet.ret = 1;
            mLocalLoginRet.flag = 101002;
        }
        else
        {
            // Both tokens are outside their buffers, so the record counts as usable. The local,
            // auto and query paths proceed only when ret is 0.
            mLocalLoginRet.ret = 0;
            mLocalLoginRet.flag = 0;
        }
        Logger.d(LOG_TAG, "getQQUserLoginRet：" + mLocalLoginRet.flag);
        return mLocalLoginRet;
    }

    private UserLoginRet qqUserLoginRet2UserLoginRet(QQUserLoginRet info)
    {
        Logger.d(LOG_TAG, "QQUserLoginRet2UserLoginRet");
        UserLoginRet ret = new UserLoginRet(info);
        // Platform 1 is QQ here. It is set even when info is null, so a missing record still
        // yields a QQ result without tokens.
        ret.platform = 1;
        if (info != null)
        {
            // Token type 1 carries the access token and type 2 the pay token, each with its expiry
            // in epoch seconds.
            UserToken access = new UserToken();
            access.type = 1;
            access.value = info.access_token;
            access.expiration = info.access_token_expire;
            ret.token.add(access);

            UserToken pay = new UserToken();
            pay.type = 2;
            pay.value = info.pay_token;
            pay.expiration = info.pay_token_expire;
            ret.token.add(pay);
        }
        return ret;
    }

    private void authLoginAsync()
    {
        // The tip is shown before the client and activity are checked, so it appears even when the
        // login then fails with 1005.
        UserTips.showQQLoginTips();

        Activity currentActivity = YSDKSystem.getInstance().getActivity();

        // The open SDK login needs both a client and a foreground activity. If either is missing,
        // the game gets flag 1005 instead.
        if (mTencent != null && currentActivity != null)
        {
            //先清空登录信息
            setLoginInfoToOpenSDK("", "", 0);
            Logger.w(LOG_TAG, currentActivity.toString());
            LoginRequest request = new LoginRequest();
            request.requestStartTime = System.currentTimeMillis();
            request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN;
            mLoginCallback.setLoginRequest(request);
            // Starts the open SDK login UI with scope "all". Results arrive on mLoginCallback.
            mTencent.login(currentActivity, "all", mLoginCallback);
        }
        else
        {
            QQUserLoginRet info = new QQUserLoginRet();
            info.platform = 1;
            info.ret = 1;
            info.flag = 1005;
            info.msg = "qq sdk init failed";
            // The literal 0 equals REQUEST_TICKET_QQ_USER_LOGIN, so this failure is tagged and
            // reported as a click login.
            notifyGameLogin(info, 0);
            reportQQLoginEvent(0, info, null, System.currentTimeMillis());
        }
    }

    /**
     * 自动登录
     */
    private void autoLoginAsync()
    {
        Logger.d("autoLoginAsync");
        //从QQ本地获取token数据
        QQUserLoginRet info = getQQUserLoginRet();
        if (info == null || 0 != info.ret)
        {
            QQUserLoginRet errInfo = new QQUserLoginRet();
            errInfo.platform = 1;
            errInfo.ret = 1;
            errInfo.flag = 3100;
            errInfo.msg = "qq local token invalid";
            // Ticket AUTO_LOGIN maps to login type 2 in notifyGameLogin and loginType "3" in the
            // stat event.
            notifyGameLogin(errInfo, LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN);
            reportQQLoginEvent(2, errInfo, null, System.currentTimeMillis());
            return;
        }

        // The request keeps the record as tempRet. The response handler fills it from the server
        // reply and saves it on success.
        LoginRequest request = new LoginRequest();
        request.tempRet = info;
        request.requestStartTime = System.currentTimeMillis();
        request.ticket = LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN;
        QQUserCheckResponesHandler qqLoginRequestResponesHandler = new QQUserCheckResponesHandler(request);
        QQUserCheckRequest qqLoginRequest = new QQUserCheckRequest(request.ticket, info, qqLoginRequestResponesHandler);
        YSDKServer.getInstance().doRequest(qqLoginRequest);
    }

    /**
     * 本地登录,属于手动登录
     */
    private void localLoginAsync()
    {
        Logger.d("localLoginAsync");
        //从QQ本地获取token数据
        QQUserLoginRet info = getQQUserLoginRet();
        if (info == null || 0 != info.ret)
        {
            QQUserLoginRet errInfo = new QQUserLoginRet();
            errInfo.platform = 1;
            errInfo.ret = 1;
            errInfo.flag = 3100;
            errInfo.msg = "qq local token invalid";
            notifyGameLogin(errInfo, LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN);
            reportQQLoginEvent(1, errInfo, null, System.currentTimeMillis());
            return;
        }

        // CHECK_TOKEN maps to login type 1 and stat loginType "2".
        LoginRequest request = new LoginRequest();
        request.tempRet = info;
        request.requestStartTime = System.currentTimeMillis();
        request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN;
        QQUserCheckResponesHandler qqLoginRequestResponesHandler = new QQUserCheckResponesHandler(request);
        QQUserCheckRequest qqLoginRequest = new QQUserCheckRequest(request.ticket, info, qqLoginRequestResponesHandler);
        YSDKServer.getInstance().doRequest(qqLoginRequest);
    }

    /**
     * 实名验证并登陆
     *
     * @param visitorSwitch 游客开关
     */
    private void verifyRealnameLoginAsync(QQUserLoginRet tempRet, int visitorSwitch)
    {
        // A null record means nothing was posted to re-verify, so the call returns without
        // notifying anyone.
        if (tempRet == null)
        {
            return;
        }
        LoginRequest request = new LoginRequest();
        request.tempRet = tempRet;
        request.requestStartTime = System.currentTimeMillis();
        request.ticket = LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN;
        // isCheckRealName makes the anti-addiction check run real-name verification. On server
        // failure it also makes the response handler call onRegisterWindowClose.
        request.isCheckRealName = true;//需要进行实名验证标识
        QQUserCheckResponesHandler qqLoginRequestResponesHandler = new QQUserCheckResponesHandler(request);
        QQUserCheckRequest qqLoginRequest = new QQUserCheckRequest(request.ticket, tempRet, qqLoginRequestResponesHandler);
        // visitorSwitch is the type value passed to onRequestLogin, carried here through the
        // message's arg1.
        qqLoginRequest.setVisitorSwitch(visitorSwitch);
        YSDKServer.getInstance().doRequest(qqLoginRequest);
    }

    private void launchLoginAsync()
    {
        // The launch record must have ret 0, which handleQQIntent sets only when the intent held
        // both tokens.
        QQUserLoginRet info = mLaunchLoginRet;
        if (info == null || !(info.ret == 0))
        {
            QQUserLoginRet errInfo = new QQUserLoginRet();
            errInfo.platform = 1;
            errInfo.ret = 1;
            errInfo.flag = 3100;
            errInfo.msg = "qq launch token invalid";
            notifyGameLogin(errInfo, LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN);
            reportQQLoginEvent(3, errInfo, null, System.currentTimeMillis());
            return;
        }

        // handleQQIntent always sets platform 1, so a valid launch record always continues to the
        // server check.
        if (info.platform == 1)
        {
            loginWithQQLaunchRecord(info);
        }
    }

    /**
     * 将登录信息设置到OpenSDK
     */
    private void setLoginInfoToOpenSDK(String openId, String access_token, long access_token_expire)
    {
        // Nulls become empty strings, so the open SDK is never given null ids or tokens.
        if (openId == null)
        {
            openId = "";
        }
        if (access_token == null)
        {
            access_token = "";
        }
        if (mTencent != null)
        {
            mTencent.setOpenId(openId);
            // The open SDK takes the remaining lifetime in seconds, not an absolute time. Example:
            // expire 1,003,600 at now 1,000,000 passes "3600".
            long expire = access_token_expire
                    - (System.currentTimeMillis() / 1000);
            //设置tencent对象的登录信息
            mTencent.setAccessToken(access_token, "" + expire);
        }
    }

    /**
     * 通知游戏登录结果
     *
     * @param retInfo   登录结果
     * @param loginType 登录类型
     */
    private void notifyGameLogin(QQUserLoginRet retInfo, int loginType)
    {
        // A null result is replaced by a generic failure (flag 1002), so the listener always gets
        // a result.
        if (retInfo == null)
        {
            retInfo = new QQUserLoginRet();
            retInfo.ret = 1;
            retInfo.flag = 1002;
            retInfo.msg = "notify game login ret is null";
        }
        // Both USER_LOGIN and WAKEUP_LOGIN map to login type 0. Unknown tickets leave the login
        // type unchanged.
        switch (loginType)
        {
            case LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN:
                retInfo.setLoginType(0);
                break;
            case LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN:
                retInfo.setLoginType(1);
                break;
            case LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN:
                retInfo.setLoginType(2);
                break;
            case LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN:
                retInfo.setLoginType(0);
                break;
            default:
                break;
        }
        if (mUserListener != null && retInfo != null)
        {
            // The game receives the converted UserLoginRet carrying both tokens, never the QQ
            // record itself.
            UserLoginRet ret = qqUserLoginRet2UserLoginRet(retInfo);
            mUserListener.OnLoginNotify(ret);
        }
    }

    /**
     * 使用平台唤起获取的QQUserLoginRet信息进行异步登录
     */
    private void loginWithQQLaunchRecord(QQUserLoginRet tempRet)
    {
        // WAKEUP_LOGIN lets the response handler send a user without real-name registration to the
        // registration page, as with interactive login.
        LoginRequest request = new LoginRequest();
        request.tempRet = tempRet;
        request.requestStartTime = System.currentTimeMillis();
        request.ticket = LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN;
        QQUserCheckResponesHandler qqLoginRequestResponesHandler = new QQUserCheckResponesHandler(request);
        QQUserCheckRequest qqLoginRequest = new QQUserCheckRequest(request.ticket, tempRet, qqLoginRequestResponesHandler);
        YSDKServer.getInstance().doRequest(qqLoginRequest);
    }

    private WakeupRet handleQQIntent(Intent intent)
    {
        // extras are non-null here because handleIntent returned early without them.
        Bundle bundle = intent.getExtras();
        String open_id = bundle.getString("openid");
        // Falls back to current_uin when openid is missing or empty.
        if (YSDKTextUtils.ckIsEmpty(open_id))
        {
            open_id = bundle.getString("current_uin");
        }

        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.platform = 1;
        wakeupRet.open_id = open_id;
        // Every extra is copied into ext_info so the game can read launch parameters beyond the
        // open id.
        wakeupRet.ext_info = CommonUtils.bundleToVector(bundle);

        QQUserLoginRet qquserRet = new QQUserLoginRet();
        qquserRet.platform = 1;
        qquserRet.open_id = open_id;

        String atoken = bundle.getString("atoken");
        String ptoken = bundle.getString("ptoken");
        // Without both tokens the record keeps its default ret. launchLoginAsync then rejects it
        // unless that default is 0.
        if (!YSDKTextUtils.ckIsEmpty(atoken)
                && !YSDKTextUtils.ckIsEmpty(ptoken))
        {
            long cur_time = System.currentTimeMillis() / 1000;
            //从平台获取到的token赋值到QQUserLoginRet类。
            qquserRet.flag = 103002;
            qquserRet.access_token = atoken;
            // Launch intents carry no expiry, so fixed lifetimes are assumed: 90 days (7,776,000
            // s) for the access token and 6 days (518,400 s) for the pay token. Example: now
            // 1,000,000 gives access expiry 8,776,000.
            qquserRet.access_token_expire = cur_time + DEFAULT_QQ_ACCESSTOKEN_EXPIRATION;
            qquserRet.pay_token = ptoken;
            qquserRet.pay_token_expire = cur_time + DEFAULT_QQ_PATYOKEN_EXPIRATION;
            qquserRet.ret = 0;
            qquserRet.flag = 0;
        }
        // pfKey is stored only when present. pf is not taken from the intent.
        String pf = bundle.getString("pfKey");
        if (!YSDKTextUtils.ckIsEmpty(pf))
        {
            qquserRet.pf_key = pf;
        }
        // Replaces any earlier launch record. The WakeupRet is returned whether or not tokens were
        // found.
        mLaunchLoginRet = qquserRet;

        return wakeupRet;
    }

    /**
     * 通知游戏关系链查询结果
     *
     * @param retInfo 关系链查询结果
     */
    private void notifyGameRelation(UserRelationRet retInfo)
    {
        // Results are dropped when the game has set no listener.
        if (mUserListener != null && retInfo != null)
        {
            mUserListener.OnRelationNotify(retInfo);
        }
    }

    /**
     * 查询QQ用户信息
     *
     */
    private void queryUserInfoAsync(UserRelationListener listener)
    {
        Logger.d("queryUserInfoAsync");
        //从QQ本地获取token数据
        QQUserLoginRet info = getQQUserLoginRet();
        if (info == null || 0 != info.ret)
        {
            UserRelationRet retInfo = new UserRelationRet();
            retInfo.info_type = 1;
            retInfo.platform = 1;
            retInfo.ret = 1;
            retInfo.flag = 3100;

            // A listener passed to queryUserInfo takes precedence over the game-wide UserListener,
            // and only one of them is notified.
            if (listener != null)
            {
                Logger.d("notify relation to :" + listener.toString());
                listener.OnRelationNotify(retInfo);
            }
            else
            {
                notifyGameRelation(retInfo);
            }
            // Ticket 3 equals RelationRequest.REQUEST_TICKET_QQ_USER_LOGIN_BAD. The open id is
            // null when no record exists.
            reportUserInfoEvent(3, retInfo.flag, retInfo.msg, info == null ? null : info.open_id, null, System.currentTimeMillis());
            return;
        }
        // Re-reads the record, which also re-evaluates expiry. The cached object is the same, so
        // open_id and access_token stay the same.
        info = getQQUserLoginRet();
        RelationRequest request = new RelationRequest();
        request.requestStartTime = System.currentTimeMillis();
        request.openId = info.open_id;
        request.listener = listener;
        QQQureyUserInfoResponesHandler qqQureyUserInfoResponesHandler = new QQQureyUserInfoResponesHandler(request);
        // The server query is keyed by the cached open id and access token. The handler also keeps
        // the open id for its local-cache fallback.
        QQQureyUserInfoRequest qqQureyUserInfoRequest = new QQQureyUserInfoRequest(info.open_id, info.access_token, qqQureyUserInfoResponesHandler);
        YSDKServer.getInstance().doRequest(qqQureyUserInfoRequest);
    }

    /**
     * QQ上报相关
     */
    private void reportQQLoginEvent(int loginTicket, QQUserLoginRet ret, Map<String, String> params, long startTime)
    {
        Logger.d("reportQQLogin");

        // Only interactive login (USER_LOGIN) is tagged as a Click event. The others stay Default,
        // and unknown tickets report loginType "0".
        StatConstants.EventType loginTypeField = StatConstants.EventType.Default;
        String loginType = "0";
        switch (loginTicket)
        {
            case LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN:
                loginType = "1";
                loginTypeField = StatConstants.EventType.Click;
                break;
            case LoginRequest.REQUEST_TICKET_QQ_USER_CHECK_TOKEN:
                loginType = "2";
                break;
            case LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN:
                loginType = "3";
                break;
            case LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN:
                loginType = "4";
                break;
            default:
                break;
        }
        // A caller's map is filled in place, so fields such as isFirst set by the response handler
        // travel with these stat fields.
        Map<String, String> map = params;
        if (map == null)
        {
            map = new HashMap<String, String>();
        }
        // Any exception while reading channel, offer or anti-addiction state is only printed. The
        // event is still sent with whatever fields were added.
        try
        {
            map.put("ticket", loginTicket + "");
            map.put("isFirst", String.valueOf(ret.getUserType()));
            map.put("channel", YSDKSystem.getInstance().getChannelId());
            map.put("regChannel", ret.getRegChannel());
            map.put("offerid", YSDKSystem.getInstance().getOfferId());

            map.put("loginType", loginType);
            map.put("loginPlatform", STAT_LOGIN_PLATFORM_QQ);
            map.put("loginErrorCode", String.valueOf(ret.flag));
            map.put("loginResponseErrorCode", String.valueOf(ret.errorCode));
            map.put("loginIsVisitor", AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
            Logger.d("loginIsVisitor" + (AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Success or failure is decided by flag alone, not ret. A real-name success that forces
        // flag 0 is reported as success.
        if (ret.flag == 0)
        {
            StatHelper.reportEventData("YSDK_User_Login_Success", ret.flag, ret.msg,
                    ret.platform, ret.open_id, map, startTime, true, loginTypeField, "");
        }
        else
        {
            StatHelper.reportEventData("YSDK_User_Login_Fail", ret.flag, ret.msg,
                    ret.platform, ret.open_id, map, startTime, true, loginTypeField, "");
        }
    }

    private void reportUserInfoEvent(int loginTicket, int ret, String error, String openId, Map<String, String> params, long startTime)
    {
        // Stamps the ticket into the map. Both branches send the same event name and platform 1,
        // so the ticket value is what tells the outcomes apart.
        Map<String, String> map = params;
        if (map == null)
        {
            map = new HashMap<String, String>();
        }
        map.put("ticket", loginTicket + "");
        if (loginTicket == RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_SUCC)
            StatHelper.reportApiEventWithDeviceInfo(STAT_EVENT_NAME_QUERY_USER,
                    ret, error, 1, openId, map, startTime, true);
        else
            StatHelper.reportApiEventWithDeviceInfo(STAT_EVENT_NAME_QUERY_USER,
                    ret, error, 1, openId, map, startTime, true);

    }

    /**
     * Runs on looper 0 and reacts only to MSG_QQ_AUTH_LOGIN. Any other message sent here is
     * ignored.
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
            if (msg.what == MSG_QQ_AUTH_LOGIN)
            {
                authLoginAsync();
            }
        }
    }

    /**
     * Runs on looper 1 and passes every message to dealWithBGMessage.
     */
    private class HandlerInBG extends Handler
    {
        public HandlerInBG(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            dealWithBGMessage(msg);
        }
    }

    /**
     * Carries one login attempt across the async steps: the record being built, the start time for
     * duration stats, and the ticket that selects the login type and the response handling.
     */
    protected class LoginRequest
    {
        /**
         * Ticket values double as the loginTicket argument of reportQQLoginEvent and as the
         * loginType switch keys in notifyGameLogin.
         */
        private static final int REQUEST_TICKET_QQ_USER_LOGIN = 0;
        private static final int REQUEST_TICKET_QQ_USER_CHECK_TOKEN = 1;
        private static final int REQUEST_TICKET_QQ_AUTO_LOGIN = 2;
        private static final int REQUEST_TICKET_QQ_WAKEUP_LOGIN = 3;
        /**
         * tempRet is mutated by the server response and the callbacks, and is the object finally
         * saved and sent to the game.
         */
        public QQUserLoginRet tempRet;
        public long requestStartTime;
        public int ticket;
        public boolean isCheckRealName = false;
    }

    /**
     * Carries one profile query: start time, the open id used for the local-cache fallback, and
     * the optional caller listener.
     */
    private class RelationRequest
    {
        //Relation
        private static final int REQUEST_TICKET_QQ_USER_REMOTE_SUCC = 0;
        private static final int REQUEST_TICKET_QQ_USER_LOCAL_SUCC = 1;
        private static final int REQUEST_TICKET_QQ_USER_LOCAL_BAD = 2;
        private static final int REQUEST_TICKET_QQ_USER_LOGIN_BAD = 3;
        private static final int REQUEST_TICKET_QQ_USER_REMOTE_BAD = 4;

        public long requestStartTime;
        public String openId;
        public UserRelationListener listener;

        public RelationRequest()
        {
            requestStartTime = 0;
            openId = "";
            listener = null;
        }
    }

    /**
     * QQ登录监听
     */
    private class QQLoginCallback implements IUiListener
    {

        /**
         * Set by setLoginRequest before each login. The callbacks read its ticket and start time.
         */
        private LoginRequest mRequest;

        public QQLoginCallback(LoginRequest request)
        {
            mRequest = request;
        }

        public QQLoginCallback()
        {
        }

        public void setLoginRequest(LoginRequest request)
        {
            mRequest = request;
        }

        @Override
        public void onComplete(Object values)
        {
            Logger.d("QQLoginCallback onComplete");
            // A non-JSON result is reported as flag 101003 but not passed to notifyGameLogin, so
            // the game gets no login result for it.
            if (!(values instanceof JSONObject))
            {
                Logger.d(" YSDK_LOGIN_QQ", "qq login callback obj err");
                Logger.d("QQLoginCallback onComplete \uff0carg0 instanceof JSONObject ");
                QQUserLoginRet errInfo = new QQUserLoginRet();
                errInfo.ret = 1;
                errInfo.flag = 101003;
                errInfo.msg = "QQLoginCallback onComplete \uff0carg0 instanceof JSONObject ";
                reportQQLoginEvent(mRequest.ticket, errInfo, null, mRequest.requestStartTime);
                return;
            }
            JSONObject json = (JSONObject) values;
            try
            {
                String access_token = json.optString("access_token");
                // expires_in is a lifetime in seconds relative to now. Example: "7776000" at now
                // 1,000,000 gives access_token_expire 8,776,000.
                long expires_in = Integer.parseInt(json.optString("expires_in"));

                QQUserLoginRet tmpRet = new QQUserLoginRet();
                tmpRet.open_id = json.optString("openid");
                long cur_time = System.currentTimeMillis() / 1000;
                // 缓存access_token
                if (TextUtils.isEmpty(access_token))
                {
                    // An empty access token fails with flag 101000. The pay token and pf fields
                    // are still parsed below before the game is notified.
                    tmpRet.ret = 1;
                    tmpRet.flag = 101000;
                }
                else
                {
                    tmpRet.ret = 0;
                    tmpRet.flag = 0;
                    tmpRet.access_token = access_token;
                    tmpRet.access_token_expire = expires_in + cur_time;
                }
                // getString throws JSONException when a key is missing. The catch below turns that
                // into flag 101003, so pay_token, pf and pfkey are all required.
                tmpRet.pay_token = json.getString("pay_token");
                // The login response gives no pay token lifetime, so the fixed six-day value is
                // used.
                tmpRet.pay_token_expire = cur_time + DEFAULT_QQ_PATYOKEN_EXPIRATION;
                tmpRet.pf = json.getString("pf");
                tmpRet.pf_key = json.getString("pfkey");
                // create_timestamp is in milliseconds, unlike the expiry fields, which are in
                // seconds.
                tmpRet.create_timestamp = System.currentTimeMillis();

                // A usable token still has to pass the server check. The response handler, not
                // this callback, notifies the game on success.
                if (tmpRet.ret == 0)
                {
                    Logger.d(" YSDK_LOGIN_QQ", "check token");
                    mRequest.tempRet = tmpRet;
                    QQUserCheckResponesHandler qqLoginRequestResponesHandler = new QQUserCheckResponesHandler(mRequest);
                    QQUserCheckRequest qqLoginRequest = new QQUserCheckRequest(mRequest.ticket, tmpRet, qqLoginRequestResponesHandler);
                    YSDKServer.getInstance().doRequest(qqLoginRequest);
                }
                else
                {
                    Logger.d(" YSDK_LOGIN_QQ", "token empty");
                    notifyGameLogin(tmpRet, mRequest.ticket);
                    reportQQLoginEvent(mRequest.ticket, tmpRet, null, mRequest.requestStartTime);
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();

                // Any JSON failure ends the login with flag 101003, and the exception text is the
                // message.
                QQUserLoginRet info = new QQUserLoginRet();
                info.platform = 1;
                info.ret = 1;
                info.flag = 101003;
                info.msg = e.toString();
                notifyGameLogin(info, mRequest.ticket);
                reportQQLoginEvent(mRequest.ticket, info, null, mRequest.requestStartTime);
            }
        }

        @Override
        public void onCancel()
        {
            Logger.d("QQLoginCallback onCancel");
            // User cancellation is reported to the game as flag 1001 under the current request's
            // ticket.
            QQUserLoginRet errInfo = new QQUserLoginRet();
            errInfo.ret = 1;
            errInfo.flag = 1001;
            errInfo.msg = "qq login user canceled";
            notifyGameLogin(errInfo, mRequest.ticket);
            reportQQLoginEvent(mRequest.ticket, errInfo, null, mRequest.requestStartTime);

        }

        @Override
        public void onError(UiError e)
        {
            // Open SDK errors become flag 1002, with the SDK error code and detail in the message.
            QQUserLoginRet info = new QQUserLoginRet();
            info.platform = 1;
            info.ret = 1;
            info.flag = 1002;
            info.msg = "QQLoginCallback onError " + e.errorCode + " " + e.errorDetail;
            notifyGameLogin(info, mRequest.ticket);
            reportQQLoginEvent(mRequest.ticket, info, null, mRequest.requestStartTime);
        }

        @Override
        public void onWarning(int step)
        {
            // Warnings only log and do not end the login.
            Logger.d(LOG_TAG, "QQLoginCallback onWarning " + step);
        }

    }

    /**
     * Handles the server check for every login path. The ticket decides whether anti-addiction
     * runs, whether some failures are silent, and whether missing real-name registration blocks
     * the login.
     */
    private class QQUserCheckResponesHandler implements HttpResponseHandler<QQUserCheckResponse>
    {

        private LoginRequest request;

        public QQUserCheckResponesHandler(LoginRequest request)
        {
            this.request = request;
        }

        @Override
        public void onResponse(QQUserCheckResponse response)
        {
            // On success the server reply is merged into the pending record before anything is
            // saved or sent to the game.
            if (response.ret == 0)
            {
                request.tempRet.parseQQLoginResponse(response);
                Map<String, String> params = new HashMap<String, String>();
                params.put("isFirst", String.valueOf(response.first));
                // Auto login skips the anti-addiction check and finishes at once. For other
                // tickets, a false return from checkAntiAddictionLoginRules finishes here; a true
                // return leaves completion to the QQLoginAntiAddictCallback passed in.
                if (request.ticket == LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN)
                {
                    reportQQLoginEvent(request.ticket,
                            request.tempRet, params, request.requestStartTime);
                    setLoginInfoToOpenSDK(request.tempRet.open_id,
                            request.tempRet.access_token,
                            request.tempRet.access_token_expire);
                    saveQQUserLoginRetToDB(request.tempRet);
                    notifyGameLogin(request.tempRet, request.ticket);
                }
                else if (!AntiAddictionApi.getInstance()
                        .checkAntiAddictionLoginRules(response.judgeLoginData,
                                response.visitorLoginData,
                                new QQLoginAntiAddictCallback(request, params), request.isCheckRealName))
                {
                    reportQQLoginEvent(request.ticket,
                            request.tempRet, params, request.requestStartTime);
                    setLoginInfoToOpenSDK(request.tempRet.open_id,
                            request.tempRet.access_token,
                            request.tempRet.access_token_expire);
                    saveQQUserLoginRetToDB(request.tempRet);
                    notifyGameLogin(request.tempRet, request.ticket);
                }
            }
            else
            {
                // 未实名
                if (1200 == response.flag)
                {
                    // Flag 1200 from the server means real-name registration is missing. It goes
                    // through the real-name path instead of the generic failure.
                    handleNotRegisterRealName(response);
                }
                else if (isNotNeedNotifyUser(response))
                {
                    //重复登录,被踢
                    //account can't use,被封
                    return;
                }
                else
                {
                    // Every other server failure is sent to the game as 100105, with the server's
                    // own flag kept in errorCode.
                    QQUserLoginRet errInfo = new QQUserLoginRet();
                    errInfo.ret = 1;
                    errInfo.flag = 100105;
                    errInfo.errorCode = response.flag;
                    errInfo.msg = response.msg;
                    errInfo.open_id = request.tempRet.open_id;
                    notifyGameLogin(errInfo, request.ticket);
                    reportQQLoginEvent(request.ticket, errInfo, null, request.requestStartTime);
                }
                // isCheckRealName is set only in verifyRealnameLoginAsync, with the USER_LOGIN
                // ticket. The silent return above applies only to AUTO_LOGIN, so it never skips
                // this call.
                if (request.isCheckRealName)
                {
                    AntiAddictionApi.getInstance().onRegisterWindowClose();
                }
            }
        }

        /**
         * 不需要通知用户的情况
         * 例：帐号内被安全系统踢出、重复登陆、 帐号被封
         */
        private boolean isNotNeedNotifyUser(QQUserCheckResponse response)
        {
            // These four server flags are dropped without telling the game, but only on auto
            // login. Every other ticket still reports them.
            if (request.ticket == LoginRequest.REQUEST_TICKET_QQ_AUTO_LOGIN)
            {
                return 100000 == response.flag
                        || 100101 == response.flag
                        || 100102 == response.flag
                        || -65 == response.flag;
            }
            return false;
        }

        /**
         * 处理未实名的登录
         */
        private void handleNotRegisterRealName(QQUserCheckResponse response)
        {
            // The reply is merged before the branch, so both the accepted-anyway and registration
            // paths use the server's fields, such as nick_name.
            request.tempRet.parseQQLoginResponse(response);
            // Check-token and auto-login requests complete the login despite missing registration.
            // Interactive and launch logins must go through the registration page first.
            if (request.ticket != LoginRequest.REQUEST_TICKET_QQ_USER_LOGIN
                    && LoginRequest.REQUEST_TICKET_QQ_WAKEUP_LOGIN != request.ticket)
            {
                Logger.d(LOG_TAG, "need register real name but not first login:" + request.ticket);
                setLoginInfoToOpenSDK(request.tempRet.open_id,
                        request.tempRet.access_token,
                        request.tempRet.access_token_expire);
                saveQQUserLoginRetToDB(request.tempRet);
                notifyGameLogin(request.tempRet, request.ticket);
                Map<String, String> params = new HashMap<String, String>();
                params.put("isFirst", String.valueOf(response.first));
                reportQQLoginEvent(request.ticket, request.tempRet, params, request.requestStartTime);
            }
            else
            {
                // The listener holds this handler so that, once registration finishes, it can read
                // the pending request and complete or fail the login.
                RegisterRealNameListenerHandle realNameListenerHandle = new RegisterRealNameListenerHandle(this);
                Logger.d(LOG_TAG, "showRegisterPage");
                RealNameApi.getInstance().showRegisterPage(ePlatform.QQ,
                        request.tempRet.open_id,
                        request.tempRet.access_token,
                        request.tempRet.nick_name,
                        realNameListenerHandle);
            }
        }
    }

    /**
     * Finishes a login that waited for real-name registration, using the request held by the
     * response handler that opened the page.
     */
    private class RegisterRealNameListenerHandle implements RealNameInnerListener
    {
        private QQUserCheckResponesHandler mQQLoginResponseHandler = null;

        public RegisterRealNameListenerHandle(QQUserCheckResponesHandler handler)
        {
            mQQLoginResponseHandler = handler;
        }

        @Override
        public void OnRegisterRealNameNotify(BaseRet baseRet)
        {
            Logger.d(LOG_TAG, "OnRegisterRealNameNotify:" + baseRet.toString());
            // A failed or abandoned registration fails the login with flag 3101. The pending
            // record is not saved.
            if (baseRet.ret != 0)
            {
                QQUserLoginRet errInfo = new QQUserLoginRet();
                errInfo.ret = 1;
                errInfo.flag = 3101;
                errInfo.msg = "RegisterRealName failed," + baseRet.msg;
                errInfo.open_id = mQQLoginResponseHandler.request.tempRet.open_id;
                reportQQLoginEvent(mQQLoginResponseHandler.request.ticket, errInfo, null, mQQLoginResponseHandler.request.requestStartTime);
                notifyGameLogin(errInfo, mQQLoginResponseHandler.request.ticket);
            }
            else
            {
                // Successful registration forces success on the pending record, whatever ret and
                // flag the server reply had set, then saves and delivers it.
                mQQLoginResponseHandler.request.tempRet.ret = 0;
                mQQLoginResponseHandler.request.tempRet.flag = 0;
                mQQLoginResponseHandler.request.tempRet.msg += "OnRegisterRealNameNotify";
                saveQQUserLoginRetToDB(mQQLoginResponseHandler.request.tempRet);
                setLoginInfoToOpenSDK(mQQLoginResponseHandler.request.tempRet.open_id,
                        mQQLoginResponseHandler.request.tempRet.access_token,
                        mQQLoginResponseHandler.request.tempRet.access_token_expire);
                reportQQLoginEvent(mQQLoginResponseHandler.request.ticket,
                        mQQLoginResponseHandler.request.tempRet, null,
                        mQQLoginResponseHandler.request.requestStartTime);
                notifyGameLogin(mQQLoginResponseHandler.request.tempRet,
                        mQQLoginResponseHandler.request.ticket);
            }
        }
    }

    /**
     * 处理防沉迷的逻辑
     */
    private class QQLoginAntiAddictCallback implements LoginAntiAddictCallBack
    {

        /**
         * request and map come from the response handler, so the isFirst field already in map
         * travels with the final stat event.
         */
        private LoginRequest request;
        private Map<String, String> map;

        public QQLoginAntiAddictCallback(LoginRequest loginRequest, Map<String, String> params)
        {
            request = loginRequest;
            map = params;
        }

        @Override
        public void onExecuteInstruction(AntiAddictRet antiRet)
        {
            // Finishes the login with the record as the server returned it. ret and flag are not
            // overridden here.
            setLoginInfoToOpenSDK(request.tempRet.open_id,
                    request.tempRet.access_token,
                    request.tempRet.access_token_expire);
            saveQQUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket,
                    request.tempRet, map, request.requestStartTime);
        }

        @Override
        public void onVisitorLogin()
        {
            // Visitor login counts as success. ret and flag are forced to 0 before saving, so the
            // stat event is reported as success.
            request.tempRet.ret = 0;
            request.tempRet.flag = 0;
            request.tempRet.msg = "visitor login";
            setLoginInfoToOpenSDK(request.tempRet.open_id,
                    request.tempRet.access_token,
                    request.tempRet.access_token_expire);
            saveQQUserLoginRetToDB(request.tempRet);
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket,
                    request.tempRet, map, request.requestStartTime);
        }

        @Override
        public void onRequestLogin(int type)
        {
            // 在后台线程重新发起实名验证登录
            Message msg = new Message();
            // Re-runs the server check on the background thread through verifyRealnameLoginAsync.
            // The type becomes the visitor switch and real-name checking is turned on.
            msg.what = MSG_QQ_REALNAME_LOGIN;
            msg.arg1 = type;
            msg.obj = request.tempRet;
            mBgHandler.sendMessage(msg);
        }

        @Override
        public void onRegisterRealName()
        {
            //需要实名制
            request.tempRet.ret = 1;
            // Fails the login with 3103 without saving, so the previous saved record, if any,
            // stays in place.
            request.tempRet.flag = 3103;
            request.tempRet.msg = "user need register realname";
            notifyGameLogin(request.tempRet, request.ticket);
            reportQQLoginEvent(request.ticket, request.tempRet, map, request.requestStartTime);
        }
    }

    /**
     * Turns the server's profile reply into a UserRelationRet. For the four flags also silenced on
     * auto login, it falls back to the profile stored locally for the open id.
     */
    private class QQQureyUserInfoResponesHandler implements HttpResponseHandler<QQQueryUserInfoResponse>
    {
        private RelationRequest request;

        public QQQureyUserInfoResponesHandler(RelationRequest req)
        {
            request = req;
        }

        @Override
        public void onResponse(QQQueryUserInfoResponse response)
        {
            // info_type and platform are set first so every outcome reports them, success or not.
            UserRelationRet retInfo = new UserRelationRet();
            retInfo.info_type = 1;
            retInfo.platform = 1;
            // A success code without profile data is still a failure (3201), reported with the
            // remote-bad ticket.
            if (response.ret == 0)
            {
                if (response.info != null)
                {
                    retInfo.ret = 0;
                    retInfo.flag = 0;
                    retInfo.msg = "qq query user info succ!";
                    retInfo.persons.add(response.info);
                    reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_SUCC, retInfo.flag,
                            retInfo.msg, request.openId, null, request.requestStartTime);
                }
                else
                {
                    retInfo.ret = 1;
                    retInfo.flag = 3201;
                    retInfo.msg = response.toString();
                    reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_BAD, retInfo.flag,
                            retInfo.msg, request.openId, null, request.requestStartTime);
                }
            }
            else
            {
                // For these four failure flags, the profile saved locally for the open id is
                // returned instead. It counts as success only if its open id is not empty.
                if (100000 == response.flag ||
                        100101 == response.flag ||
                        100102 == response.flag ||
                        -65 == response.flag)
                {
                    //读取本地缓存的用户信息
                    UserInnerPersonInfo personInfo = QQUserTableModel.readPersonInfoByOpenId(request.openId);
                    if (personInfo != null && !YSDKTextUtils.ckIsEmpty(personInfo.openId))
                    {
                        retInfo.ret = 0;
                        retInfo.flag = 0;
                        retInfo.msg = "qq query user info succ from local cache!";
                        retInfo.persons.add(personInfo);
                        reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_LOCAL_SUCC, retInfo.flag,
                                retInfo.msg, request.openId, null, request.requestStartTime);
                    }
                    else
                    {
                        retInfo.ret = 1;
                        retInfo.flag = 100105;
                        retInfo.msg = "qq query user info from local cache failed!" + response.toString();
                        reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_LOCAL_BAD, retInfo.flag,
                                retInfo.msg, request.openId, null, request.requestStartTime);
                    }
                }
                else
                {
                    retInfo.ret = 1;
                    retInfo.flag = 100105;
                    retInfo.msg = response.toString();
                    reportUserInfoEvent(RelationRequest.REQUEST_TICKET_QQ_USER_REMOTE_BAD, retInfo.flag,
                            retInfo.msg, request.openId, null, request.requestStartTime);
                }
            }

            // Exactly one receiver gets the result: the caller's listener if one was given,
            // otherwise the game's UserListener.
            if (request.listener != null)
            {
                Logger.d("notify relation to :" + request.listener.toString());
                request.listener.OnRelationNotify(retInfo);
            }
            else
            {
                notifyGameRelation(retInfo);
            }
        }
    }

}
