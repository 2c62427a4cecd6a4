/* App-store SDK internal (missing): one queued report, its Bundle's strings kept as a serialisable map. */
package com.tencent.ysdk.shell.module.report.impl;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

public class BaseData implements Serializable {
    public HashMap<String, String> attrs = new HashMap<String, String>();

    public BaseData(Bundle b) {
        for (String key : b.keySet()) {
            attrs.put(key, b.getString(key));
        }
    }
}
