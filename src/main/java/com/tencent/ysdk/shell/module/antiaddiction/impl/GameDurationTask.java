/*
 * Periodically reports play time for anti-addiction timing. Each run measures the seconds since
 * the previous run, or since construction, and restarts that clock. It then sends a
 * JudgeTimingRequest built from the current login record, and the handler given to the constructor
 * receives the server's answer. The start timestamp, in epoch seconds, is the only state carried
 * from one run to the next.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.request.JudgeTimingRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GameDurationTask extends BaseTask {
    // 轮询时间间隔
    private static final int INTERVAL = 5;

    // 游戏时长向服务器提交时，大于最大时长以上的统一提交为最大时长
    private static final int MAX_ANTI_DURATION = 300;

    public static final String TASK_NAME = "YSDKGameDuration";

    private AntiAddictModule.JudgeTimingResponseHandler mHandler;
    private long mStartTime = System.currentTimeMillis() / 1000;
    private boolean mIsVisitorSwitch;

    public GameDurationTask(AntiAddictModule.JudgeTimingResponseHandler handler, boolean isVisitorSwitch) {
        super(TASK_NAME);
        this.mHandler = handler;
        this.mIsVisitorSwitch = isVisitorSwitch;
    }

    @Override
    public void run() {
        // Measured before mStartTime is reset; swapping these two lines would report about 0
        // seconds on every run.
        int duration = getDuration();
        mStartTime = System.currentTimeMillis() / 1000;

        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        JudgeTimingRequestParam param = new JudgeTimingRequestParam();
        param.factType = 12;
        param.platform = ePlatform.getEnum(ret.platform);
        param.openId = ret.open_id;
        param.duration = duration;
        param.visitorSwitch = mIsVisitorSwitch ? 1 : 0;

        JudgeTimingRequest request = new JudgeTimingRequest(param, mHandler);
        YSDKServer.getInstance().doRequest(request);
    }

    public int getDuration() {
        // Whole seconds since mStartTime, capped at 300: 7 seconds elapsed gives 7, and 420
        // seconds gives 300.
        int duration = (int)(System.currentTimeMillis() / 1000 - mStartTime);
        if (duration >= MAX_ANTI_DURATION) {
            duration = MAX_ANTI_DURATION;
        }

        return duration;
    }

    @Override
    protected int getNextEarlyRunTime() {
        return 0;
    }

    @Override
    public int getMyInterval() {
        return INTERVAL;
    }
}
