/*
 * Collects the device's Build properties into a map that can be read directly or turned into JSON
 * with Gson, and offers two static network checks. The first instance constructed is kept in the
 * static Instance field; later instances build their own map but do not replace it. Both network
 * checks read the active network from ConnectivityManager and return false on any exception.
 */
package com.talrator.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class MyPhoneInfo {

    /************************************************
     *Defining Phone info variables [Constructor]
     ***********************************************/
    private HashMap<String, Object> phone;

    public static MyPhoneInfo Instance;

    public MyPhoneInfo()
    {
        if (Instance == null) {
            Instance = this;
        }
        phone = new HashMap<String,Object>();
        // Keys are the Build field names and values their Build values; TIME is a long timestamp
        // in milliseconds.
        phone.put("BOARD", Build.BOARD);
        phone.put("BOOTLOADER",Build.BOOTLOADER);
        phone.put("BRAND",Build.BRAND);
        phone.put("CPU_ABI",Build.CPU_ABI);
        phone.put("CPU_ABI2",Build.CPU_ABI2);
        phone.put("DEVICE",Build.DEVICE);
        phone.put("DISPLAY",Build.DISPLAY);
        phone.put("FINGERPRINT",Build.FINGERPRINT);
        phone.put("HARDWARE",Build.HARDWARE);
        phone.put("HOST",Build.HOST);
        phone.put("ID",Build.ID);
        phone.put("MANUFACTURER",Build.MANUFACTURER);
        phone.put("MODEL",Build.MODEL);
        phone.put("PRODUCT",Build.PRODUCT);
        phone.put("TAGS",Build.TAGS);
        phone.put("TIME",Build.TIME);
        phone.put("TYPE",Build.TYPE);
        phone.put("USER",Build.USER);
    }
  
    public String toJSON(){
        Gson gson = new GsonBuilder().create();
        // Serializing against Map.class writes the entries as one JSON object keyed by field name.
        return gson.toJson(phone,Map.class);
    }
    
    /**
     * Returns the live map rather than a copy, so changes made by callers show up in later toJSON
     * output.
     */
    public Map getInfo()
    {
    	return phone;
    }

    public static boolean hasInternetConnection(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if(netInfo != null && netInfo.isConnected()) {
                // Roaming counts as having no connection: a connected roaming network gives false,
                // and a connected non-roaming one gives true.
                if(netInfo.isRoaming()) {
                    Log.i("MySDK_Billing", "Roaming detected.");
                    return false;
                } else {
                    return netInfo.isConnected();
                }
            } else {
                Log.i("MySDK_Billing", "Network is not available.");
                return false;
            }
        } catch (Exception ex) {
            // Any exception, such as one from a null context, yields false.
            return false;
        }
    }

    public static boolean hasFastInternetConnection(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if(netInfo != null && netInfo.isConnected()) {
                // Only a connected Wi-Fi network counts as fast; every other network type returns
                // false, and roaming is only logged.
                if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.i("MySDK_Billing", "Wifi detected.");
                    return true;
                } else {
                    if(netInfo.isRoaming()) {
                        Log.i("MySDK_Billing", "Roaming detected.");
                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                Log.i("MySDK_Billing", "Network is not available.");
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }
}
