package com.tencent.ydkbeacon.qimei;

/**
 * Stand-in for the analytics SDK's device id.
 */
public class Qimei {
    public String getQimeiNew() {
        return "";
    }
}
