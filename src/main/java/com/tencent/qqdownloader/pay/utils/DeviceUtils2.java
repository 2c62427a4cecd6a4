/*
 * Static helpers read device identifiers (wlan0 MAC, IMEI, IMSI and a SIM info array) and check
 * array slots. Each returns an empty string, null or false instead of throwing, and the telephony
 * readers first check READ_PHONE_STATE.
 */
package com.tencent.qqdownloader.pay.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.qqdownloader.pay.utils.kapalaiadapter.AdapterFlags;
import com.tencent.qqdownloader.pay.utils.kapalaiadapter.SimInfoProvider;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 设备、SIM卡信息获取
 */
public class DeviceUtils2 {

    /**
     * 获取的wlan的MAC
     */
    public static String getWlanMacAddress() {
        // Stays empty when no interface named wlan0 reports a hardware address.
        String mac = "";
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            if (enumeration != null) {
                // getHardwareAddress is called by reflection; the instanceof test skips interfaces
                // that return null.
                Class clazz = Class.forName("java.net.NetworkInterface");
                Method method = clazz.getMethod("getHardwareAddress");
                while (enumeration.hasMoreElements()) {
                    NetworkInterface nw = enumeration.nextElement();
                    Object obj = method.invoke(nw);
                    if (obj instanceof byte[]) {
                        byte[] buf = (byte[]) obj;
                        if (nw.getName().equalsIgnoreCase("wlan0")) {
                            StringBuffer macSb = new StringBuffer();
                            // Bytes are joined with '-', so {0x0A, 0xFF} gives "0A-FF"; an empty
                            // address makes buf[-1] throw, which is caught and yields "".
                            for (int i = 0; i < buf.length - 1; i++) {
                                macSb.append(toHexByte(buf[i]));
                                macSb.append("-");
                            }
                            macSb.append(toHexByte(buf[buf.length - 1]));
                            return macSb.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    private static String toHexByte(byte b) {
        final String base = "00";
        // toHexString sign-extends negative bytes, so -1 gives "ffffffff". After upper-casing and
        // the "00" prefix, the last two characters give "FF"; 10 gives "000A" and then "0A".
        String str = base + Integer.toHexString(b).toUpperCase();
        int length = str.length();
        return str.substring(length - 2, length);
    }

    public static String getImei(Context context) {
        /* 先判断读设备信息的权限是否打开，否则会抛出异常 */
        int flag = -1;
        try {
            // A failure while checking leaves flag at -1, which is treated as not granted.
            flag = context
                    .checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
        }
        if (flag != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                return "";
            }
            return imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * False for a null array, an index out of range, or a null or empty element, because each such
     * case either fails the test or throws inside the try.
     */
    public static boolean isNonEmptyAt(String[] arr, int index) {
        boolean result = true;
        try {
            if (arr[index] == null || TextUtils.isEmpty(arr[index])) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static String getImsi(Context context) {
        /* 先判断读设备信息的权限是否打开，否则会抛出异常 */
        int flag = context
                .checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        // 0 is the value of PERMISSION_GRANTED; unlike getImei, the permission check sits outside
        // the try.
        if (flag != 0) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = manager.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                return "";
            }
            return imsi;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Returns null rather than "" when permission is missing, the reader returns nothing, or the
     * read throws.
     */
    public static String[] getSimInfo(Context context) {
        /* 先判断读设备信息的权限是否打开，否则会抛出异常 */
        int flag = -1;
        try {
            flag = context
                    .checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        } catch (Exception e) {
        }
        if (flag != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            String[] simInfo = null;
            // AdapterFlags decides which SimInfoProvider reader is used.
            if (!AdapterFlags.useAlternateSimReader) {
                simInfo = SimInfoProvider.getInstance().readSimInfo(context);
            } else {
                simInfo = SimInfoProvider.getInstance().readSimInfoAlternate(context);
            }
            if (simInfo == null || simInfo.length == 0) {
                return null;
            }
            return simInfo;
        } catch (Exception e) {
            return null;
        }
    }
}
