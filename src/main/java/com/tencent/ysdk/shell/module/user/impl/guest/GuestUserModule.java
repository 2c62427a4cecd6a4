/*
 * Implements guest login: login() posts a message to a handler built in init on a looper from
 * YSDKSystem, and that handler sends a login request using the cached or database-stored guest
 * record. The response handler parses the reply and runs the anti-addiction rules, whose callbacks
 * either finish the login or post a second, real-name-checking request back through the same
 * handler. Every completed attempt converts the result to a UserLoginRet for the game's listener
 * and reports a success or failure stat event. mLocalLoginRet is the shared cache behind reads,
 * saves and logout. init must run before login, and setUserListener before any notification is
 * wanted.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule extends Module implements UserInnerInterface {

    public static final String LOG_TAG = "YSDK_USER_GUEST";
    private static final String STAT_LOGIN_PLATFORM_GUEST = "guest";
    private static final String EVENT_GUEST_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_GUEST";

    private UserListener mUserListener;
    /**
     * Filled lazily from the database by getGuestLoginRet, replaced by saveGuestLoginRetToDB and
     * reset to null by logout.
     */
    private GuestUserLoginRet mLocalLoginRet = null;

    /**
     * Created in init, so login before init fails on a null handler.
     */
    private Handler mUiHandler;
    private static final int MSG_UI_USER_GUEST_LOGIN = 1;
    private static final int MSG_UI_USER_GUEST_REALNAME_LOGIN = 2;

    public GuestUserModule() {
        name = "user_guest";
    }

    @Override
    public void init() {
        super.init();
        Logger.d(LOG_TAG, "GuestUserModule init start");
        Looper looper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(looper);
        Logger.d(LOG_TAG, "GuestUserModule init end");
    }

    @Override
    public void setUserListener(UserListener userListener) {
        Logger.d("YSDK_DOCTOR", "Guest OK-setUserListener");
        mUserListener = userListener;
    }

    @Override
    public void login() {
        Logger.d("YSDK_DOCTOR", "Guest OK-login");
        // Only posts a message, so the request itself is sent from the handler's looper thread
        // rather than the caller's.
        Message message = new Message();
        message.what = MSG_UI_USER_GUEST_LOGIN;
        mUiHandler.sendMessage(message);
    }

    @Override
    public void loginWithMemory() {
        Logger.d("YSDK_DOCTOR", "Guest WX not support this kind of login");
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "Guest OK-loginWithLaunchRecord");
    }

    @Override
    public void loginWithLocalRecord(boolean isQuick) {
        Logger.d("YSDK_DOCTOR", "Guest OK-loginWithLocalRecord");
    }

    private void loginAsync() {
        Logger.d("YSDK_DOCTOR", "Guest OK-loginAsync");
        Logger.d("YSDK_LOGIN_GUEST", "request guest login");

        // Seconds since the epoch, captured before the request so the stat event can measure from
        // the moment the request started.
        final long requestStartTime = System.currentTimeMillis() / 1000;
        HttpResponseHandler mCheckHttpResponseHandler =
                new GuestUserCheckResponesHandler(requestStartTime, false);
        // Reuses the stored open_id and registration channel, so repeated guest logins identify
        // the same guest.
        GuestUserLoginRet info = getGuestLoginRet();
        GuestUserLoginRequest mRequest =
                new GuestUserLoginRequest(info.open_id, info.getRegChannel(),
                mCheckHttpResponseHandler);
        YSDKServer.getInstance().doRequest(mRequest);
    }

    /**
     * info only gates the call; the request is built from the cached record as in loginAsync, plus
     * visitorSwitch, and its handler runs in real-name mode.
     */
    private void verifyRealnameLoginAsync(GuestUserLoginRet info, int visitorSwitch) {
        if (info != null) {
            final long requestStartTime = System.currentTimeMillis() / 1000;
            HttpResponseHandler mCheckHttpResponseHandler =
                    new GuestUserCheckResponesHandler(requestStartTime, true);
            GuestUserLoginRet newInfo = getGuestLoginRet();
            GuestUserLoginRequest mRequest =
                    new GuestUserLoginRequest(newInfo.open_id, newInfo.getRegChannel(),
                    mCheckHttpResponseHandler);
            mRequest.setVisitorSwitch(visitorSwitch);
            YSDKServer.getInstance().doRequest(mRequest);
        }
    }

    @Override
    public void logout() {
        Logger.d(LOG_TAG, "Guest OK-logout");
        // Clears the stored records and the cache, so the next getGuestLoginRet reads the
        // now-emptied table again.
        int userNum = GuestUserTableModel.clearUserLoginRet();
        mLocalLoginRet = null;
        Logger.d("logoutAsync userNum:" + userNum);
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.d("YSDK_DOCTOR", "Guest OK-handleIntent");
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Reads the database only while the cache is null, then returns the same object until logout
     * or a save replaces it.
     */
    private GuestUserLoginRet getGuestLoginRet() {
        Logger.d(LOG_TAG, "getGuestLoginRet");
        if (mLocalLoginRet == null) {
            mLocalLoginRet = readLastGuestUserLoginRetFormDB();
        }
        return mLocalLoginRet;
    }

    private GuestUserLoginRet readLastGuestUserLoginRetFormDB() {
        Logger.d(LOG_TAG, "read Last GuestUserLoginRet Form DB");
        return GuestUserTableModel.readLastUserLoginRet();
    }

    @Override
    public UserLoginRet getLoginRecord() {
        Logger.d("YSDK_DOCTOR", "Guest OK-getLoginRecord");
        return guestUserLoginRet2UserLoginRet(getGuestLoginRet());
    }

    /**
     * Always an empty record, since guests keep no launch record.
     */
    @Override
    public UserLoginRet getLaunchRecord() {
        return new GuestUserLoginRet();
    }

    @Override
    public void queryUserInfo(UserRelationListener userRelationListener) {
        Logger.d("YSDK_DOCTOR", "Guest OK-queryUserInfo");
        // Guests have no relation data, so a fixed result with ret 1, as this module sets on
        // failures, is returned at once.
        UserRelationRet ret = new UserRelationRet();
        ret.info_type = 1;
        ret.platform = 7;
        ret.ret = 1;
        ret.flag = 3201;
        if (userRelationListener != null) {
            Logger.d("notify relation to :" + userRelationListener.toString());
            userRelationListener.OnRelationNotify(ret);
        } else {
            // With no listener passed, this falls back to mUserListener, which must already be set
            // through setUserListener.
            mUserListener.OnRelationNotify(ret);
        }
    }

    @Override
    public Object getPlatformObject() {
        return 7;
    }

    /**
     * A null result becomes a failure record, so the listener always gets a result. Login type is
     * forced to 0 before conversion, and nothing is sent while no listener is set.
     */
    private void notifyGameLogin(GuestUserLoginRet info) {
        if (info == null) {
            info = new GuestUserLoginRet();
            info.ret = 1;
            info.flag = 3000;
            info.msg = "notify game login ret is null";
        }
        info.setLoginType(0);
        if (mUserListener != null && info != null) {
            Logger.d("YSDK_LOGIN_GUEST", "login notify ret " + info.ret + " , flag " + info.flag);
            UserLoginRet ret = guestUserLoginRet2UserLoginRet(info);
            mUserListener.OnLoginNotify(ret);
        }
    }

    /**
     * Copies the guest result through the UserLoginRet constructor and sets platform 7, matching
     * getPlatformObject. When the source exists, its pay_token is added as a type-5 token.
     */
    private UserLoginRet guestUserLoginRet2UserLoginRet(GuestUserLoginRet sorc) {
        Logger.d(LOG_TAG, "GuestUserLoginRet2UserLoginRet");
        UserLoginRet dsct = new UserLoginRet(sorc);

        dsct.platform = 7;
        if (sorc != null) {
            UserToken token = new UserToken();
            token.type = 5;
            token.value = sorc.pay_token;
            dsct.token.add(token);
        }
        return dsct;
    }

    private void reportGuestLoginEvent(GuestUserLoginRet info, long requestStartTime) {
        Logger.d("reportGuestLogin");
        // Any exception while filling params is only printed, so a partly filled map is still
        // reported below.
        Map<String, String> params = new HashMap<>();
        try {
            params.put("isFirst", String.valueOf(info.getUserType()));
            params.put("channel", YSDKSystem.getInstance().getChannelId());
            params.put("regChannel", info.getRegChannel());
            params.put("offerid", YSDKSystem.getInstance().getOfferId());
            params.put("loginPlatform", STAT_LOGIN_PLATFORM_GUEST);
            params.put("loginType", "6");
            params.put("loginErrorCode", String.valueOf(info.flag));
            params.put("loginResponseErrorCode", String.valueOf(info.errorCode));
            params.put("loginIsVisitor",
                    AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
            Logger.d("loginIsVisitor" +
                    (AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // flag 0 selects the success event and any other flag the failure event. For example, a
        // server error with flag 5 reaches here with flag 100105 and errorCode 5, so a Fail event
        // is sent with loginResponseErrorCode "5".
        if (info.flag == 0) {
            StatHelper.reportEventData("YSDK_User_Login_Success", info.flag, info.msg,
                    7, info.open_id, params, requestStartTime,
                    true, StatConstants.EventType.Click, "");
        } else {
            StatHelper.reportEventData("YSDK_User_Login_Fail", info.flag, info.msg,
                    7, info.open_id, params, requestStartTime,
                    true, StatConstants.EventType.Click, "");
        }
    }

    private boolean saveGuestLoginRetToDB(GuestUserLoginRet info) {
        Logger.d(LOG_TAG, "save saveGuestLoginRetToDB To DB");
        // The cache is updated before the write, so it holds info even when the save returns
        // false.
        mLocalLoginRet = info;
        return GuestUserTableModel.saveUserLoginRet(mLocalLoginRet);
    }

    /**
     * Handles the guest login reply. mIsCheckRealName is false for the first request and true for
     * the follow-up request posted by onRequestLogin, and it is passed to the anti-addiction check
     * and used in the failure path.
     */
    private class GuestUserCheckResponesHandler implements HttpResponseHandler<GuestUserLoginResponse> {
        private long mRequestStartTime = 0;
        private boolean mIsCheckRealName = false;

        GuestUserCheckResponesHandler(long requestStartTime, boolean isCheckRealName) {
            mRequestStartTime = requestStartTime;
            mIsCheckRealName = isCheckRealName;
        }

        @Override
        public void onResponse(GuestUserLoginResponse response) {
            Logger.d("YSDK_LOGIN_GUEST", "check token ret " + response.ret
                    + " , flag " + response.flag);

            GuestUserLoginRet loginRet;
            if (response.ret == 0) {
                loginRet = new GuestUserLoginRet();
                loginRet.parseGuestLoginResponse(response);
                // A true result means the callbacks below take over, so the default save, notify
                // and report steps must be skipped to avoid a second notification.
                boolean requestRealNameLogin = AntiAddictionApi.getInstance()
                        .checkAntiAddictionLoginRules(response.getJudgeLoginData(),
                                response.getVisitorLoginData(), new LoginAntiAddictCallBack() {

                                    @Override
                                    public void onRegisterRealName() {
                                        // Turned into a failure with flag 3103 that is notified
                                        // and reported but not saved, so the cached record stays
                                        // as it was.
                                        loginRet.ret = 1;
                                        loginRet.flag = 3103;
                                        loginRet.msg = "user need register realname";
                                        notifyGameLogin(loginRet);
                                        reportGuestLoginEvent(loginRet, mRequestStartTime);
                                    }

                                    @Override
                                    public void onRequestLogin(int visitorSwitch) {
                                        // Posts the parsed record and visitorSwitch to the
                                        // handler, which sends a second request in real-name mode
                                        // instead of finishing here.
                                        Message message = new Message();
                                        message.what = MSG_UI_USER_GUEST_REALNAME_LOGIN;
                                        message.arg1 = visitorSwitch;
                                        message.obj = loginRet;
                                        mUiHandler.sendMessage(message);
                                    }

                                    @Override
                                    public void onExecuteInstruction(AntiAddictRet result) {
                                        // Saves, notifies and reports the parsed record unchanged.
                                        saveGuestLoginRetToDB(loginRet);
                                        notifyGameLogin(loginRet);
                                        reportGuestLoginEvent(loginRet, mRequestStartTime);
                                    }

                                    @Override
                                    public void onVisitorLogin() {
                                        // Forces the result to success before saving, so the game
                                        // receives flag 0 even if the parsed reply said otherwise.
                                        loginRet.ret = 0;
                                        loginRet.flag = 0;
                                        loginRet.msg = "visitor login";
                                        saveGuestLoginRetToDB(loginRet);
                                        notifyGameLogin(loginRet);
                                        reportGuestLoginEvent(loginRet, mRequestStartTime);
                                    }
                                }, mIsCheckRealName);

                if (requestRealNameLogin) {
                    return;
                }
                // Default path when the anti-addiction rules leave the login to this handler.
                saveGuestLoginRetToDB(loginRet);
                notifyGameLogin(loginRet);
                reportGuestLoginEvent(loginRet, mRequestStartTime);
            } else {
                // Any nonzero server ret becomes flag 100105, with the server's own flag kept in
                // errorCode for the stat report. Nothing is saved, so the previous cached record
                // remains.
                loginRet = new GuestUserLoginRet();
                loginRet.ret = 1;
                loginRet.flag = 100105;
                loginRet.errorCode = response.flag;
                loginRet.msg = response.msg;
                notifyGameLogin(loginRet);
                reportGuestLoginEvent(loginRet, mRequestStartTime);
                // Only the real-name follow-up request notifies the anti-addiction module that its
                // register window should close.
                if (mIsCheckRealName) {
                    AntiAddictionApi.getInstance().onRegisterWindowClose();
                }
            }
        }
    }

    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than the two handled here are ignored.
            switch (msg.what) {
                case MSG_UI_USER_GUEST_LOGIN:
                    Logger.d(LOG_TAG, "loginAsync");
                    loginAsync();
                    break;
                case MSG_UI_USER_GUEST_REALNAME_LOGIN:
                    // The instanceof check drops a real-name message whose obj is missing or of
                    // another type, so no request is sent for it.
                    if (msg.obj instanceof GuestUserLoginRet) {
                        GuestUserLoginRet uinfo = (GuestUserLoginRet) msg.obj;
                        verifyRealnameLoginAsync(uinfo, msg.arg1);
                    }
                    break;
            }
        }
    }

}
