/*
 * Runs the game-assistant floating icon. When the icon switch is on, init sets up a UI-looper
 * handler and a background-looper handler and registers a login listener. A successful login of
 * type 0 or 1 posts a message to the background handler, which sends a menu request built from the
 * login record. A good response fills the shared FloatMenu and, the first time, posts the icon URL
 * to the UI handler, which queues a floating-window command to draw the icon. A failed login or
 * removeGameAssistant posts a removal to the UI handler.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.floatingwindow.AbstractFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.IconInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuRequest;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

public class IconModule extends Module implements IconInterface {
    public static final String TAG = "YSDK ICON";
    private static final int MSG_ICON_GET_SETTINGS = 1;
    private static final int MSG_ICON_SHOW_ICON = 2;
    private static final int MSG_ICON_REMOVE_ICON = 3;
    //ysdk 默认版本
    private static final String ICON_DEFAULT_VERSION = "YSDK_1";
    /**
     * Both handlers are created only in init with the switch on, so createGameAssistant and
     * removeGameAssistant need init to have run first.
     */
    private Handler mUiHandler = null;
    private Handler mBgHandler = null;
    /**
     * Set when the first good menu response shows the icon, and cleared on removal and in
     * onDestroy; it keeps repeated responses from showing the icon again.
     */
    private boolean mIconHasStart = false;
    //ysdk 版本
    private String mIconVersion = "";

    //初始化数据
    public IconModule() {
        this.name = "icon";
    }

    //初始化
    @Override
    public void init() {
        super.init();
        //如果开关不是开着的，就return
        if (!Config.isSwitchEnabled("YSDK_ICON_SWITCH",true)) {
            Logger.w(TAG, "icon is closed_init");
            return;
        }
        //获取icon 版本
        mIconVersion = Config.readConfig("YSDK_ICON_VERSION", ICON_DEFAULT_VERSION);

        //ui线程 目前只用于更新ui
        Looper looper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(looper);

        //后台线程looper，做后台事情
        looper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(looper);

        //用户监听登录，展示icon
        UserInnerLoginListener userInnerLoginListener = new UserInnerLoginListenerImp();
        UserApi.setUserInnerLoginListener(userInnerLoginListener);
    }

    @Override
    public void showForcePopWindow(int nShowAd) {
    }

    @Override
    public void createGameAssistant() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH",true)) {
            Logger.d(TAG, "createGameAssistant");

            //开始创建或更新图标
            mBgHandler.sendEmptyMessage(MSG_ICON_GET_SETTINGS);
        } else {
            Logger.w("createGameAssistant icon module is closed");
        }
    }

    @Override
    public String getIconVersion() {
        //如果开启，就获取
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH",true)) {
            Logger.d(TAG, "getIconVersion");
            return mIconVersion;
        } else {
            Logger.w("createGameAssistant icon module is closed");
            return "";
        }
    }

    @Override
    public void notifyStateChange(String state, boolean bSuccess) {
        // The state argument is not used, and the red point is refreshed whatever bSuccess says.
        Log.d(IconRedPointManager.TAG, "Icon notifyStateChange need Show RedPoint:" + bSuccess);
        IconManager.getInstance().updateIconViewRedPoint();
    }

    @Override
    public void showIconBubble(MsgItem mMsg) {
        Logger.d(IconRedPointManager.TAG, "showIconBubble");
        //show气泡
        IconManager.getInstance().showIconBubble(mMsg);
    }

    //创建游戏助手异步在数据源获取到
    private void createGameAssistantAsync() {
        // do request
        GetMenuResponseHandle handle = new GetMenuResponseHandle();

        //请求
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        String token = null;
        // Platform 7 sends the pay token, and every other platform sends the access token.
        if (7 == ret.platform) {
            token = ret.getPayToken();
        } else {
            token = ret.getAccessToken();
        }
        // The request carries the current menu tag from FloatMenu and reports back through
        // GetMenuResponseHandle.
        GetMenuRequest request = new GetMenuRequest(ePlatform.getEnum(ret.platform), ret.open_id,
                token, FloatMenu.getMenuInstance().getMenuTag(), handle);
        YSDKServer.getInstance().doRequest(request);
    }

    //创建游戏助手url,use  floatview 创建对应url view
    private void showGameAssistant(String url) {
        Logger.d(TAG, "showGameAssistant");
        // Hands the icon URL to the UI handler, which calls showGameAssistantAsync on the UI
        // looper.
        Message msg = new Message();
        msg.what = MSG_ICON_SHOW_ICON;
        msg.obj = url;
        mUiHandler.sendMessage(msg);
    }

    private void showGameAssistantAsync(Object result) {
        Logger.d(TAG, "showGameAssistantAsync " + (result == null ? true : false));
        try {
            // A null or non-String result becomes an empty string, so the command always gets a
            // non-null URL.
            final String finalResult = result instanceof String ? (String) result : "";
            // Drawing is not done here but queued through FloatingWindowManager as a command.
            AbstractFloatingWindowCommand command = new AbstractFloatingWindowCommand(1) {
                @Override
                protected void executeWithTryCatch() {
                    IconManager.getInstance().showIconWindow(finalResult);
                }

            };
            FloatingWindowManager.getInstance().addCommand(command);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    //异步
    @Override
    public void removeGameAssistant() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH",true)) {
            Logger.d(TAG, "removeGameAssistant");
            //开始移除图标
            mUiHandler.sendEmptyMessage(MSG_ICON_REMOVE_ICON);
        } else {
            Logger.w("createGameAssistant icon module is closed");
        }
    }

    private void removeGameAssistantAsync() {
        IconManager.getInstance().closeAllView();
        // Clearing the flag lets the next good menu response show the icon again.
        mIconHasStart = false;
        IconModuleStat.reportIconEvent("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync",
                null, StatConstants.EventType.Click, "icon");
    }

    @Override
    public void onResume() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH",true)) {
            Logger.d(TAG, "onResume");
            IconManager.getInstance().onResume();
        } else {
            Logger.w("onResume icon module is closed");
        }
    }

    @Override
    public void onPause() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH",true)) {
            Logger.d(TAG, "onPause");
            IconManager.getInstance().onPause();
        } else {
            Logger.w("onPause icon module is closed");
        }
    }

    @Override
    public void onDestroy() {
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH",true)) {
            Logger.d(TAG, "onDestroy");
            // Same teardown as removal, but it runs at once on the caller's thread and sends no
            // stat report.
            IconManager.getInstance().closeAllView();
            mIconHasStart = false;
        } else {
            Logger.w("onDestroy icon module is closed");
        }
    }

    @SuppressWarnings("unused")
    private class HandlerInUI extends Handler {
        //UI handler
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the UI looper passed in by init.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //显示游戏助手图标
                case MSG_ICON_SHOW_ICON:
                    showGameAssistantAsync(msg.obj);
                    break;
                case MSG_ICON_REMOVE_ICON:
                    removeGameAssistantAsync();
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    private class HandlerInBG extends Handler {
        //background handler
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the background looper; only the menu request is dispatched here.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ICON_GET_SETTINGS:
                    createGameAssistantAsync();
                    break;
                default:
                    break;
            }
        }
    }


    //获取icon菜单回调
    private class GetMenuResponseHandle implements HttpResponseHandler<GetMenuResponse> {

        public GetMenuResponseHandle() {
        }

        //回调
        public void onResponse(GetMenuResponse data) {
            // Only ret 0 updates FloatMenu; any other ret leaves the menu and the icon as they
            // were.
            Logger.d(TAG, data.toString());

            //如果获取数据正常
            if (data.ret == 0) {
                // show icon
                FloatMenu.getMenuInstance().setIconIsNew(data.iconIsNew);
                FloatMenu.getMenuInstance().setIconCanBeShowed(data.iconCanBeShowed);
                FloatMenu.getMenuInstance().setMsgNum(data.msg_num);
                FloatMenu.getMenuInstance().setMenuUrl(data.mMenuMsgUrl);
                FloatMenu.getMenuInstance().setMenuItems(data.mItems);

                // An empty item list overrides the iconCanBeShowed value set just above, so this
                // check must come after that setter.
                if (data.mItems.size() == 0) {
                    FloatMenu.getMenuInstance().setIconCanBeShowed(false);
                }

                // Menu state is refreshed on every good response, but the icon is shown only while
                // mIconHasStart is false.
                if (!mIconHasStart) {
                    showGameAssistant(data.mIconUrl);

                    showForcePopWindow(1);

                    mIconHasStart = true;
                }
            } else {
                Logger.d(TAG, "load icon get bad response, don't show icon");
            }
        }
    }

    private class UserInnerLoginListenerImp implements UserInnerLoginListener {

        String openid = null;

        public void OnLoginNotify(UserLoginRet ret) {
            // A null notification is ignored.
            if (ret == null) {
                return;
            }
            //如果是登录成功，而且登录类型为0或1，就创建游戏助手
            if (0 == ret.ret && 0 == ret.flag) {
                // A successful login of any other type neither creates nor removes the icon.
                if (ret.getLoginType() == 0 || 1 == ret.getLoginType()) {
                    openid = ret.open_id;
                    createGameAssistant();
                }
            } else {//只有登录成功了，才显示icon，
                // Any failure, meaning a nonzero ret or flag, removes the icon only if it was
                // shown.
                if (mIconHasStart) {
                    removeGameAssistant();
                }
            }
        }
    }
}
