/*
 * Stand-in for the app-store SDK's QQ login configuration check: QQ_APP_ID must be set.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

public class QQUserModuleSelfCheck {
    public static void checkSDKConfig() {
        if (YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getQQAppId())) {
            BaseModuleSelfCheck.printConfigErrorInfo("QQ_APP_ID is missing in ysdkconf.ini");
        }
    }
}
