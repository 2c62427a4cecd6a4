/*
 * App-store SDK (missing from the tree, written here): module "msgbox": joins the message sources (MsgBoxDataSource)
 * to the presenter and the tips view that shows each message.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxInterface;

/**
 * The presenter and data source are built in init, not in the constructor, so both show methods
 * need init to have run first.
 */
public class MsgBoxModule extends Module implements MsgBoxInterface {
    private MsgBoxPresenter mPresenter;
    private MsgBoxDataSource mDataSource;

    public MsgBoxModule() {
        name = "msgbox";
    }

    @Override
    public void init() {
        super.init();
        // The data source is given the presenter, so JSON messages and direct items reach the same
        // presenter.
        mPresenter = new MsgBoxPresenter(new MsgBoxView());
        mDataSource = new MsgBoxDataSource(mPresenter);
    }

    @Override
    public void showMsgBoxObj(final MsgItem item) {
        // The presenter is called on the UI thread, and the item is captured as final so the
        // runnable can use it.
        YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.onNewData(item);
            }
        });
    }

    @Override
    public void showMsgBoxJson(String json) {
        // Unlike showMsgBoxObj, this is not posted to the UI thread here; the data source is
        // called on the caller's thread.
        mDataSource.showJsonMsg(json);
    }
}
