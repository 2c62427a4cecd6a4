/*
 * Stand-in for the app-store SDK's instruction execution report parameters.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam;

import com.tencent.ysdk.framework.common.ePlatform;

public class ReportExecuteRequestParam {
    public String ruleName = "";
    public String instrTraceId = "";
    public int execTime;
    public ePlatform platform = ePlatform.None;
    public String openId = "";
}
