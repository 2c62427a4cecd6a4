/*
 * Stand-in for the app-store SDK's WeChat login configuration check: WX_APP_ID must be set.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

public class WXUserModuleSelfCheck {
    public static void checkSDKConfig() {
        if (YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getWXAppId())) {
            BaseModuleSelfCheck.printConfigErrorInfo("WX_APP_ID is missing in ysdkconf.ini");
        }
    }
}
