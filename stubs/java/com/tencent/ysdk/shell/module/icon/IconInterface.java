/* App-store SDK internal (missing): the floating-icon module's calls, as IconModule implements them. */
package com.tencent.ysdk.shell.module.icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

public interface IconInterface {
    void showForcePopWindow(int nShowAd);

    void createGameAssistant();

    String getIconVersion();

    void notifyStateChange(String state, boolean bSuccess);

    void showIconBubble(MsgItem msg);

    void removeGameAssistant();

    void onResume();

    void onPause();

    void onDestroy();
}
