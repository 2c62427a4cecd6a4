/*
 * Shows a message bubble on the assistant icon, throttled by a timestamp kept in shared
 * preferences. interceptBubble blocks the bubble when the message or its action is missing, when
 * the action type is 0, when the stored timestamp is not a Long, or when less than five seconds
 * have passed since the last show. executeInner shows the bubble, stores the current time and
 * reports a stat event with app and login details.
 */
package com.tencent.ysdk.shell.module.icon.impl.bubble;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class BubbleCommandImpl extends AbstractBubbleCommand {

    /**
     * For example, a last show at 10000 ms and now at 13000 ms gives 3000 < 5000, so the bubble is
     * intercepted; at 16000 ms it is shown.
     */
    private static final long SHOW_BUBBLE_TIMESTAMP_GAP = 5 * 1000L;
    private MsgItem mMsg;

    public BubbleCommandImpl(MsgItem msg) {
        mMsg = msg;
    }

    @Override
    protected void executeInner() {
        IconManager.getInstance().showIconBubble(mMsg);
        // Stored after showing, so the next interceptBubble measures its gap from this show.
        AppSharePreferenceMgr.put("key_last_show_bubble_timestamp", System.currentTimeMillis());
        reportBubbleEvent();
    }

    @Override
    protected boolean interceptBubble() {
        if (mMsg == null || mMsg.getMsgAction() == null
                || mMsg.getMsgAction().getActionType() == 0) {
            return true;
        }
        // The 0L default means the first bubble ever passes the gap check.
        Object lastShowBubbleTimeStamp = AppSharePreferenceMgr.get("key_last_show_bubble_timestamp", 0L);
        long timeStamp = 0L;
        if (lastShowBubbleTimeStamp instanceof Long) {
            timeStamp = (Long) lastShowBubbleTimeStamp;
        } else {
            return true;
        }

        return System.currentTimeMillis() - timeStamp < SHOW_BUBBLE_TIMESTAMP_GAP;
    }

    private void reportBubbleEvent() {
        Map<String,String > ext = new HashMap<String, String>();
        ext.put("app_name", PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()));
        ext.put("media_type", YSDKSystem.getInstance().getAppPkgName());
        ext.put("media_version", PackageUtils.getAppVersionName(YSDKSystem.getInstance().getApplicationContext()));
        ext.put("media_channel", YSDKSystem.getInstance().getChannelId());
        ext.put("log_version", YSDKSystem.getInstance().getVersion());
        ext.put("bubbleType", Integer.toString(mMsg.getMessageType()));
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Bubble_Show", 0, "bubble show", userLoginRet.platform, userLoginRet.open_id, ext, System.currentTimeMillis(), true);
    }
}
