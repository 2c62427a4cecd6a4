/*
 * Lazily created singleton that reports the current connection as a numeric type, cellular
 * location identifiers, and a descriptor string that combines them or the Wi-Fi SSID.
 * attachContext has to run first: it stores the Context every query reads and, on the first call
 * with a non-null context, initializes SdkEnvironment and computes a key through SdkInfoCollector,
 * kept in a static field for getSdkKey. getNetworkDescriptor builds on getNetworkType and
 * getCellInfo, and getCellInfo itself calls getNetworkType to choose between LTE cell info and GSM
 * or CDMA cell location.
 */
package com.tencent.yybsdk.apkpatch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.util.info.SdkEnvironment;
import com.tencent.yybsdk.apkpatch.util.info.SdkInfoCollector;

import java.util.List;

public class NetworkState {
   private static NetworkState instance;
   private static String sdkKey;
   private static int initState;
   private Context context;
   /**
    * Guards one-time initialization; sdkKey is static, but getInstance only ever creates a single
    * instance.
    */
   private boolean initialized = false;

   static {
      sdkKey = "";
   }

   private NetworkState() {
   }

   public static synchronized NetworkState getInstance() {
      if(instance == null) {
         instance = new NetworkState();
      }

      return instance;
   }

   /**
    * A null context returns false and changes nothing. After the first successful call, later
    * calls return true without recomputing the key, even for a different context.
    */
   private boolean init(Context context) {
      if(context == null) {
         return false;
      } else {
         if(!this.initialized) {
            SdkEnvironment.init(context);
            sdkKey = (new SdkInfoCollector()).collect(context, "100", "TMUpdateSDK", "100", "", "NA", SdkEnvironment.mode.ordinal());
            initState = 0;
            this.initialized = true;
         }

         return true;
      }
   }

   /**
    * The context is replaced on every call, including by null, while init only acts the first
    * time.
    */
   public void attachContext(Context context) {
      this.context = context;
      this.init(context);
   }

   // 0 = none/unknown, 1 = wifi, 2 = 2G, 3 = 3G, 4 = LTE
   public int getNetworkType() {
      try {
         Context context = this.context;
         if(context == null) {
            return 0;
         }

         // -1 is PackageManager.PERMISSION_DENIED; without ACCESS_NETWORK_STATE the result is 0.
         if(context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == -1) {
            return 0;
         }

         NetworkInfo networkInfo = ((ConnectivityManager)this.context.getSystemService("connectivity")).getActiveNetworkInfo();
         if(networkInfo == null) {
            return 0;
         }

         // Type 1 is Wi-Fi and type 0 is mobile; any other type falls through to 0. Mobile
         // subtypes 1, 2 and 4 map to 2, subtypes 13 and 19 map to 4, and every other subtype,
         // including 0, maps to 3.
         int type = networkInfo.getType();
         if(type == 1) {
            return 1;
         }

         if(type == 0) {
            int subtype = networkInfo.getSubtype();
            if(subtype != 1 && subtype != 2 && subtype != 4) {
               if(subtype != 13 && subtype != 19) {
                  return 3;
               }

               return 4;
            }

            return 2;
         }
      } catch (Exception ignored) {
      }

      return 0;
   }

   // Format: mcc:mnc:areaCode:cellId, -1 for unknown parts
   public String getCellInfo() {
      TelephonyManager telephony = (TelephonyManager)this.context.getSystemService("phone");
      String operator = telephony.getNetworkOperator();
      int areaCode = -1;
      int mcc;
      int mnc;
      // The first three characters of the operator code are the MCC and the rest the MNC: "46000"
      // gives 460 and 0. Codes of three characters or fewer leave both at -1.
      if(!TextUtils.isEmpty(operator) && operator.length() > 3) {
         mcc = Integer.parseInt(operator.substring(0, 3));
         mnc = Integer.parseInt(operator.substring(3));
      } else {
         mnc = -1;
         mcc = -1;
      }

      int cellId;
      // On LTE only the first entry of getAllCellInfo is used, and only when it is CellInfoLte;
      // otherwise the area code and cell id stay -1.
      if(this.getNetworkType() == 4) {
         List<CellInfo> cellInfos = telephony.getAllCellInfo();
         CellInfo cellInfo;
         if(cellInfos != null && cellInfos.size() > 0 && (cellInfo = cellInfos.get(0)) instanceof CellInfoLte) {
            CellIdentityLte identity = ((CellInfoLte)cellInfo).getCellIdentity();
            areaCode = identity.getTac();
            cellId = identity.getCi();
         } else {
            cellId = -1;
         }
      } else {
         // Phone type 1 is GSM, giving LAC and cell id; type 2 is CDMA, giving network id and base
         // station id.
         int phoneType = telephony.getPhoneType();
         if(phoneType == 1) {
            GsmCellLocation location = (GsmCellLocation)telephony.getCellLocation();
            if(location != null) {
               areaCode = location.getLac();
               cellId = location.getCid();
            } else {
               cellId = -1;
            }
         } else {
            CdmaCellLocation location;
            if(phoneType == 2 && (location = (CdmaCellLocation)telephony.getCellLocation()) != null) {
               areaCode = location.getNetworkId();
               cellId = location.getBaseStationId();
            } else {
               cellId = -1;
            }
         }
      }

      // With nothing known the result is "-1:-1:-1:-1".
      return mcc + ":" + mnc + ":" + areaCode + ":" + cellId;
   }

   /**
    * No network gives "". Wi-Fi gives the type and the SSID with quotes removed, so an SSID of
    * "\"lab\"" becomes "1:lab"; mobile gives the type followed by getCellInfo, such as
    * "4:460:0:123:456".
    */
   public String getNetworkDescriptor() {
      int networkType = this.getNetworkType();
      if(networkType == 0) {
         return "";
      } else {
         StringBuilder builder;
         if(networkType == 1) {
            WifiInfo wifiInfo = ((WifiManager)this.context.getSystemService("wifi")).getConnectionInfo();
            String ssid = "";
            if(wifiInfo != null) {
               ssid = wifiInfo.getSSID();
            }

            builder = new StringBuilder();
            builder.append(networkType);
            builder.append(":");
            builder.append(ssid.replace("\"", ""));
            return builder.toString();
         } else {
            builder = new StringBuilder();
            builder.append(networkType);
            builder.append(":");
            builder.append(this.getCellInfo());
            return builder.toString();
         }
      }
   }

   /**
    * Stays "" until attachContext has been called with a non-null context.
    */
   public String getSdkKey() {
      return sdkKey;
   }
}
