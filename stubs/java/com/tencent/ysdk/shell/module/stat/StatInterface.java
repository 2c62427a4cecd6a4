/*
 * Stand-in for the app-store SDK's stat module interface (no stat module is built here).
 */
package com.tencent.ysdk.shell.module.stat;

import java.util.Map;

public interface StatInterface {
    boolean reportEvent(String eventCode, boolean isSamplingEvent, long costTime, long sourceSize, Map<String, String> params, Map<String, String> extraParams, boolean isNeedEncode);

    void reportEvent(String event, Map<String, String> params, boolean isRealTime);

    String getIMEI();

    void switchBeaconStrategy(boolean isOn);
}
