/*
 * Forwards each MsgItem from the data source straight to the view's showMsg. The constructor
 * registers itself as the view's presenter, and start does nothing.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * to show message
 */

public class MsgBoxPresenter implements MsgBoxContract.Presenter, MsgBoxDataSource.OnNewDataListener {

    private MsgBoxContract.View mView;

    public MsgBoxPresenter(MsgBoxContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void onNewData(MsgItem msgItem) {
        mView.showMsg(msgItem);
    }

    @Override
    public void start() {
    }

}
