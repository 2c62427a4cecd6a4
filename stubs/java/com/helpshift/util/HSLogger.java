// Stand-in for the support-desk SDK's logger (com.helpshift, internal).
package com.helpshift.util;

import android.util.Log;

public class HSLogger {
    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }
}
