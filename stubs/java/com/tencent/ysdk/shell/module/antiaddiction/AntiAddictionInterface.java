/*
 * Stand-in for the app-store SDK's anti-addiction module interface, as AntiAddictModule implements it.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

public interface AntiAddictionInterface {
    void onRegisterWindowClose();

    boolean isVisitorState();

    void setVisitorState(boolean isVisitorState);

    boolean checkAntiAddictionLoginRules(JSONObject loginJudge, JSONObject visitorLogin, LoginAntiAddictCallBack callBack, boolean isVisitorFlow);

    boolean setGameStart();

    boolean setGameEnd();

    void resetGameStartFromBackground();

    void setGameBackground();

    void reportExecute(AntiAddictRet ret, long executeTime);

    void setLogEnable(boolean isEnable);

    void setAntiAddictionListener(AntiAddictListener listener);

    void setRegisterWindowClose(AntiRegisterWindowCloseListener listener);

    void visitorLogin();

    void registerRealName();

    void queryCertification(QueryCertificationCallback callback);

    int getGameDuration();

    void printLogInDebug(String msg);
}
