/*
 * Stand-in for the analytics SDK's device id.
 */
package com.tencent.ydkbeacon.qimei;

public class Qimei {
    public String getQimeiNew() {
        return "";
    }
}
