/*
 * Collects device, hardware, network and identifier details through static methods that return
 * strings or numbers, and in most paths falls back to "", -1, 0 or a placeholder instead of
 * throwing. The Android ID, IMEI and IMSI lookups share a concurrent cache and a per-key attempt
 * counter, so each platform query runs at most five times for a key until it yields a value.
 * Screen size, density, CPU details and total memory are kept in static fields, where a sentinel
 * value means "not read yet". Both MAC getters return "" until
 * setSensitivePermissionSwitchStatus(true) has been called. getAllDeviceInfo,
 * getDeviceinfoForCgiReport, buildImei2 and buildImei2WithOAID combine the single getters into
 * JSON or delimited strings.
 */
package com.tencent.ysdk.shell.libware.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.beacon.event.UserAction;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.qimei.Qimei;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.apk.PermissionUtils;
import com.tencent.ysdk.shell.libware.file.FileUtil;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机信息的工具类
 */
public class DeviceUtils {
    /**
     * The MAC lookups use this placeholder to mean "no real address". getLocalMacAddress and
     * getMacAddress compare a result against it to decide whether to try the next source.
     */
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private static final String ANDROID_ID = "ANDROID_ID";
    private static final String IMEI = "IMEI";
    private static final String IMSI = "IMSI";
    private static final String APN_PROP_PROXY = "proxy";
    private static final int OS_ANDROID = 1;
    private static final int OS_IOS = 2;
    /**
     * Holds identifiers that were read successfully, under the keys ANDROID_ID, IMEI and IMSI.
     * Only non-empty values are put here, so a hit always means a usable value, and a miss falls
     * through to the platform query.
     */
    private static final Map<String, String> DEVICE_INFO_CACHE = new ConcurrentHashMap<>();
    /**
     * isGetDeviceInfoOutOfLimit counts the platform queries for each key here. Counts are never
     * reset or removed, so a key that reaches the maximum stays blocked for the rest of the
     * process unless its value was cached before that.
     */
    private static final Map<String, Integer> GET_DEVICE_INFO_TRY_COUNT_MAP = new ConcurrentHashMap<>();
    /**
     * With this value of 5, the sixth uncached lookup for a key, and every lookup after it,
     * returns "" without querying the platform.
     */
    private static final int GET_DEVICE_INFO_MAX_TRY_COUNT = 5;
    /**
     * These fields are filled on first use. An empty string, 0 or -1 marks "not read yet", and
     * each getter below tests exactly that sentinel before reading again.
     */
    private static String mCPUName = "";
    private static float mDpi = 0;
    private static int mCpuCoreNumber = 0;
    /**
     * Stays -1 until queryCpuInfoInner finishes a full pass. It then becomes 1 if a line
     * containing "arch64" was seen, else 0.
     */
    private static int mIs64bit = -1;
    private static String mCPUArchitecture = "";
    private static long mTotalMemory = -1;
    private static int mScreenHeight = 0;
    private static int mScreenWidth = 0;
    /**
     * Off by default. Only getLocalMacAddress and getMacAddress read it, and both return "" while
     * it is false.
     */
    private static boolean sIsSensitivePermissionSwitchOpen = false;

    /**
     * 获取操作系统类型
     *
     * @return OS_ANDROID
     */
    public static int getOS() {
        return OS_ANDROID;
    }

    /**
     * SDK授权的敏感权限开关
     */
    public static void setSensitivePermissionSwitchStatus(boolean enabled) {
        // The flag is a plain static and not volatile, so a change made on one thread is not
        // guaranteed to be seen at once by another thread.
        sIsSensitivePermissionSwitchOpen = enabled;
    }

