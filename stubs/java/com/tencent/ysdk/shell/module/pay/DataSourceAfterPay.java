/*
 * App-store SDK internal (missing): the message box's after-pay source: on the pay module's local
 * broadcast it asks the server for the messages of that scene and shows them.
 */
package com.tencent.ysdk.shell.module.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxDataSource;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.user.UserApi;

public class DataSourceAfterPay extends BroadcastReceiver {
    private final MsgBoxDataSource mDataSource;

    public DataSourceAfterPay(MsgBoxDataSource dataSource) {
        mDataSource = dataSource;
        LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext())
                .registerReceiver(this, new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        if (ret.ret != 0) {
            return;
        }
        GetMsgListRequest request = new GetMsgListRequest(GetMsgListRequest.SCENE.afterPay, ePlatform.getEnum(ret.platform),
                ret.open_id, ret.getAccessToken(), "", new HttpResponseHandler<GetMsgListResponse>() {
            @Override
            public void onResponse(final GetMsgListResponse response) {
                if (response.ret != 0) {
                    return;
                }
                YSDKThreadManager.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        for (MsgItem item : response.msgList.values()) {
                            mDataSource.mOnNewDataListener.onNewData(item);
                        }
                    }
                });
            }
        });
        YSDKServer.getInstance().doRequest(request);
    }
}
