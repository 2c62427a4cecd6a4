/*
 * Stand-in for the app-store SDK's play-time report parameters (factType 11 start, 12 tick, 13 end).
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam;

import com.tencent.ysdk.framework.common.ePlatform;

public class JudgeTimingRequestParam {
    public String context = "";
    public int factType;
    public int duration;
    public int visitorSwitch;
    public ePlatform platform = ePlatform.None;
    public String openId = "";
}
