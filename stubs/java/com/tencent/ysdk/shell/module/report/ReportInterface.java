/* App-store SDK internal (missing): the CGI speed-report module's call, as HaboReportModule implements it. */
package com.tencent.ysdk.shell.module.report;

public interface ReportInterface {
    void reportCgiRealTime(String command, long startTime, long reqSize, long rspSize, int responseCode);
}
