/*
 * Stand-in for the app-store SDK's deferred stat report: a report held until the SDK has started.
 */
package com.tencent.ysdk.module.stat;

public class DelayReport {
    private final Runnable mTask;

    public DelayReport(Runnable task) {
        mTask = task;
    }

    public void report() {
        mTask.run();
    }
}
