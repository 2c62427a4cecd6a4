// Stand-in for Fabric, the crash-reporting service's start-up (retired service): it only notes the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    /**
     * Fabric's own with takes Kit objects, starts each kit and returns the Fabric instance; this
     * one starts nothing and returns nothing.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName());
        }
    }
}
