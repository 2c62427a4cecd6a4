/*
 * Lazily created singleton behind the debug overlay: it owns one floating icon view and one config
 * view built from the plugin context, and hands them the WindowManager they attach to.
 * showDebugIconView records the window manager of the given activity, and getWindowManager falls
 * back to the current activity's when none is recorded. The domain methods write or remove a debug
 * HTTP domain preference, while getDebugInfo and setClipBoard supply text for the config view to
 * show and copy.
 */
package com.tencent.ysdk.shell.module.debug;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;
import com.tencent.ysdk.shell.module.debug.view.DebugIconView;
import com.tencent.ysdk.shell.module.user.UserApi;

public class DebugViewManager {
    private DebugIconView mDebugIconView;
    private DebugConfigView mDebugConfigView;
    private static DebugViewManager mInstance;
    /**
     * Static, so the window manager recorded by the last showDebugIconView call is shared by every
     * caller until replaced.
     */
    private static WindowManager mWindowManager;

    private DebugViewManager(Context context) {
        mDebugIconView = new DebugIconView(context);
        mDebugConfigView = new DebugConfigView(context);
    }

    public static DebugViewManager getInstance() {
        if (mInstance == null) {
            synchronized (DebugViewManager.class) {
                // The second null check, made under the lock, stops two threads that both passed
                // the first check from each building an instance.
                if (mInstance == null) {
                    mInstance = new DebugViewManager(
                            YSDKSystem.getInstance().getPluginContext());
                }
            }
        }
        return mInstance;
    }

    public void switchToFormalDomain() {
        AppSharePreferenceMgr.put("key_debug_http_domain", "https://ysdk.qq.com");
    }

    public void switchToTestDomain() {
        AppSharePreferenceMgr.put("key_debug_http_domain", "https://ysdktest.qq.com");
    }

    /**
     * Removing the key, rather than writing a domain, leaves the preference unset.
     */
    public void clearConfig() {
        AppSharePreferenceMgr.remove("key_debug_http_domain");
    }

    public void showDebugIconView(Activity activity) {
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The icon appears only after 3000 ms on the UI thread; it fetches the window manager at
        // that moment, so a newer showDebugIconView call before then changes which one it uses.
        YSDKThreadManager.getInstance().postDelayOnUIThread(new Runnable() {
            @Override
            public void run() {
                mDebugIconView.showDebugIconView();
            }
        }, 3000);
    }

    public void showDebugConfigView() {
        mDebugConfigView.showDebugConfigView();
    }

    public void closeDebugIconView() {
        mDebugIconView.closeDebugIconView();
    }

    public WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public String getDomain() {
        return YSDKSystem.getInstance().getDomain();
    }

    /**
     * Returns one line per field; the last line is labeled as the anti-addiction play time in
     * seconds, refreshed every five minutes, and has no trailing newline.
     */
    public String getDebugInfo() {
        StringBuilder sb = new StringBuilder();
        UserLoginRet ulr = getLoginRecord();
        sb.append("pkgName: ").append(YSDKSystem.getInstance().getAppPkgName()).append("\n");
        sb.append("appid: ").append(YSDKSystem.getInstance().getQQAppId()).append("\n");
        sb.append("wx_appkey: ").append(YSDKSystem.getInstance().getWXAppId()).append("\n");
        sb.append("qimei: ").append(YSDKApi.getQImei()).append("\n");
        sb.append("openid: ").append(ulr.open_id).append("\n");
        sb.append("pf: ").append(ulr.pf).append("\n");
        sb.append("pfkey: ").append(ulr.pf_key).append("\n");
        sb.append("防沉迷时长(秒，每5分钟刷新一次)：").append(AntiAddictionApi.getInstance().getGameDuration());

        return sb.toString();
    }

    UserLoginRet getLoginRecord() {
        return UserApi.getInstance().getLoginRecord();
    }

    public void setClipBoard(String str) {
        // Uses the current activity's clipboard service and replaces the primary clip with str as
        // plain text.
        ClipboardManager clipboard = (ClipboardManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", str));
    }
}
