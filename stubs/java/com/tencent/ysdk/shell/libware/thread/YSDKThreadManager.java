/*
 * Stand-in for the app-store SDK's thread helper: a worker pool, the UI looper (id 0) and one
 * background looper (id 1).
 */
package com.tencent.ysdk.shell.libware.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YSDKThreadManager {
    private static final YSDKThreadManager instance = new YSDKThreadManager();
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    private HandlerThread mBgThread;

    public static YSDKThreadManager getInstance() {
        return instance;
    }

    public void start(Runnable task) {
        mPool.execute(task);
    }

    public void runOnUIThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void postDelayOnUIThread(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    public synchronized Looper getLooper(int threadId) {
        if (threadId == 0) {
            return Looper.getMainLooper();
        }
        if (mBgThread == null) {
            mBgThread = new HandlerThread("ysdk_bg");
            mBgThread.start();
        }
        return mBgThread.getLooper();
    }
}
