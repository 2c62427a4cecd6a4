/* App-store SDK internal (missing): statistics of the floating icon and its panels. */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.Map;

public class IconModuleStat {
    public static void reportIconBasicEvent(String event, int ret, String msg, Map<String, String> params) {
        StatHelper.reportApiEventWithDeviceInfo(event, ret, msg, params, System.currentTimeMillis(), true);
    }
}
