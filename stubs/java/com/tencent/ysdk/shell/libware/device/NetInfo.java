/* App-store SDK internal (missing): the current network, as APNUtil reads it. */
package com.tencent.ysdk.shell.libware.device;

public class NetInfo {
    public int apn = APN.UN_DETECT;
    public boolean isWap;
    public String networkOperator = "";
    public int networkType;
    public String bssid = "";
}
