/*
 * Stand-in for the app-store SDK's helpers: a bundle as "key=value" lines.
 */
package com.tencent.ysdk.shell.libware.util;

import android.os.Bundle;

import java.util.Vector;

public class CommonUtils {
    public static Vector<String> bundleToVector(Bundle bundle) {
        Vector<String> list = new Vector<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                list.add(key + "=" + bundle.get(key));
            }
        }
        return list;
    }
}
