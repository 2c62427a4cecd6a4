/*
 * Tries to wake another installed app. It starts a service in that package, then binds to the same
 * service, and if the bind fails it launches an instrumentation component of that package instead.
 * A failed launch reschedules this same object on the thread manager, so retryCount is shared by
 * every rerun of run(). Each final outcome is reported as a stat event with the user's login
 * platform and open id.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class WakeUpTask implements Runnable {


    private static final String TAG = "YSDK WakeUpTask";
    /**
     * Maximum number of reschedules after the first attempt; with 2, run() executes at most three
     * times.
     */
    private final int retryTimes;
    private int retryCount;
    private Context context;
    private YSDKThreadManager threadManager;

    public WakeUpTask(int retryTimes) {
        this.retryTimes = retryTimes;
        context = YSDKSystem.getInstance().getApplicationContext();
        threadManager = YSDKThreadManager.getInstance();
    }

    @Override
    public void run() {
        // An exception from starting or binding is reported as an error and ends this attempt
        // without scheduling a retry.
        try {
            if (null == context) {
                return;
            }
            Intent intent = getMyAppIntent(context);
            context.startService(intent);
            realWakeUp(context);
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }
    }

    /**
     * Returns true when the bind or the instrumentation launch succeeds, and false when a retry
     * was scheduled or the last launch failed.
     */
    boolean realWakeUp(final Context context) {

        // Both callbacks are empty, so the return value of bindService is the only part of the
        // bind this method reads.
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(getMyAppIntent(context), conn,
                Context.BIND_AUTO_CREATE)) {
            Bundle args = new Bundle();
            args.putString("from", context.getPackageName());
            args.putString("via", "ysdk");
            boolean result = context.startInstrumentation(new ComponentName(
                    "com.tencent.android.qqdownloader",
                    "com.live.watermelon.Instrumentation"), null, args);

            // 重试
            if (!result && retryCount < retryTimes) {
                // Rescheduling reruns run(), so startService is sent again before the next bind
                // attempt.
                retryCount++;
                threadManager.start(this);
                return false;
            } else {//最终状态,上报结果
                // Reached when the launch succeeded or retries are used up; wake_up_type 1 marks
                // the instrumentation path.
                int ret = result ? 0 : -1;
                Map<String, String> extras = new HashMap<>();
                extras.put("wake_up_type", Integer.toString(1));
                reportWakeUpEvent(ret, extras);
            }
            return result;
        } else {
            // Unbinding right after a successful bind leaves no connection held; the bind's
            // success alone is reported with wake_up_type 0.
            context.unbindService(conn); // 唤醒成功
        }
        //成功亦上报
        Map<String, String> extras = new HashMap<>();
        extras.put("wake_up_type", Integer.toString(0));
        reportWakeUpEvent(0, extras);
        return true;
    }

    /**
     * The service start and the bind both use this explicit intent; the instrumentation path sends
     * the same from and via values in a Bundle.
     */
    Intent getMyAppIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtra("from", context.getPackageName());
        intent.putExtra("via", "ysdk");
        intent.setComponent(new ComponentName("com.tencent.android.qqdownloader",
                "com.tencent.assistant.sdk.SDKSupportService"));
        return intent;
    }

    void reportWakeUpEvent(int ret, Map<String, String> extras) {
        UserLoginRet ulr = UserApi.getInstance().getLoginRecord();
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Wake_Up", ret, "ysdk wake up yyb", ulr.platform, ulr.open_id, extras, System.currentTimeMillis(), true);
    }

    void reportWakeUpEvent(int ret) {
        reportWakeUpEvent(ret, null);
    }

}
