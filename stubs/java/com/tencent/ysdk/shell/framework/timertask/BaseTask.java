/*
 * Stand-in for the app-store SDK's timer task: TaskManager ticks once a minute and runs the task
 * every getMyInterval() ticks.
 */
package com.tencent.ysdk.shell.framework.timertask;

public abstract class BaseTask {
    private final String mTaskName;
    private int mNotifiedTimes = 0;

    public BaseTask(String taskName) {
        mTaskName = taskName;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public abstract void run();

    public abstract int getMyInterval();

    protected abstract int getNextEarlyRunTime();

    /**
     * The next run comes getNextEarlyRunTime() ticks from now instead of at the end of the interval.
     */
    public void letTaskRunEarly() {
        mNotifiedTimes = getMyInterval() - getNextEarlyRunTime();
    }

    public int getNotifiedTimes() {
        return mNotifiedTimes;
    }

    public void resetNotifiedTimes() {
        mNotifiedTimes = 0;
    }

    public void increaseNotifiedTimes() {
        mNotifiedTimes++;
    }
}
