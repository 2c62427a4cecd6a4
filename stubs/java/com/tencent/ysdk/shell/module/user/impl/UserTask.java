/*
 * Stand-in for the app-store SDK's timed login re-check: after a good login the stored token is
 * checked again every 30 minutes.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.module.user.UserApi;

public class UserTask extends BaseTask {
    public UserTask() {
        super("YSDKAutoLogin");
    }

    @Override
    public void run() {
        UserApi.getInstance().autoLogin();
    }

    @Override
    public int getMyInterval() {
        return 30;
    }

    @Override
    protected int getNextEarlyRunTime() {
        return 1;
    }
}
