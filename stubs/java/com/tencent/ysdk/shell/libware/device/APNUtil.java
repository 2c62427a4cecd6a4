/*
 * Stand-in for the app-store SDK's network helper: operator and network type names.
 */
package com.tencent.ysdk.shell.libware.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class APNUtil {
    private static NetInfo sNetInfo = new NetInfo();

    /** The network as last read by refreshNetwork (UN_DETECT before the first read). */
    public static synchronized NetInfo getNetInfo(Context context) {
        return sNetInfo;
    }

    public static synchronized void refreshNetwork(Context context) {
        NetInfo info = new NetInfo();
        info.apn = getGroupNetType(context);
        info.networkOperator = getSimOperator(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            info.networkType = ni.getSubtype();
            String extra = ni.getExtraInfo();
            info.isWap = extra != null && extra.toLowerCase().contains("wap");
        }
        if (info.apn == APN.WIFI) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
            info.bssid = wi == null || wi.getBSSID() == null ? "" : wi.getBSSID();
        }
        sNetInfo = info;
    }

    public static int getGroupNetType(Context context) {
        String type = getNetworkType(context);
        return "none".equals(type) ? APN.NO_NETWORK : "wifi".equals(type) ? APN.WIFI : APN.MOBILE;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }

    public static String getApnName(Context context) {
        return getNetworkType(context);
    }

    public static String getNetWorkName(Context context) {
        return getNetworkType(context);
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
