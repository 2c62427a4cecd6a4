/*
 * Stand-in for the app-store SDK's real-name submission parameters.
 */
package com.tencent.ysdk.shell.module.realName.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;

public class RegisterRealNameRequestPara {
    public String access_token = "";
    public String real_name = "";
    public String cert_id = "";
    public String cert_type = "";
    public ePlatform platform = ePlatform.None;
    public String open_id = "";
}
