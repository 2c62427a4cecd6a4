/*
 * Stand-in for the app-store SDK's floating window manager: floating-window commands (the icon)
 * wait until the game's main activity has been resumed, then run.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FloatingWindowManager {
    private static final FloatingWindowManager instance = new FloatingWindowManager();
    private final List<AbstractFloatingWindowCommand> mPending = new ArrayList<>();
    private Activity mResumed;

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    public synchronized void addCommand(AbstractFloatingWindowCommand command) {
        if (mResumed != null && !mResumed.isFinishing()) {
            command.execute();
        } else {
            mPending.add(command);
        }
    }

    public synchronized void onResume(Activity activity) {
        mResumed = activity;
        for (AbstractFloatingWindowCommand command : mPending) {
            command.execute();
        }
        mPending.clear();
    }
}
