/* App-store SDK internal (missing): the message box's view/presenter contract, as MsgBoxPresenter uses it. */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

public interface MsgBoxContract {
    interface View {
        void setPresenter(Presenter presenter);

        void showMsg(MsgItem item);
    }

    interface Presenter {
        void start();
    }
}
