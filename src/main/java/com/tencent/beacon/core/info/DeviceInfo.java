/*
 * Collects device, OS, hardware, network and identifier readings on Android and returns each one
 * as a string, number or flag. A single lazily created instance, obtained through getInstance,
 * exposes the getters; each getter reads one source (Build fields, system services, /sys and /proc
 * files, shell commands or NetworkInterface), logs through Logger, and in most cases turns a
 * failure into a fallback such as "", null, 0, 1, 160 or "unknown" instead of throwing. Identifier
 * getters for MAC addresses, IMEI, IMSI and MEID first check static flags on UploadStrategy, the
 * Android ID getter checks IS_ANDROID_ID, and the telephony getters also require
 * PermissionUtil.hasPhonePermission. No Context is stored, so callers pass one on every call that
 * needs it.
 */
package com.tencent.beacon.core.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.beacon.core.util.Logger;
import com.tencent.beacon.core.util.SystemState;
import com.tencent.beacon.core.util.SystemUtils;
import com.tencent.beacon.upload.UploadStrategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class DeviceInfo
{
  /**
   * The single shared instance, created by getInstance and read directly by logNetworkType; it
   * carries no other state.
   */
  protected static DeviceInfo instance;

  /**
   * Private so that getInstance is the only way to create the object.
   */
  private DeviceInfo() {}

  // Lower-cases the value, or returns "" for null.
  private String DimensionSafe(String paramString)
  {
    // Applied as the last step of getImei2 and getMeid2, so every branch there that leaves the
    // value null ends as an empty string.
    if (paramString == null) {
      return "";
    }
    return paramString.toLowerCase();
  }

  // Formats the bytes as colon-separated upper-case hex pairs.
  private StringBuilder GettimeBuilder(byte[] paramArrayOfByte)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    // Each byte becomes two upper-case hex digits plus a colon; %X on a Byte prints negative
    // values in unsigned form, so bytes {0x0A, (byte)0xFF} give "0A:FF:" before trimming.
    int i = paramArrayOfByte.length;
    int j = 0;
    while (j < i)
    {
      localStringBuilder.append(String.format("%02X:", Byte.valueOf(paramArrayOfByte[j])));
      j += 1;
    }
    // Drops the trailing colon; an empty array leaves the builder empty, giving "".
    if (localStringBuilder.length() > 0) {
      localStringBuilder.deleteCharAt(localStringBuilder.length() - 1);
    }
    return localStringBuilder;
  }

  /**
   * Synchronized so concurrent first calls create one instance; the context only has to be
   * non-null and is not kept, and a null context before any creation returns null.
   */
  public static synchronized DeviceInfo getInstance(Context paramContext)
  {
    if ((instance == null) && (paramContext != null)) {
      instance = new DeviceInfo();
    }
    return instance;
  }

  /**
   * Static so it works before setup: with no instance it logs and returns "unknown" without
   * querying connectivity.
   */
  public static String logNetworkType(Context paramContext)
  {
    DeviceInfo deviceInfo = instance;
    String str;
    if (deviceInfo != null) {
      str = deviceInfo.getNetworkTypeName(paramContext);
    } else {
      str = "unknown";
    }
    Logger.info("[core] NetWork Types:" + str);
    return str;
  }

  /**
   * Returns null on any failure, including a null context or missing window service;
   * getScreenResolution turns that null into "".
   */
  private DisplayMetrics getDisplayMetrics(Context paramContext)
  {
    try
    {
      DisplayMetrics localDisplayMetrics = new DisplayMetrics();
      ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);
      return localDisplayMetrics;
    }
    catch (Throwable localThrowable)
    {
      Logger.error("[model] getDisplayMetrics error!");
      Logger.exception(localThrowable);
      return null;
    }
  }

  public String getMacAddress2(Context paramContext)
  {
    String str = "";
    // The collection flag is checked before the context, so with collection off even a null
    // context returns "" without an error log.
    if (!UploadStrategy.IS_COLLECT_MAC)
    {
      Logger.info("[core] current collect mac be refused! isCollectMAC: %s", Boolean.FALSE);
      return "";
    }
    if (paramContext == null)
    {
      Logger.error("[core] getMacAddress but context is null!");
      return "";
    }
    try
    {
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      if (networkInterfaces != null)
      {
        // Each interface with a hardware address adds "name:HEX,", e.g.
        // "wlan0:0A:1B:2C:3D:4E:5F,", so the result keeps a trailing comma and follows enumeration
        // order.
        StringBuilder localStringBuilder = new StringBuilder();
        while (networkInterfaces.hasMoreElements())
        {
          NetworkInterface localNetworkInterface = networkInterfaces.nextElement();
          byte[] arrayOfByte = localNetworkInterface.getHardwareAddress();
          if ((arrayOfByte != null) && (arrayOfByte.length != 0)) {
            localStringBuilder.append(localNetworkInterface.getName()).append(":").append(GettimeBuilder(arrayOfByte)).append(",");
          }
        }
        // str is set only after the loop finishes, so an exception mid-enumeration discards the
        // partial entries and returns "".
        str = localStringBuilder.toString();
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.exception(localThrowable);
    }
    Logger.info("[core] Mac Address:" + str);
    return str;
  }

  public boolean isExternalStorageMounted()
  {
    // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state, such as read-only or
    // removed, gives false.
    return Environment.getExternalStorageState().equals("mounted");
  }

  /**
   * getApiLevel and getOsVersion both build on this string; it is "" if reading the field throws.
   */
  public String getApiLevelString()
  {
    String str;
    try
    {
      str = Build.VERSION.SDK;
    }
    catch (Throwable localThrowable)
    {
      Logger.error("[core] getApiLevel error");
      Logger.exception(localThrowable);
      str = "";
    }
    Logger.info("[core] apiLevel: %s", str);
    return str;
  }

  public String getAndroidId(Context paramContext)
  {
    String str = "";
    // Here the context is checked before the IS_ANDROID_ID flag, the reverse order of the MAC and
    // IMEI getters.
    if (paramContext == null)
    {
      Logger.error("[core] getAndroidId but context is null!");
      return "";
    }
    if (!UploadStrategy.IS_ANDROID_ID)
    {
      Logger.info("[core] current collect androidID be refused! isCollectAndroidID: %s", Boolean.FALSE);
      return "";
    }
    String rawId = "";
    try
    {
      rawId = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
      if (rawId != null) {
        str = rawId.toLowerCase();
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.error("[core] getAndroidId error!");
      Logger.exception(localThrowable);
      // If the id was read but a later step threw, the raw value is kept without lower-casing;
      // otherwise rawId is still "".
      str = rawId;
    }
    Logger.debug("[core] Android ID:" + str);
    return str;
  }

  public int getApiLevel()
  {
    // No fallback here: if getApiLevelString returned "" after an error, parseInt throws
    // NumberFormatException to the caller.
    return Integer.parseInt(getApiLevelString());
  }

  public String getAppLastUpdateTime(Context paramContext)
  {
    try
    {
      // PackageInfo.lastUpdateTime exists from API level 9, so below that the method returns ""
      // without touching the package manager.
      if (Integer.parseInt(Build.VERSION.SDK) < 9)
      {
        Logger.error("[audit] Api level < 9;return null!");
        return "";
      }
      PackageInfo packageInfo = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0);
      Logger.info("[audit] get app_last_updated_time:" + String.valueOf(packageInfo.lastUpdateTime));
      // The value is milliseconds since the epoch as a decimal string; a null context throws
      // inside the try and yields "".
      return String.valueOf(packageInfo.lastUpdateTime);
    }
    catch (Throwable localThrowable)
    {
      Logger.exception(localThrowable);
      Logger.error("[audit] get app_last_updated_time failed!");
      return "";
    }
  }

  public String getBrand()
  {
    String str;
    try
    {
      str = Build.BRAND;
    }
    catch (Throwable localThrowable)
    {
      Logger.error("getBrand error!");
      Logger.exception(localThrowable);
      str = "";
    }
    Logger.info("[core] Brand:" + str);
    return str;
  }

  public int getCpuMaxFreq()
  {
    // Runs cat as a child process; its output is read as UTF-8 and only the first line is used.
    String[] command = new String[2];
    int freq = 0;
    command[0] = "/system/bin/cat";
    command[1] = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    BufferedReader localBufferedReader = null;
    try
    {
      InputStream localInputStream = Runtime.getRuntime().exec(command).getInputStream();
      localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream, Charset.forName("UTF-8")));
      String line = localBufferedReader.readLine();
      // E.g. a first line of "1800000" gives 1800; empty output, a non-numeric line or any exec
      // failure leaves the result at 0.
      if (line != null) {
        // kHz to MHz
        freq = Integer.parseInt(line.trim()) / 1000;
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.exception(localThrowable);
    }
    finally
    {
      // Close errors are logged and do not change the returned frequency.
      if (localBufferedReader != null) {
        try
        {
          localBufferedReader.close();
        }
        catch (IOException localIOException)
        {
          Logger.exception(localIOException);
        }
      }
    }
    return freq;
  }

  public String getEthernetMac(Context paramContext)
  {
    String str = "";
    if (!UploadStrategy.IS_COLLECT_MAC)
    {
      Logger.info("[core] current collect mac be refused! isCollectMAC: %s", Boolean.FALSE);
      return "";
    }
    // Unlike the other MAC getters this one needs no context and reads the eth0 address file
    // through SystemUtils.readFile.
    String content = SystemUtils.readFile("/sys/class/net/eth0/address");
    // 17 characters is the length of a colon-separated six-byte address such as
    // "aa:bb:cc:dd:ee:ff"; blank or shorter content gives "", and anything after the 17th
    // character, such as a newline, is cut off.
    if ((!content.trim().equals("")) && (content.length() >= 17)) {
      str = content.toLowerCase().substring(0, 17);
    }
    Logger.info("[core] Ethernet Mac Address:" + str);
    return str;
  }

  public String getProcessorName()
  {
    String str = "";
    String[] command = { "/system/bin/cat", "/proc/cpuinfo" };
    BufferedReader localBufferedReader = null;
    try
    {
      InputStream localInputStream = Runtime.getRuntime().exec(command).getInputStream();
      localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream, Charset.forName("UTF-8")));
      String line;
      while ((line = localBufferedReader.readLine()) != null)
      {
        // The match is case-sensitive and stops at the first hit; e.g. "Processor : ARMv7
        // Processor rev 1" gives "ARMv7 Processor rev 1". A matching line with no colon is
        // returned whole, since indexOf gives -1 and substring starts at 0.
        if (line.contains("Processor"))
        {
          str = line.substring(line.indexOf(":") + 1).trim();
          break;
        }
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.exception(localThrowable);
    }
    finally
    {
      if (localBufferedReader != null) {
        try
        {
          localBufferedReader.close();
        }
        catch (IOException localIOException)
        {
          Logger.exception(localIOException);
        }
      }
    }
    return str;
  }

  public String getImei(Context paramContext)
  {
    String str = "";
    // Gates run in order: collection flag, null context, then phone permission; each failing gate
    // leaves the result "".
    if (!UploadStrategy.IS_COLLECT_IMEI)
    {
      Logger.info("[core] current collect imei be refused! isCollectImei: %s", Boolean.FALSE);
      return "";
    }
    if (paramContext == null)
    {
      Logger.error("[core] getImei but context is null!");
      return "";
    }
    String deviceId = null;
    try
    {
      if (PermissionUtil.hasPhonePermission(paramContext))
      {
        deviceId = ((TelephonyManager)paramContext.getSystemService("phone")).getDeviceId();
        if (deviceId != null) {
          str = deviceId.toLowerCase();
        }
      }
    }
    catch (Throwable localThrowable)
    {
      // If getDeviceId returned before the failure, the raw id is kept without lower-casing.
      if (deviceId != null) {
        str = deviceId;
      }
      Logger.error("[core] getImei error!");
    }
    // Logged at debug level, while the IMSI below is logged at info level.
    Logger.debug("[core] IMEI:" + str);
    return str;
  }

  public String getCountry()
  {
    String str;
    try
    {
      // Returns null, not "", when the locale lookup throws, so callers must handle null.
      str = Locale.getDefault().getCountry();
    }
    catch (Throwable localThrowable)
    {
      Logger.error("[model] getCountry error!");
      Logger.exception(localThrowable);
      str = null;
    }
    return str;
  }

  public String getImei2(Context paramContext)
  {
    String str;
    if (!UploadStrategy.IS_COLLECT_IMEI)
    {
      Logger.info("[core] current collect imei2 be refused! isCollectImei2: %s", Boolean.FALSE);
      str = null;
    }
    else if (Build.VERSION.SDK_INT < 26)
    {
      // Below API 26 the result of getImei is not used and str stays null, so this branch returns
      // "" after DimensionSafe.
      getImei(paramContext);
      str = null;
    }
    else
    {
      try
      {
        if (PermissionUtil.hasPhonePermission(paramContext)) {
          // getImei takes a zero-based slot index, so 1 asks for the second SIM slot.
          str = ((TelephonyManager)paramContext.getSystemService("phone")).getImei(1);
        } else {
          str = null;
        }
      }
      catch (Throwable localThrowable)
      {
        Logger.error("[core] getImei error!");
        str = null;
      }
    }
    return DimensionSafe(str);
  }

  public String getModel()
  {
    String str;
    try
    {
      str = Build.MODEL;
    }
    catch (Throwable localThrowable)
    {
      Logger.error("[core] getDeviceName error");
      Logger.exception(localThrowable);
      str = "";
    }
    Logger.info("[core] model name: %s", str);
    return str;
  }

  public String getImsi(Context paramContext)
  {
    String str = "";
    // Tied to the same IS_COLLECT_IMEI flag as the IMEI getters, then gated by context and phone
    // permission.
    if (!UploadStrategy.IS_COLLECT_IMEI)
    {
      Logger.info("[core] current collect imei be refused! isCollectImei: %s", Boolean.FALSE);
      return "";
    }
    if (paramContext == null)
    {
      Logger.error("[core] getImsi but context == null!");
      return "";
    }
    String subscriberId = null;
    try
    {
      if (PermissionUtil.hasPhonePermission(paramContext))
      {
        subscriberId = ((TelephonyManager)paramContext.getSystemService("phone")).getSubscriberId();
        if (subscriberId != null) {
          str = subscriberId.toLowerCase();
        }
      }
    }
    catch (Throwable localThrowable)
    {
      if (subscriberId != null) {
        str = subscriberId;
      }
      Logger.error("[core] getImsi error!");
    }
    Logger.info("[core] IMSI:" + str);
    return str;
  }

  public String getWifiMac(Context paramContext)
  {
    String str = "";
    if (!UploadStrategy.IS_COLLECT_MAC)
    {
      Logger.info("[core] current collect mac be refused! isCollectMAC: %s", Boolean.FALSE);
      return "";
    }
    if (paramContext == null)
    {
      Logger.error("[core] getMacAddress but context is null!");
      return "";
    }
    try
    {
      // Below API 23 the address comes from WifiManager; from 23 on the code reads sysfs files and
      // then network interfaces.
      if (Integer.valueOf(Build.VERSION.SDK).intValue() < 23)
      {
        String macAddress = ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo().getMacAddress();
        if (macAddress != null) {
          str = macAddress.toLowerCase();
        }
      }
      else
      {
        String[] paths = { "/sys/class/net/wlan0/address", "/sys/devices/virtual/net/wlan0/address" };
        String macAddress = "";
        // Paths are tried in order and the first non-empty trimmed content wins, lower-cased; the
        // bound 2 matches the paths array.
        for (int i = 0; i < 2; i++)
        {
          str = SystemUtils.readFile(paths[i]).toString().trim();
          if ((str != null) && (str.length() > 0))
          {
            macAddress = str.toLowerCase();
            break;
          }
        }
        // str may still hold raw content from the loop, so it is reset to the chosen lower-cased
        // address or "" before the fallback check.
        str = macAddress;
        // Fall back to the hardware address of the wlan0 interface
        if ("".equals(macAddress))
        {
          Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
          if (networkInterfaces != null) {
            while (networkInterfaces.hasMoreElements())
            {
              NetworkInterface localNetworkInterface = networkInterfaces.nextElement();
              byte[] arrayOfByte = localNetworkInterface.getHardwareAddress();
              if (("wlan0".equals(localNetworkInterface.getName())) && (arrayOfByte != null) && (arrayOfByte.length != 0))
              {
                // Only an interface named wlan0 with a non-empty hardware address is used, and it
                // keeps GettimeBuilder's upper-case form, e.g. "0A:1B:2C:3D:4E:5F", unlike the
                // lower-cased results of the other branches.
                str = GettimeBuilder(arrayOfByte).toString();
                break;
              }
            }
          }
        }
      }
    }
    catch (Throwable localThrowable)
    {
      // An exception leaves str at whatever it held when thrown, which may be "" or a value read
      // so far.
      Logger.exception(localThrowable);
    }
    Logger.info("[core] Mac Address:" + str);
    return str;
  }

  public boolean getEthernetState()
  {
    // Delegates to the SystemState singleton; no context is needed.
    return SystemState.getInstance().getEthernetState();
  }

  public String getLanguage2()
  {
    String str;
    try
    {
      str = Locale.getDefault().getLanguage();
    }
    catch (Throwable localThrowable)
    {
      Logger.error("[model] getLanguage error!");
      Logger.exception(localThrowable);
      str = null;
    }
    return str;
  }

  public String getMeid2(Context paramContext)
  {
    String str = null;
    if (!UploadStrategy.IS_COLLECT_IMEI)
    {
      Logger.info("[core] current collect meid be refused! isCollectMeid: %s", Boolean.FALSE);
    }
    else if (Build.VERSION.SDK_INT < 26)
    {
      // Below API 26 the MEID falls back to the lower-cased IMEI from getImei, which applies its
      // own gates.
      str = getImei(paramContext);
    }
    else
    {
      try
      {
        if (PermissionUtil.hasPhonePermission(paramContext))
        {
          str = ((TelephonyManager)paramContext.getSystemService("phone")).getMeid();
          // A null MEID becomes "", and without phone permission str stays null; DimensionSafe
          // turns both into "".
          if (str == null) {
            str = "";
          } else {
            str = str.toLowerCase();
          }
        }
      }
      catch (Throwable localThrowable)
      {
        Logger.error("[core] getImei error!");
      }
    }
    return DimensionSafe(str);
  }

  public String getManufacturer()
  {
    // Read without a try block, unlike getBrand and getModel.
    return Build.MANUFACTURER;
  }

  public String getNetworkTypeName(Context paramContext)
  {
    // "unknown" survives for no active network, connection types other than 0 and 1, a null
    // TelephonyManager, or a subtype outside 1 to 15.
    String str = "unknown";
    try
    {
      NetworkInfo activeNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
      if (activeNetworkInfo == null) {
        return "unknown";
      }
      // Type 1 is reported as "wifi"; type 0 is a mobile connection whose radio subtype is looked
      // up below.
      if (activeNetworkInfo.getType() == 1)
      {
        str = "wifi";
      }
      else if (activeNetworkInfo.getType() == 0)
      {
        TelephonyManager telephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
        if (telephonyManager != null) {
          // Maps getNetworkType codes 1 to 15 to names; e.g. 13 gives "LTE" and 15 gives "HSPA+".
          switch (telephonyManager.getNetworkType())
          {
          case 1:
            str = "GPRS";
            break;
          case 2:
            str = "EDGE";
            break;
          case 3:
            str = "UMTS";
            break;
          case 4:
            str = "CDMA";
            break;
          case 5:
            str = "EVDO_0";
            break;
          case 6:
            str = "EVDO_A";
            break;
          case 7:
            str = "1xRTT";
            break;
          case 8:
            str = "HSDPA";
            break;
          case 9:
            str = "HSUPA";
            break;
          case 10:
            str = "HSPA";
            break;
          case 11:
            str = "iDen";
            break;
          case 12:
            str = "EVDO_B";
            break;
          case 13:
            str = "LTE";
            break;
          case 14:
            str = "eHRPD";
            break;
          case 15:
            str = "HSPA+";
            break;
          default:
            break;
          }
        }
      }
    }
    catch (Exception localException)
    {
      // Only Exception is caught here, not Throwable as elsewhere, so an Error propagates to the
      // caller.
      Logger.exception(localException);
    }
    Logger.info("[core] NetWork Type:" + str);
    return str;
  }

  public String getNandInfo()
  {
    // Each of three files under /sys/block/mmcblk0/device adds its first line, with commas
    // between: all three unreadable gives ",,", and a file that opens but is empty adds the text
    // "null" because readLine returned null.
    StringBuilder localStringBuilder = new StringBuilder();
    BufferedReader localBufferedReader = null;
    try
    {
      localBufferedReader = new BufferedReader(new FileReader(new File("/sys/block/mmcblk0/device/type")));
      localStringBuilder.append(localBufferedReader.readLine());
    }
    catch (Exception localException) {}
    finally
    {
      SystemUtils.closeQuietly(localBufferedReader);
    }
    localStringBuilder.append(",");
    // Reset before each read so closeQuietly never closes the previous reader again if the next
    // open fails.
    localBufferedReader = null;
    try
    {
      localBufferedReader = new BufferedReader(new FileReader(new File("/sys/block/mmcblk0/device/name")));
      localStringBuilder.append(localBufferedReader.readLine());
    }
    catch (Exception localException) {}
    finally
    {
      SystemUtils.closeQuietly(localBufferedReader);
    }
    localStringBuilder.append(",");
    localBufferedReader = null;
    try
    {
      localBufferedReader = new BufferedReader(new FileReader(new File("/sys/block/mmcblk0/device/cid")));
      localStringBuilder.append(localBufferedReader.readLine());
    }
    catch (Exception localException) {}
    finally
    {
      SystemUtils.closeQuietly(localBufferedReader);
    }
    String str = localStringBuilder.toString();
    Logger.info("[core]Nand Info:" + str);
    return str;
  }

  public int getCpuCount()
  {
    try
    {
      // Entries in /sys/devices/system/cpu/ accepted by CpuFileFilter are counted; a null listing
      // or any exception reports 1.
      File[] arrayOfFile = new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter(this));
      if (arrayOfFile == null) {
        return 1;
      }
      return arrayOfFile.length;
    }
    catch (Exception localException)
    {
      Logger.error("[model] CPU Count: Failed.");
      Logger.exception(localException);
      return 1;
    }
  }

  public String getScreenResolution(Context paramContext)
  {
    DisplayMetrics localDisplayMetrics = getDisplayMetrics(paramContext);
    if (localDisplayMetrics == null) {
      return "";
    }
    // E.g. width 1080 and height 1920 give "1080*1920".
    return localDisplayMetrics.widthPixels + "*" + localDisplayMetrics.heightPixels;
  }

  public int getDensityDpi(Context paramContext)
  {
    // 160 is returned for density 1.0, a null WindowManager, or any exception.
    int i = 160;
    try
    {
      DisplayMetrics localDisplayMetrics = new DisplayMetrics();
      WindowManager localWindowManager = (WindowManager)paramContext.getSystemService("window");
      if (localWindowManager == null) {
        return i;
      }
      localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
      float f = localDisplayMetrics.density;
      if (Math.abs(f - 1.0F) <= 1.0E-006D) {
        return i;
      }
      // These checks are one-sided: a density takes the first bucket it does not exceed by more
      // than 1e-6, so 0.5 gives 120, 1.3 gives 240, 2.0 gives 320 and 2.5 gives 480.
      if (f - 0.75D <= 1.0E-006D) {
        return 120;
      }
      if (f - 1.5D <= 1.0E-006D) {
        return 240;
      }
      if (f - 2.0D <= 1.0E-006D) {
        return 320;
      }
      if (f - 3.0D <= 1.0E-006D) {
        i = 480;
      } else {
        // Densities above 3.0 give DisplayMetrics.DENSITY_XXXHIGH.
        i = DisplayMetrics.DENSITY_XXXHIGH;
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.exception(localThrowable);
    }
    return i;
  }

  public String getOsVersion()
  {
    // E.g. release "9" and API level "28" give "Android 9,level 28"; a part that failed appears as
    // an empty string.
    String str = new StringBuffer().append("Android ").append(getAndroidVersion()).append(",level ").append(getApiLevelString()).toString();
    Logger.info("[core] os version: %s", str);
    return str;
  }

  public String getTotalMemory()
  {
    FileReader localFileReader = null;
    BufferedReader localBufferedReader = null;
    try
    {
      localFileReader = new FileReader("/proc/meminfo");
      localBufferedReader = new BufferedReader(localFileReader, 8192);
      String line = localBufferedReader.readLine();
      // Trace: "MemTotal:       3809280 kB" splits at the first colon plus whitespace into
      // "3809280 kB", loses "kb" after lower-casing, and 3809280 / 1024 gives "3720". An empty
      // file returns null, and a line with no colon throws and returns null.
      if (line == null) {
        return null;
      }
      // First line of /proc/meminfo is the total memory in kB; converted to MB
      return "" + Long.parseLong(line.split(":\\s+", 2)[1].toLowerCase().replace("kb", "").trim()) / 1024L;
    }
    catch (Throwable localThrowable)
    {
      Logger.error("[model] get free RAM error!");
      Logger.exception(localThrowable);
      return null;
    }
    finally
    {
      // Runs after the return statements as well, closing both readers; close errors are logged
      // and do not change the result.
      try
      {
        if (localBufferedReader != null) {
          localBufferedReader.close();
        }
        if (localFileReader != null) {
          localFileReader.close();
        }
      }
      catch (Throwable localThrowable)
      {
        Logger.error("[model] IO close error!");
        Logger.exception(localThrowable);
      }
    }
  }

  public String getWifiBssid(Context paramContext)
  {
    String str = "";
    if (paramContext == null)
    {
      Logger.error("[core] getWifiSSID but context == null!");
      return "";
    }
    try
    {
      WifiInfo connectionInfo = ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo();
      // A null WifiManager or connection info throws and is caught, leaving "".
      if (connectionInfo.getBSSID() != null) {
        str = connectionInfo.getBSSID();
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.exception(localThrowable);
      Logger.error("getWifiSSID error!");
    }
    Logger.info("[core] Wifi SSID:" + str);
    return str;
  }

  public String getBuildFingerprint()
  {
    // Runs getprop through a shell via SystemUtils.execCommand and returns the first entry of the
    // list, or "" when the list is null or empty.
    List localList = SystemUtils.execCommand(new String[] { "/system/bin/sh", "-c", "getprop ro.build.fingerprint" });
    if ((localList != null) && (localList.size() > 0)) {
      return (String)localList.get(0);
    }
    return "";
  }

  public String getRouterMac(Context paramContext)
  {
    String str = "";
    if (!UploadStrategy.IS_COLLECT_MAC)
    {
      Logger.info("[core] current collect mac be refused! isCollectMAC: %s", Boolean.FALSE);
      return "";
    }
    if (paramContext == null)
    {
      Logger.error("[core] getMacAddress but context == null!");
      return "";
    }
    try
    {
      // Reads the same BSSID as getWifiBssid, but behind the MAC flag, and a null from getBSSID is
      // returned as null rather than "".
      str = ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo().getBSSID();
    }
    catch (Throwable localThrowable)
    {
      Logger.exception(localThrowable);
      Logger.error("getMacAddress error!");
    }
    Logger.info("[core] Wifi BSSID:" + str);
    return str;
  }

  public String getRomSize()
  {
    String str;
    try
    {
      StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
      long l1 = localStatFs.getBlockSize();
      long l2 = localStatFs.getBlockCount();
      // Block size times block count is the data partition's total size in bytes, then divided
      // down to MB; e.g. 4096-byte blocks times 15,000,000 gives 61,440,000,000 bytes and "58593".
      // Both factors are long, so the product does not overflow int.
      str = l2 * l1 / 1024L / 1024L + "";
    }
    catch (Throwable localThrowable)
    {
      Logger.error("getDisplayMetrics error!");
      Logger.exception(localThrowable);
      str = null;
    }
    Logger.info("[core] Rom Size:" + str);
    return str;
  }

  public String getWifiSsid(Context paramContext)
  {
    String str = "";
    if (paramContext == null)
    {
      Logger.error("[core] getWifiSSID but context == null!");
      return "";
    }
    try
    {
      WifiInfo connectionInfo = ((WifiManager)paramContext.getSystemService("wifi")).getConnectionInfo();
      // The SSID is returned as the connection info gives it, or "" when it is null.
      if (connectionInfo.getSSID() != null) {
        str = connectionInfo.getSSID();
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.exception(localThrowable);
      Logger.error("getWifiSSID error!");
    }
    Logger.info("[core] Wifi SSID:" + str);
    return str;
  }

  public String getAndroidVersion()
  {
    String str;
    try
    {
      // Read from Build.VERSION.RELEASE; getOsVersion combines it with the API level string.
      str = Build.VERSION.RELEASE;
    }
    catch (Throwable localThrowable)
    {
      Logger.error("[core] getVersion error");
      Logger.exception(localThrowable);
      str = "";
    }
    Logger.info("[core] version: %s", str);
    return str;
  }

  public boolean isArmv7Cpu()
  {
    String[] command = new String[2];
    boolean bool = false;
    command[0] = "/system/bin/cat";
    command[1] = "/proc/cpuinfo";
    BufferedReader localBufferedReader = null;
    try
    {
      InputStream localInputStream = Runtime.getRuntime().exec(command).getInputStream();
      // Reads with the platform default charset, unlike the UTF-8 readers above; any line
      // containing "armv7" in any letter case gives true, and an exec failure gives false.
      localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream, Charset.defaultCharset()));
      String line;
      while ((line = localBufferedReader.readLine()) != null)
      {
        if (line.toLowerCase().contains("armv7"))
        {
          bool = true;
          break;
        }
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.exception(localThrowable);
    }
    finally
    {
      if (localBufferedReader != null) {
        try
        {
          localBufferedReader.close();
        }
        catch (IOException localIOException)
        {
          Logger.exception(localIOException);
        }
      }
    }
    return bool;
  }
}
