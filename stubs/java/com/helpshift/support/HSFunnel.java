// Stand-in for the support-desk SDK's usage funnel (com.helpshift, internal): events go to the device log.
package com.helpshift.support;

import android.util.Log;

import org.json.JSONObject;

public class HSFunnel {
    public static void pushEvent(String type, JSONObject data) {
        Log.i("HSFunnel", type + " " + data);
    }
}
