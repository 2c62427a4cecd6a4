/* App-store SDK internal (missing): a floating-window command with a priority, run by FloatingWindowManager. */
package com.tencent.ysdk.shell.framework.floatingwindow;

public abstract class AbstractFloatingWindowCommand {
    protected final int mPriority;

    public AbstractFloatingWindowCommand(int priority) {
        mPriority = priority;
    }

    protected abstract void executeWithTryCatch();

    void execute() {
        try {
            executeWithTryCatch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