    /**
     * 获取屏幕的分辨率
     *
     * @param context the Context object.
     * @return 分辨率，宽*高 比如“480*800”
     */
    public static String getResolution(Context context) {
        // This value is not cached, so it follows the current orientation. A 1080x1920 screen
        // reads "1080*1920" upright and "1920*1080" after rotation. Any exception, a null context
        // included, gives "".
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm == null) {
                return "";
            }
            return dm.widthPixels + "*" + dm.heightPixels;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 获取绝对的分辨率
     *
     * @param context 上下文
     * @return 绝对分辨率，宽*高 比如“480*800”
     */
    public static String getAbsolutelyResolution(Context context) {
        try {
            // The size is computed once. After both fields are non-zero, the stored pair is
            // returned even if the screen later rotates or the configuration changes.
            if ((mScreenWidth == 0) || (mScreenHeight == 0)) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                if (dm == null) {
                    return "";
                }
                if (context == null || context.getResources() == null || context.getResources().getConfiguration() == null) {
                    return "";
                }
                // In landscape, the metrics width and height are swapped before they are stored,
                // so the pair always follows the portrait layout. For example, landscape metrics
                // of 1920x1080 are stored as width 1080 and height 1920, and returned as
                // "1080*1920".
                int orientation = context.getResources().getConfiguration().orientation;
                // 竖屏
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    mScreenWidth = dm.widthPixels;
                    mScreenHeight = dm.heightPixels;
                } else {
                    mScreenHeight = dm.widthPixels;
                    mScreenWidth = dm.heightPixels;
                }
            }
            return mScreenWidth + "*" + mScreenHeight;
        } catch (Throwable e) {
        }
        // Only reached when an exception was thrown above.
        return "";
    }


    /**
     * 获取手机的android id 此接口仅供内部调用
     *
     * @param context 上下文
     * @return android_id，随机字符串
     */
    public static String getAndroidIdInPhone(final Context context) {
        // The cache is checked first. A hit skips the attempt counter, so only misses use up the
        // five-query budget.
        String androidid = getValueFromCacheIfExistAndNotNull(ANDROID_ID);
        if (!TextUtils.isEmpty(androidid)) {
            return androidid;
        }
        // The attempt is counted even if the query then fails or returns empty, so repeated empty
        // results use up the budget.
        if (isGetDeviceInfoOutOfLimit(ANDROID_ID)) {
            return "";
        }

        try {
            // 获取并保存 android id
            androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            // A failure is reported and treated as empty. The cache stays untouched, so a later
            // call can retry while the budget lasts.
            StatHelper.reportStatError(null, e);
            androidid = "";
        }
        if (TextUtils.isEmpty(androidid)) {
            return "";
        }
        DEVICE_INFO_CACHE.put(ANDROID_ID, androidid);
        return androidid;
    }

    /**
     * 从sdcard拿androiid
     *
     * @param context 上下文
     * @return androiid从sdcard拿 甚至有可能为null
     */
    public static String getAndroidIdInSdCard(final Context context) {
        // Reads a hidden ".aid" file under FileUtil's common root directory. The result is
        // whatever FileUtil.read returns, with no caching or checking here.
        return FileUtil.read(FileUtil.getCommonRootDir(context) + "/.aid");
    }

    /**
     * 获取双卡上的 imei2
     * 需要 android.permission.READ_PHONE_STATE 权限
     *
     * @param context 上下文
     * @return imei2 获取不到时返回空字符串
     */
    @SuppressLint("MissingPermission")
    public static String getImei2(Context context) {
        // The permission is checked before anything else. Unlike getImei, this method has no
        // cache, no attempt limit and no upper API-level cut-off.
        if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
            return "";
        }
        String imei2 = "";
        try {
            // 高版本才支持
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 用户双卡机抓取第二张卡的IMEI
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return "";
                }
                // Index 1 selects the second SIM slot. getDeviceId(int) needs API 23, hence the
                // version check; below that level the initial "" is returned.
                imei2 = tm.getDeviceId(1);
                if (TextUtils.isEmpty(imei2)) {
                    return "";
                }
                return imei2;
            }
        } catch (Exception e) {
            Logger.e("get imei2 err");
        }
        return imei2;
    }

    /**
     * 获取设备的imei 需要 android.permission.READ_PHONE_STATE 权限
     *
     * @param context 上下文
     * @return imei 返回null或空字符串
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // On API 29 and above, this returns "" before the cache or the counter is consulted, so no
        // attempts are used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        String imei = getValueFromCacheIfExistAndNotNull(IMEI);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        try {
            // The permission is checked before the attempt limit, so calls made without the
            // permission do not use up the budget.
            if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
                return "";
            }
            if (isGetDeviceInfoOutOfLimit(IMEI)) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // The raw result is returned as it is, so a null from getDeviceId reaches the caller.
            // Only non-empty values are cached.
            imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                DEVICE_INFO_CACHE.put(IMEI, imei);
            }
        } catch (Exception e) {
            // The exception is reported, and the method returns whatever imei held at that point:
            // "" if the query never completed.
            StatHelper.reportStatError(null, e);

        }
        return imei;
    }

    /**
     * 获取IMSI号，如果没有返回null 需要 android.permission.READ_PHONE_STATE 权限
     *
     * @param context 上下文
     * @return IMSI号 返回null或空字符串
     */
    @SuppressLint("MissingPermission")
    public static String getImsi(Context context) {
        // Follows getImei step for step, using getSubscriberId and the IMSI cache key. This
        // includes the early return on API 29 and above, and the order of permission check before
        // attempt limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        String imsi = getValueFromCacheIfExistAndNotNull(IMSI);
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        try {
            if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
                return "";
            }

            if (isGetDeviceInfoOutOfLimit(IMSI)) {
                return "";
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            imsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(imsi)) {
                DEVICE_INFO_CACHE.put(IMSI, imsi);
            }
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);

        }
        return imsi;
    }

    /**
     * 获取Qimei
     */

    public static String getQImei() {
        // Exceptions from UserAction.getQIMEI are printed and swallowed. Any value that
        // YSDKTextUtils.ckIsEmpty reports as empty becomes "".
        String qimei = "";
        try {
            qimei = UserAction.getQIMEI();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (YSDKTextUtils.ckIsEmpty(qimei)) {
            return "";
        }
        return qimei;
    }

    /**
     * 获取Qimei36
     */
    public static String getQImei36() {
        // If BeaconReport gives no Qimei object, this returns "" without calling getQimeiNew.
        // Otherwise, errors from getQimeiNew are reported and also end in "".
        Qimei qimei = BeaconReport.getInstance().getQimei();
        if (qimei == null) {
            return "";
        }

        String qimei36 = "";
        try {
            qimei36 = qimei.getQimeiNew();
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }

        if (TextUtils.isEmpty(qimei36)) {
            return "";
        }
        return qimei36;
    }

    /**
     * 获取手机品牌
     *
     * @return 手机品牌，比如 LGE
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取手机生产商
     *
     * @return 手机生产商，比如 LGE
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号，比如 Nexus 5
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备的system版本
     *
     * @return system版本 比如4.3
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 直接通过文件获取RAM信息(因为需要访问proc/meminfo，可能出现访问文件受限的问题)
     *
     * @return RAM值(字节)
     */
    public static String getRAMInfo() {
        // Reads only the first line of /proc/meminfo. For example, "MemTotal:  3906144 kB" splits
        // on whitespace to index 1, "3906144", and times 1024 gives "3999891456" bytes.
        int size = 8192;
        long ramSize = 0;
        FileReader fr;
        String str;
        BufferedReader localBufferedReader;
        try {
            fr = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(fr, size);
            // An empty file gives "".
            if ((str = localBufferedReader.readLine()) == null) {
                localBufferedReader.close();
                return "";
            }

            String[] arrayOfString;
            arrayOfString = str.split("\\s+");
            String num = arrayOfString[1];
            int num2 = Integer.valueOf(num).intValue();
            // The 1024L literal forces long arithmetic, so a large kB value does not overflow int
            // when it is scaled up.
            ramSize = num2 * 1024L;
            localBufferedReader.close();
        } catch (IOException io) {
            // Only IOException is caught here. Any other exception goes up to the caller.
            return "";
        }
        return ramSize + "";
    }

    /**
     * 获取当前磁盘 容量
     *
     * @return 磁盘总容量(字节)
     */
    public static String getROMInfo() {
        // Gives the total size of the data partition as block count times block size. For example,
        // 1000000 blocks of 4096 bytes give "4096000000". Nothing here is wrapped in try, so a
        // StatFs failure goes up to the caller.
        long totalRoom = 0l;
        String path = android.os.Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long blocSize = statFs.getBlockSize();// 获取每个数据块的大小
        long totalBlocks = statFs.getBlockCount(); // 返回标识此文件系统上数据块总数的
        totalRoom = totalBlocks * blocSize;// 获取磁盘的容量
        return totalRoom + "";
    }

    /**
     * 获取设备的cpu频率
     *
     * @return cpu0 的最大频率(MHz) 比如1200，读取失败时为-1
     */
    public static String getCpuInfo() {
        // The value stays -1, and "-1" is returned, if the file cannot be read or no line
        // qualifies.
        int maxCpuFreq = -1;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
            String line = null;
            // Each line is split into a frequency and a time. Frequencies with zero recorded time
            // are skipped, the rest are divided by 1000, and the largest is kept. For example, the
            // line "1200000 3456" gives 1200.
            while ((line = reader.readLine()) != null) {
                String[] words = line.split("\\s+");
                if (words.length >= 2) {
                    if (Integer.parseInt(words[1]) > 0) {
                        int tempFreq = Integer.parseInt(words[0]) / 1000;
                        if (tempFreq > maxCpuFreq) {
                            maxCpuFreq = tempFreq;
                        }
                    }
                }
            }
            // The file is closed here and again in finally. Closing it a second time has no
            // effect, and the finally block covers the exception path.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return maxCpuFreq + "";
    }

    /**
     * 获取手机名称
     */
    public static String getPhoneName() {
        return Build.MODEL;
    }

    /**
     * 获取所有的手机基本信息
     *
     * @param context 上下文
     */
    public static JSONObject getAllDeviceInfo(Context context) {
        // The getters are called in this order. If any put throws JSONException, the sequence
        // stops and the object is returned with only the keys added so far. deviceModel and
        // deviceName both come from getModel.
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("qImei", getQImei());
            deviceInfo.put("appVersion", PackageUtils.getAppVersionName(context));
            deviceInfo.put("appVersionCode", PackageUtils.getAppVersionCode(context));
            deviceInfo.put("osSystem", "android");
            deviceInfo.put("deviceResolution", getResolution(context));
            deviceInfo.put("deviceApn", APNUtil.getApnName(context));
            deviceInfo.put("mobileService", APNUtil.getSimOperator(context));
            deviceInfo.put("deviceTradeMark", getBrand());
            deviceInfo.put("deviceManufacturer", getManufacturer());
            deviceInfo.put("deviceModel", getModel());
            // getImei gives "" on API 29 and above, and may give null. A put with a null value
            // removes the key instead of storing it.
            deviceInfo.put("deviceImei", getImei(context));
            deviceInfo.put("deviceName", getModel());
            deviceInfo.put("deviceRom", getROMInfo());
            deviceInfo.put("deviceRam", getRAMInfo());
            deviceInfo.put("deviceCPU", getCpuInfo());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * 获取手机的IP地址
     *
     * @return IP地址
     */
    public static String getIPAddress() {
        // Walks every address of every interface and overwrites the result each time, so the last
        // non-loopback address found wins, IPv6 included. toUpperCase only changes the hex letters
        // of IPv6 forms. Returns "" if nothing qualifies or an exception occurs.
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // 遍历所用的网络接口
            if (en == null) {
                return ipaddress;
            }
            List<NetworkInterface> interfaces = Collections.list(en);
            // 是否为空
            if (interfaces == null) {
                return ipaddress;
            }
            for (NetworkInterface networkInterface : interfaces) {
                List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress address : inetAddresses) {
                    // 拿到的是个非回环地址
                    if (!address.isLoopbackAddress()) {
                        ipaddress = address.getHostAddress().toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipaddress;
    }

    /**
     * 获取设备Mac地址（原方法）
     */
    public static String getLocalMacAddress(Context context) {
        if (!sIsSensitivePermissionSwitchOpen) {
            return "";
        }
        // The WifiInfo source is tried first. Only when it gives the placeholder is wlan0 scanned,
        // and if both give the placeholder the literal "please open wifi" is returned instead of
        // an empty string.
        String mac = getMacAddressByWifiInfo(context);
        if (!DEFAULT_MAC_ADDRESS.equals(mac)) {
            return mac;
        }
        mac = getMacAddressByNetworkInterface();
        if (!DEFAULT_MAC_ADDRESS.equals(mac)) {
            return mac;
        }

        return "please open wifi";
    }

    /**
     * 通过 WifiInfo 获取 mac 地址，需要 android.permission.ACCESS_WIFI_STATE 权限
     *
     * @param context 上下文
     * @return mac地址 获取失败时为02:00:00:00:00:00
     */
    @SuppressLint("HardwareIds")
    private static String getMacAddressByWifiInfo(Context context) {
        // Any failure, a missing WifiManager or missing connection info gives the placeholder,
        // which tells getLocalMacAddress to try the next source.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return DEFAULT_MAC_ADDRESS;
            }
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null) {
                return DEFAULT_MAC_ADDRESS;
            }
            return info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC_ADDRESS;
    }

    /**
     * 通过 getNetworkInterfaces 获取 wlan0 的 MAC 地址
     * 获取不到时返回兜底 02:00:00:00:00:00
     *
     * @return mac地址 例如02:00:00:00:00:00
     */
    private static String getMacAddressByNetworkInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return DEFAULT_MAC_ADDRESS;
            }
            List<NetworkInterface> networkInterfaces = Collections.list(interfaces);
            if (networkInterfaces == null) {
                return DEFAULT_MAC_ADDRESS;
            }
            // Only the interface named wlan0, in any case, is considered. One with no hardware
            // address is skipped, and if none matches, the placeholder is returned.
            for (NetworkInterface nif : networkInterfaces) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length <= 0) {
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is printed as two lowercase hex digits and a colon, then the last
                    // colon is removed. For example, bytes 0x0a and 0x1b give "0a:1b", and a
                    // negative byte such as 0xab prints as "ab".
                    res1.append(String.format("%02x:", b));
                }
                res1.deleteCharAt(res1.length() - 1);
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC_ADDRESS;
    }

    /**
     * 设备的信息，格式如：
     * imei=xxx&model=xxx&os=5.0.2&apilevel=21&network=WIFI&sdcard=1&display=1080*1776&manu=xxx&wifi=xxx
     *
     * @param context 上下文
     * @return 设备信息串，出错时返回null
     */
    private static String deviceinfo = null;

    /**
     * The string is built once and kept in the static deviceinfo for the life of the process, so
     * later changes to the network, SD card or display do not show up. An exception while
     * building, such as a null WindowManager, returns null and leaves the cache empty, so the next
     * call builds it again.
     */
    public static String getDeviceinfoForCgiReport(Context context) {
        // 采用一种简单的格式，不用 json
        try {
            if (deviceinfo == null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);

                StringBuilder tmp = new StringBuilder();
                String seprator = "&";
                tmp.append("imei=").append(getImei(context)).append(seprator);
                tmp.append("model=").append(Build.MODEL).append(seprator)
                        .append("os=").append(Build.VERSION.RELEASE).append(seprator)
                        .append("apilevel=").append(Build.VERSION.SDK_INT).append(seprator);
                // A null APN name becomes "", so the string never contains "network=null".
                String network = APNUtil.getApnName(context);
                if (network == null) {
                    network = "";
                }
                // sdcard is 1 only when the external storage state equals MEDIA_MOUNTED, otherwise
                // 0. The wifi value comes last, with no separator after it.
                tmp.append("network=").append(network).append(seprator)
                        .append("sdcard=").append(
                        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? 1 : 0)
                        .append(seprator)
                        .append("display=").append(displayMetrics.widthPixels).append("*")
                        .append(displayMetrics.heightPixels).append(seprator)
                        .append("manu=").append(Build.MANUFACTURER).append("&")
                        .append("wifi=").append(APNUtil.getNetWorkName(context));
                deviceinfo = tmp.toString();
            }
            return deviceinfo;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * 获得机身可用内存
     *
     * @return 机身可用内存
     */
    public static long getAvailableInternalMemorySize() {
        // Gives the free bytes on the data partition as available blocks times block size, or -1
        // if the directory does not exist.
        File path = Environment.getDataDirectory();
        if (!path.exists()) {
            return -1;
        }
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获得机身内存总大小
     */
    public static long getTotalInternalMemorySize() {
        // Same as the method above, but uses the total block count, so it gives the size of the
        // whole partition.
        File path = Environment.getDataDirectory();
        if (!path.exists()) {
            return -1;
        }
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获得sd卡剩余容量，即可用大小
     */
    public static long getAvailableExternalMemorySize() {
        // Returns -1 if FileUtil reports the card absent or not writable, if the directory is
        // missing, or if StatFs throws. Otherwise it gives available blocks times block size.
        if (FileUtil.isSDCardExistAndCanWrite()) {
            File path = Environment.getExternalStorageDirectory();
            if (!path.exists()) {
                return -1;
            }
            StatFs stat = null;
            long blockSize = 0;
            long availableBlocks = 0;
            try {
                stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            } catch (Throwable e) {
                return -1;
            }
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 获得SD卡总大小
     */
    public static long getTotalExternalMemorySize() {
        if (FileUtil.isSDCardExistAndCanWrite()) {
            File path = Environment.getExternalStorageDirectory();
            if (!path.exists()) {
                return -1;
            }
            StatFs stat = null;
            long blockSize = 0;
            long availableBlocks = 0;
            // Here availableBlocks holds the total block count, so the product is the card's total
            // size. This method catches only Exception, whereas the one above catches Throwable.
            try {
                stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getBlockCount();
            } catch (Exception e) {
                return -1;
            }
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 是否存在模拟的sd卡
     */
    public static boolean isSdCardEmulated() {
        // Calls Environment.isExternalStorageEmulated through reflection. Any result whose string
        // form is not "false" counts as emulated. Below Honeycomb, or if the reflection fails, the
        // answer is false.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class<?> envCls = Environment.class;
                Method sdCardMethod = envCls.getMethod("isExternalStorageEmulated");
                Object obj = sdCardMethod.invoke(null);
                if (!"false".equals(obj.toString())) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return result;
    }

    /**
     * 生成设备信息串，有OAID时在末尾追加oaid
     *
     * @return 如果有OAID，返回为 imei1=xxx;imei2=xxx;android_id=xxx;mac=xx:xx:xx:xx:xx:xx;...;oaid=xxx; 否则不含oaid
     */
    public static String buildImei2WithOAID(Context context) {
        // The oaid entry goes after all entries from buildImei2, in the same "key=value;" form. An
        // empty devOAID leaves it out.
        try {
            String oaid = DeviceUtils.getOAID();

            if (!TextUtils.isEmpty(oaid)) {
                return buildImei2(context) + "oaid=" + oaid + ";";
            }
            // 如果没有OAID就不需要拼接oaid这部设备信息了

            return buildImei2(context);
        } catch (Exception e) {
            // Any exception from building the string gives "".
            e.printStackTrace();
            Logger.e("YSDK buildImei2WithOAID 设备信息错误");
            return "";
        }
    }

    /**
     * A public, mutable field. Whatever is assigned here is what getOAID returns and what
     * buildImei2WithOAID appends. It starts as "".
     */
    public static String devOAID = "";

    /**
     * 获取OAID
     */
    public static String getOAID() {
        return devOAID;
    }

    /**
     * 生成设备信息串
     *
     * @return 形如 imei1=xxx;imei2=xxx;android_id=xxx;mac=xx:xx:xx:xx:xx:xx;ip=xxx;qimei=xxx;qimei36=xxx;
     */
    public static String buildImei2(final Context context) {
        final StringBuilder sb = new StringBuilder();
        String imei[] = getImeis(context);
        if (imei != null && imei.length > 0) {
            if (!TextUtils.isEmpty(imei[0])) {
                sb.append("imei1").append("=").append(imei[0]).append(";");
            }
            if (imei.length > 1) {
                if (!TextUtils.isEmpty(imei[1])) {
                    sb.append("imei2").append("=").append(imei[1]).append(";");
                }
            }
        }
        String aid = getAndroidId(context);
        if (!TextUtils.isEmpty(aid)) {
            sb.append("android_id").append("=").append(aid).append(";");
        }
        // Empty unless the sensitive permission switch is on, so the mac entry is then left out.
        String mAddr = getMacAddress(context);
        if (!TextUtils.isEmpty(mAddr)) {
            sb.append("mac").append("=").append(mAddr).append(";");
        }
        // Uses getIpAddress, which depends on the active network type, not the interface scan in
        // getIPAddress.
        String ip = getIpAddress(context);
        if (!TextUtils.isEmpty(ip)) {
            sb.append("ip").append("=").append(ip).append(";");
        }
        String qimei = getQImei();
        if (!TextUtils.isEmpty(qimei)) {
            sb.append("qimei").append("=").append(qimei).append(";");
        }
        String qimei36 = getQImei36();
        if (!TextUtils.isEmpty(qimei36)) {
            sb.append("qimei36").append("=").append(qimei36).append(";");
        }
        return sb.toString();
    }

    /**
     * 获取设备标识imei
     */
    public static String[] getImeis(final Context context) {
        // Always returns a two-element array. If the permission is missing, on API 29 and above,
        // or if there is no TelephonyManager, both slots are null.
        if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
            return new String[2];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[2];
        }
        TelephonyManager mTelephonyManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManage == null) {
            return new String[2];
        }
        String imei[] = getImeisInner(context, mTelephonyManage);

        // When both slots hold the same number, the second is set to "" so that buildImei2 writes
        // only imei1.
        if (imei.length == 2 && !TextUtils.isEmpty(imei[0]) && !TextUtils.isEmpty(imei[1])) {
            //修复imei1和imei2一样的情况
            if (imei[0].equals(imei[1])) {
                imei[1] = "";
            }
        }
        return imei;
    }


    /**
     * API 26 and above uses getImei(slot), API 23 to 25 uses getDeviceId(slot), and older versions
     * use reflection. If both slots come back empty, the single-slot getDeviceId() fills slot 0.
     * Any Throwable is reported, and the array is returned as far as it was filled.
     */
    @SuppressLint("MissingPermission")
    private static String[] getImeisInner(Context context, TelephonyManager mTelephonyManager) {
        String imei[] = new String[2];
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei[0] = mTelephonyManager.getImei(0);
                imei[1] = mTelephonyManager.getImei(1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei[0] = mTelephonyManager.getDeviceId(0);
                imei[1] = mTelephonyManager.getDeviceId(1);
            } else {
                imei = getImeisByInvoke(context);
            }
            if (TextUtils.isEmpty(imei[0]) && TextUtils.isEmpty(imei[1])) {
                imei[0] = mTelephonyManager.getDeviceId();
            }
        } catch (Throwable th) {
            StatHelper.reportStatError(null, th);

        }
        return imei;
    }

    /**
     * Finds the declared getImei(int) method on the TelephonyManager's runtime class and calls it
     * for slots 0 and 1. Any failure, including a missing method, is reported and gives an array
     * of two nulls.
     */
    private static String[] getImeisByInvoke(final Context context) {
        try {
            if (!PermissionUtils.hasReadPhoneStatePermission(context)) {
                return new String[2];
            }
            TelephonyManager mTelephonyManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManage == null) {
                return new String[2];
            }
            String imeis[] = new String[2];
            Method method = mTelephonyManage.getClass().getDeclaredMethod("getImei", int.class);
            method.setAccessible(true);
            imeis[0] = (String) method.invoke(mTelephonyManage, 0);
            imeis[1] = (String) method.invoke(mTelephonyManage, 1);
            return imeis;
        } catch (Throwable e) {
            StatHelper.reportStatError(null, e);

        }
        return new String[2];
    }

    /**
     * 获取手机的android id
     */
    public static String getAndroidId(final Context context) {
        // Only delegates, so it shares the cache and the attempt limit of getAndroidIdInPhone.
        return getAndroidIdInPhone(context);
    }


    /**
     * 获取ua，不可见字符转成 \\uXXXX 形式
     */
    public static String getUserAgent(Context context) {
        // On API 17 and above, uses WebSettings.getDefaultUserAgent. It falls back to the
        // http.agent system property on an exception or on older versions.
        String ua = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);

            } catch (Exception e) {
                ua = System.getProperty("http.agent");
            }
        } else {
            ua = System.getProperty("http.agent");
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = ua.length(); i < length; i++) {
            char c = ua.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String encodeUA(String ua) {
        int length = ua.length();
        char c;
        for (int i = 0; i < length; i++) {
            c = ua.charAt(i);
            if (";".equals(c)) {

            }
        }

        // URL-encodes the whole string as UTF-8. If the encoding were rejected, the input would be
        // returned unchanged.
        try {
            ua = URLEncoder.encode(ua, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ua;
    }

    private static String base64(byte[] input) {
        // With the DEFAULT flags the output contains line breaks, so the result is not a
        // single-line token.
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    /**
     * 获取Mac地址，需敏感权限开关开启
     */
    public static String getMacAddress(final Context context) {
        // Uses the same switch as getLocalMacAddress, but returns "" instead of "please open wifi"
        // when nothing is found. It gets WifiManager through the application context.
        if (!sIsSensitivePermissionSwitchOpen) {
            return "";
        }
        String mac = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The WifiInfo address is accepted only if it is non-empty and not the placeholder.
            // Otherwise the wlan0 hardware address is read instead. A Throwable is printed and
            // leaves mac as it was.
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress()) &&
                    (!wifiInfo.getMacAddress().equals(DEFAULT_MAC_ADDRESS))) {
                mac = wifiInfo.getMacAddress();
            } else {
                mac = getHardwareAddress();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return mac;
    }

    /**
     * 通过 wlan0 网卡的硬件地址获取Mac地址
     */
    private static String getHardwareAddress() {
        // Calls getHardwareAddress by reflection on each interface and formats only the one named
        // wlan0, stopping at the first match. Returns "" if none qualifies or an exception occurs.
        String macStr = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                Class<?> c = Class.forName("java.net.NetworkInterface");
                Method getHardwareAddress = c.getMethod("getHardwareAddress");
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    Object obj = getHardwareAddress.invoke(networkInterface);
                    if (obj instanceof byte[] && networkInterface.getName().equalsIgnoreCase("wlan0")) {

                        byte[] mac = (byte[]) obj;
                        int i;
                        StringBuffer stringBuffer = new StringBuffer();
                        // Every byte but the last is followed by a colon, so six bytes give the
                        // usual 17-character form.
                        for (i = 0; i < mac.length - 1; i++) {
                            stringBuffer.append(getMAChex(mac[i]));
                            stringBuffer.append(":");
                        }
                        stringBuffer.append(getMAChex(mac[mac.length - 1]));
                        macStr = stringBuffer.toString();
                        Logger.d("address", "getHardwareAddress name:" + networkInterface.getDisplayName() + " " + macStr);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macStr;
    }

    /**
     * 转换为两位十六进制
     */
    private static String getMAChex(byte mac) {
        // Adding "00" in front and keeping the last two characters both pads and trims. For
        // example, 5 becomes "005" and then "05". -1 becomes "00ffffffff" and then "ff", because
        // toHexString of a negative int gives eight hex digits.
        String result;
        result = "00" + Integer.toHexString(mac);
        int length = result.length();
        return result.substring(length - 2, length);
    }

    /**
     * 获取IP地址，需要 ACCESS_NETWORK_STATE 权限
     */
    @SuppressLint("MissingPermission")
    public static String getIpAddress(Context context) {
        if (!PermissionUtils.hasAccessNetworkStatePermission(context)) {
            return "";
        }
        String ip = "";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                ip = getIpAddressIn3Or4G();

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                ip = getIpAddressInWifi(context);

            } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                ip = getLocalIp();
            }
        }
        return ip;
    }

    /**
     * 获取移动网络  ip地址
     */
    private static String getIpAddressIn3Or4G() {
        // Returns the first non-loopback IPv4 address in interface order, which need not belong to
        // the mobile interface. Returns "" if there is none or on SocketException.
        try {
            for (Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
                 eni.hasMoreElements(); ) {
                for (Enumeration<InetAddress> edim = eni.nextElement().getInetAddresses();
                     edim.hasMoreElements(); ) {
                    InetAddress address = edim.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取WIFI  ip地址
     */
    private static String getIpAddressInWifi(Context context) {
        // Reads the current connection's address as an int and formats it through intIP2StringIP.
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intIP2StringIP(ipAddress);
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /**
     * 获取以太网 ip地址
     */
    private static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
                 nis.hasMoreElements(); ) {
                NetworkInterface networkInterface = nis.nextElement();
                for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                     addresses.hasMoreElements(); ) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "0.0.0.0";
    }

    /**
     * 获取dpi
     */
    public static float getDpi(Context context) {
        // 0 means "not read yet". A null context returns 0 without caching, and once read, the
        // density stays cached.
        if (mDpi != 0) {
            return mDpi;
        } else {
            DisplayMetrics dm = null;
            if (context != null) {
                dm = context.getResources().getDisplayMetrics();
            }
            if (dm != null) {
                mDpi = dm.density;
                return mDpi;
            }
            return 0;
        }
    }

    /**
     * 获取CPU名字
     */
    public static String getCpuName() {
        // An empty name means "not read yet", so if /proc/cpuinfo has no processor line, the
        // command runs again on every call.
        if (!TextUtils.isEmpty(mCPUName)) {
            return mCPUName;
        }
        queryCPUInfo();
        return mCPUName;
    }

    /**
     * 获取 cpu架构
     */
    public static String getCPUArchitecture() {
        // Shares the read with getCpuName: one queryCPUInfo call fills the name, the architecture
        // and the 64-bit flag.
        if (!TextUtils.isEmpty(mCPUArchitecture)) {
            return mCPUArchitecture;
        }
        queryCPUInfo();
        return mCPUArchitecture;
    }

    /**
     * 判断是否为64位系统
     *
     * @return 1 是，0 否
     */
    public static int getIs64bit() {
        // Stays -1 if queryCPUInfo fails before finishing, so callers can get -1 as well as 1 or
        // 0.
        if (mIs64bit != -1) {
            return mIs64bit;
        }
        queryCPUInfo();
        return mIs64bit;
    }

    /**
     * 获取总内存
     */
    public static long getTotalMemory(Context context) {
        // MemoryInfo.totalMem is read and cached only on API 16 and above. On older versions
        // mTotalMemory stays -1 and is returned, and an exception also gives -1.
        if (mTotalMemory != -1) {
            return mTotalMemory;
        }

        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            if (Build.VERSION.SDK_INT >= 16) {
                mTotalMemory = info.totalMem;
                return mTotalMemory;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
        return mTotalMemory;
    }

    /**
     * 获取CPU核数
     */
    public static long getCpuCoreNumber() {
        // Cached only once the value is positive. It is the number of processors available to the
        // VM at the first call.
        if (mCpuCoreNumber > 0) {
            return mCpuCoreNumber;
        }

        try {
            mCpuCoreNumber = Runtime.getRuntime().availableProcessors();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCpuCoreNumber;
    }

    /**
     * One pass fills all three CPU fields. Any exception is logged, and the fields already set
     * keep their values.
     */
    private static void queryCPUInfo() {
        try {
            queryCpuInfoInner();
        } catch (Exception e2) {
            Logger.e("queryCPUInfo error", e2);
        }
    }

    private static void queryCpuInfoInner() throws IOException {
        StringBuilder name = new StringBuilder();
        String[] arrayOfString;
        String str = "/system/bin/cat";
        String str1 = "/proc/cpuinfo";
        arrayOfString = new String[]{str, str1};
        String line = null;

        // Runs "/system/bin/cat /proc/cpuinfo" as a child process and reads its output line by
        // line, splitting each line at ':'.
        final ProcessBuilder processBuilder = new ProcessBuilder(arrayOfString);
        boolean isFindProcessor = false;
        boolean isFindCpuArchitecture = false;
        boolean is64bit = false;
        final Process process = processBuilder.start();

        final InputStream inputStream = process.getInputStream();
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        while ((line = bufferedReader.readLine()) != null) {
            String[] tempName = line.split(":");
            // The first key containing "processor" (in any case) starts the name with its value,
            // minus tabs. Each later line whose key is exactly "model name" adds "_" and its
            // value. Only tabs are removed, so a line "Processor\t: AArch64 rev 4" gives " AArch64
            // rev 4", leading space included.
            if (!isFindProcessor && tempName[0].toLowerCase().contains("processor")) {
                isFindProcessor = true;
                name = new StringBuilder(tempName[1].replace("\t", ""));
            } else if (tempName[0].equals("model name")) {
                name.append("_" + tempName[1]);
            }

            // The first key containing "cpu architecture" sets the architecture, minus tabs. For
            // example, "CPU architecture: 8" gives " 8".
            if (!isFindCpuArchitecture) {
                if (tempName[0].toLowerCase().contains("cpu architecture")) {
                    isFindCpuArchitecture = true;
                    mCPUArchitecture = tempName[1].replace("\t", "");
                }
            }
            // Any line that contains "arch64" after lowercasing marks the device as 64-bit. The
            // flag is set to 0 only after all output has been read without such a line.
            if (!is64bit) {
                if (line.toLowerCase().contains("arch64")) {
                    mIs64bit = 1;
                    is64bit = true;
                }
            }
        }
        if (!is64bit) {
            mIs64bit = 0;
        }
        // The name is stored even if it is empty, which leaves getCpuName to run the query again
        // next time.
        mCPUName = name.toString();
        bufferedReader.close();
    }

    /**
     * 获取当前的屏幕方向
     *
     * @return 0 ORIENTATION_UNDEFINED，1 ORIENTATION_PORTRAIT 竖向，2 ORIENTATION_LANDSCAPE 横向，3 ORIENTATION_SQUARE
     */
    public static int getOrientation(Context context) {
        // Returns ORIENTATION_UNDEFINED if the context, its resources or the configuration is
        // null. Otherwise it returns the current configuration value, which is not cached.
        if (context == null || context.getResources() == null || context.getResources().getConfiguration() == null) {
            return Configuration.ORIENTATION_UNDEFINED;
        }
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation;
    }

    /**
     * Never returns null. A blank key, a missing entry or an empty stored value all give "", which
     * callers treat as a miss.
     */
    private static String getValueFromCacheIfExistAndNotNull(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (!DEVICE_INFO_CACHE.containsKey(key)) {
            return "";
        }
        String cacheValue = DEVICE_INFO_CACHE.get(key);
        if (TextUtils.isEmpty(cacheValue)) {
            return "";
        }
        return cacheValue;
    }

    /**
     * Counts the current attempt and says whether it must be refused. With the maximum of 5, the
     * first call stores 1, and later calls raise it to 2, 3, 4 and 5 while returning false. The
     * sixth call sees 5 and returns true without counting it. A blank key is never limited.
     */
    private static boolean isGetDeviceInfoOutOfLimit(final String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // 如果没有获取过，就标志为初始次数，返回 False .
        if (!GET_DEVICE_INFO_TRY_COUNT_MAP.containsKey(key)) {
            updateGetDeviceInfoCount(key, 1);
            return false;
        }

        Integer count = GET_DEVICE_INFO_TRY_COUNT_MAP.get(key);
        // A missing count is treated like a first attempt and starts again at 1.
        if (count == null) {
            updateGetDeviceInfoCount(key, 1);
            return false;
        }

        // 尝试次数大于等于 最大限制，超出范围. 返回 True.
        if (count >= GET_DEVICE_INFO_MAX_TRY_COUNT) {
            return true;
        } else {
            //尝试次数 + 1
            updateGetDeviceInfoCount(key, count + 1);
            return false;
        }
    }

    /**
     * Overwrites the count rather than adding to it, so callers pass the full new count.
     */
    private static void updateGetDeviceInfoCount(String key, int count) {
        GET_DEVICE_INFO_TRY_COUNT_MAP.put(key, count);
    }

}
