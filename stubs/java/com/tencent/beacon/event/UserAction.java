/*
 * Stand-in for the analytics SDK the app-store SDK reports to: no analytics service here, events
 * go to the log and no device id is issued.
 */
package com.tencent.beacon.event;

import android.util.Log;

import java.util.Map;

public class UserAction {
    public static String getQIMEI() {
        return "";
    }

    public static boolean onUserAction(String eventName, boolean isSucceed, long elapse, long size, Map<String, String> params, boolean isRealTime) {
        Log.d("UserAction", eventName + " " + params);
        return true;
    }

    public static boolean onUserActionToTunnel(String appKey, String eventName, boolean isSucceed, long elapse, long size, Map<String, String> params, boolean isRealTime, boolean isImmediately) {
        // appKey and isImmediately are ignored in this stub, so tunnel events only reach the same
        // log line, unlike the analytics SDK, which sends them to that key's tunnel.
        return onUserAction(eventName, isSucceed, elapse, size, params, isRealTime);
    }
}
