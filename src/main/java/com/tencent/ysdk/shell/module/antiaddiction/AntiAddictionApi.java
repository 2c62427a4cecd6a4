/*
 * Gives the rest of the SDK one process-wide entry point to the module registered as
 * "antiAddiction". The single instance is built lazily under double-checked locking and looks the
 * module up once. If the manager is null or the module lacks the interface, the delegate stays
 * null. Each other method forwards when a delegate exists; otherwise it does nothing, returns
 * false, or returns 0 for the duration. Only the login-rule check and the register-window close
 * log a warning when there is no delegate.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

public class AntiAddictionApi {
    /**
     * Volatile, so threads that skip the lock see the instance only after it has been fully built.
     */
    private static volatile AntiAddictionApi mInstance;
    private AntiAddictionInterface antiAddictionImpl = null;

    public static AntiAddictionApi getInstance() {
        if (mInstance == null) {
            synchronized (AntiAddictionApi.class) {
                if (mInstance == null) {
                    AntiAddictionApi instance = new AntiAddictionApi();
                    ModuleManager mm = ModuleManager.getInstance();
                    if (mm != null) {
                        Module module = mm.getModuleByName("antiAddiction");
                        if (module instanceof AntiAddictionInterface) {
                            instance.antiAddictionImpl = (AntiAddictionInterface) module;
                        } else {
                            Logger.warn("YSDK_AntiAddiction", "getModuleByName anti addiction bad");
                        }
                    }
                    // Published even when the lookup failed, so a missing module is never looked
                    // up again and the facade stays inert for the process.
                    mInstance = instance;
                }
            }
        }
        return mInstance;
    }

    public boolean checkAntiAddictionLoginRules(final JSONObject jsonObject, final JSONObject realInfo, final LoginAntiAddictCallBack callBack, final boolean autoLogin) {
        if (antiAddictionImpl != null) {
            return antiAddictionImpl.checkAntiAddictionLoginRules(jsonObject, realInfo, callBack, autoLogin);
        } else {
            Logger.warn("YSDK_RealName", "checkAntiAddictionLoginRules bad");
        }
        return false;
    }

    /**
     * With no delegate this returns 0, which callers cannot tell apart from zero recorded play
     * time.
     */
    public int getGameDuration() {
        if (antiAddictionImpl != null) {
            return antiAddictionImpl.getGameDuration();
        }
        return 0;
    }

    public boolean isVisitorState() {
        if (antiAddictionImpl != null) {
            return antiAddictionImpl.isVisitorState();
        }
        return false;
    }

    public void onRegisterWindowClose() {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.onRegisterWindowClose();
        } else {
            Logger.warn("YSDK_RealName", "onRegisterWindowClose bad");
        }
    }

    public void registerRealName() {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.registerRealName();
        }
    }

    /**
     * Forwards to the module's reportExecute; the time is in milliseconds, which the module
     * truncates to seconds.
     */
    public void reportExecuteInstruction(AntiAddictRet ret, long reportTime) {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.reportExecute(ret, reportTime);
        }
    }

    public void resetGameStartFromBackground() {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.resetGameStartFromBackground();
        }
    }

    public void setAntiAddictListener(AntiAddictListener listener) {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.setAntiAddictionListener(listener);
        }
    }

    public void setGameBackground() {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.setGameBackground();
        }
    }

    public boolean setGameEnd() {
        if (antiAddictionImpl != null) {
            return antiAddictionImpl.setGameEnd();
        }
        return false;
    }

    public boolean setGameStart() {
        if (antiAddictionImpl != null) {
            return antiAddictionImpl.setGameStart();
        }
        return false;
    }

    public void setLogEnable(boolean enable) {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.setLogEnable(enable);
        }
    }

    /**
     * Forwards to the module's setRegisterWindowClose, whose name differs from this one.
     */
    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.setRegisterWindowClose(listener);
        }
    }

    public void setVisitorState(boolean state) {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.setVisitorState(state);
        }
    }

    public void visitorLogin() {
        if (antiAddictionImpl != null) {
            antiAddictionImpl.visitorLogin();
        }
    }
}
