/*
 * Stand-in for the app-store SDK's base result: ret 0 is success, flag the reason code.
 */
package com.tencent.ysdk.framework.common;

public class BaseRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";

    @Override
    public String toString() {
        return "ret=" + ret + " flag=" + flag + " msg=" + msg;
    }
}
