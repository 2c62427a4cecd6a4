/*
 * Stand-in for the app-store SDK's play-time stat: reports the minutes in the foreground every
 * 5 minutes.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

public class UserDurationTask extends BaseTask {
    private long mStartTime = System.currentTimeMillis();

    public UserDurationTask() {
        super("YSDKDuration");
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<>();
        params.put("duration", String.valueOf((System.currentTimeMillis() - mStartTime) / 1000));
        mStartTime = System.currentTimeMillis();
        StatHelper.reportApiEventWithDeviceInfo(StatHelper.EVENT_USER_GAME_DURATION, 0, "user duration", params);
    }

    @Override
    public int getMyInterval() {
        return 5;
    }

    @Override
    protected int getNextEarlyRunTime() {
        return 0;
    }
}
