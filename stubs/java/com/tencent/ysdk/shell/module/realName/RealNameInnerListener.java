/*
 * Stand-in for the app-store SDK's real-name result listener.
 */
package com.tencent.ysdk.shell.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;

public interface RealNameInnerListener {
    void OnRegisterRealNameNotify(BaseRet ret);
}
