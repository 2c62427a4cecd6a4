/*
 * Stand-in for the app-store SDK's deferred stat queue: reports wait until the SDK is inited and
 * are sent on the next report().
 */
package com.tencent.ysdk.shell.module.stat.delayreport;

import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.ArrayList;
import java.util.List;

public class DelayReportManager {
    private static final DelayReportManager instance = new DelayReportManager();
    private final List<DelayReport> mReports = new ArrayList<>();

    public static DelayReportManager getInstance() {
        return instance;
    }

    public synchronized void addDelayReport(DelayReport report) {
        mReports.add(report);
    }

    public void report() {
        if (!YSDKSystem.getInstance().isInit()) {
            return;
        }
        List<DelayReport> reports;
        synchronized (this) {
            reports = new ArrayList<>(mReports);
            mReports.clear();
        }
        for (DelayReport report : reports) {
            report.report();
        }
    }
}
