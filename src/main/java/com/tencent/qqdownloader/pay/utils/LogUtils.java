/*
 * Formats debug lines with the thread name, thread id and calling class, method and line, and
 * prints them with Log.i only when PayConfig enables logging.
 */
package com.tencent.qqdownloader.pay.utils;

import android.util.Log;

import com.tencent.qqdownloader.pay.config.PayConfig;

/**
 * 本地日志打印.
 * 对外公开的调试方法为 LogUtils.logInfo(String tag, String log)
 * 本类主要打印了线程堆栈、调用情况等.
 */

public class LogUtils {

    public static String formatLog(String mesg) {
        try {
            String className = "<unknown>";
            StackTraceElement[] frames = new Throwable()
                    .fillInStackTrace().getStackTrace();
            //last frame is this module, skip it
            for (int i = 2; i < frames.length; ++i) {
                if (frames[i].getClass().equals(LogUtils.class)) {
                    continue;
                }
                className = frames[i].getClassName();
                try {
                    className = className.substring(className.lastIndexOf('.') + 1);
                    className = className.substring(className.lastIndexOf('$') + 1);
                } catch (NoSuchMethodError e) {
                }
                className += "." + frames[i].getMethodName() + "("
                        + frames[i].getLineNumber() + ")";
                break;
            }
            String threadName = Thread.currentThread().getName();
            long threadID = Thread.currentThread().getId();
            // The result looks like "[main:1] Inner.run(42): message".
            return String.format("[%s:%d] %s: %s", threadName, threadID, className, mesg);
        } catch (Throwable e) {
            System.gc();
            // On any failure logInfo prints only the ", " prefix.
            return "";
        }
    }

    /**
     * 本地log日志打印.该方法请不要在release版本中使用.
     *
     * @param tag log tag for filter
     * @param log log content
     */
    public static void logInfo(String tag, String log) {
        // When logging is off the stack trace is never built.
        if (PayConfig.isLogEnabled()) {
            Log.i(tag, ", " + formatLog(log));
        }


    }
}
