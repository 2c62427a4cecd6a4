/*
 * Stand-in for the analytics SDK's report entry: no analytics service here, so no device id.
 */
package com.tencent.ydkbeacon.event.open;

import com.tencent.ydkbeacon.qimei.Qimei;

public class BeaconReport {
    private static final BeaconReport instance = new BeaconReport();

    public static BeaconReport getInstance() {
        return instance;
    }

    public Qimei getQimei() {
        return null;
    }
}
