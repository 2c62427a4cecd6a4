/* App-store SDK internal (missing): the message-box module's calls. */
package com.tencent.ysdk.shell.module.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;

public interface MsgBoxInterface {
    void showMsgBoxObj(MsgItem item);

    void showMsgBoxJson(String json);
}
