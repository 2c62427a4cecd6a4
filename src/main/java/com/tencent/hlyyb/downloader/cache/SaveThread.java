/*
 * Runs one background thread, started by the constructor, that repeatedly asks a ChunkSource to
 * flush. When nothing was flushed, it paces itself by DownloadConfig.saveInterval, then parks
 * until wake is called. wake and cancelWake toggle a pending flag under one lock, while
 * interruptSleep cuts the paced sleep short through a second lock.
 */
package com.tencent.hlyyb.downloader.cache;

import android.os.SystemClock;

import com.tencent.hlyyb.downloader.config.DownloadConfig;

/**
 * 缓存数据保存线程
 *
 */
public final class SaveThread implements Runnable {


    /**
     * 待保存数据的来源
     */
    private ChunkSource source;

    /**
     * 立即执行标记
     */
    private volatile boolean wakePending = false;

    /**
     * 唤醒保存线程用的锁
     */
    private Object lock = new Object();

    /**
     * 用来确保写线程休眠可以被唤醒的对象
     */
    private Object sleepLock = new Object();

    /**
     * 是否处于休眠状态
     */
    private volatile boolean sleeping = false;

    /**
     * 构造方法
     */
    public SaveThread(ChunkSource source) {
        this.source = source;

        // The thread starts before the constructor returns, so source has to be assigned first, as
        // it is on the line above.
        Thread thread = new Thread(this, "HalleyDownload-SaveThread");
        thread.start();
    }

    /**
     * 唤醒保存线程
     */
    public final void wake() {
        synchronized (lock) {
            // Notifies only when the flag was clear, so a second wake before the loop reaches its
            // wait changes nothing.
            if (!wakePending) {
                wakePending = true;
                lock.notify();
            }
        }
    }

    /**
     * 取消某次唤醒
     */
    public final void cancelWake() {
        synchronized (lock) {
            if (wakePending) {
                wakePending = false;
            }
        }
    }

    /**
     * 中断写缓存数据到文件的sleep操作
     */
    public final void interruptSleep() {
        try {
            // Notifies only while the loop is in its timed sleep; a call at any other moment has
            // no effect.
            if (sleeping) {
                synchronized (sleepLock) {
                    sleepLock.notify();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 保存主循环
     */
    @Override
    public final void run() {
        while (true) {
            boolean flushed = false;
            long startSaveTime = SystemClock.elapsedRealtime();
            try {
                //尝试写入数据
                flushed = source.flush();
            } catch (Throwable t) {
            }
            long costTime = SystemClock.elapsedRealtime() - startSaveTime;


            if (!flushed) {
                //按保存间隔计算休眠时间
                long interval = DownloadConfig.saveInterval;
                // Sleeps for the rest of the interval. For example, an interval of 1000 and a 200
                // ms flush give an 800 ms sleep. A flush measured at 0 ms, or one that took at
                // least the whole interval, skips the sleep.
                if (costTime > 0 && costTime < interval) {
                    int sleepTime = (int) (interval - costTime);

                    try {
                        sleeping = true;
                        synchronized (sleepLock) {
                            sleepLock.wait(sleepTime);
                        }
                    } catch (Exception e) {
                    } finally {
                        sleeping = false;
                    }
                }
            }

            synchronized (lock) {
                // The loop never clears wakePending, so once it is set the loop keeps cycling
                // without waiting until cancelWake clears it.
                if (!wakePending) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
