/*
 * Static helpers that report device, locale, network and package details, store boolean settings,
 * and encrypt or decrypt byte blocks with AES. The cipher methods share the key and IV strings,
 * which Init replaces for every later call. Most other methods read the static activity references
 * Advertising.activity or MortarGameActivity.sActivity, so those must be set before any helper
 * runs. GetUUID creates an install id once, caches it in memory and reuses it after that.
 */
package com.taltatia.mortar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

public class HBSupport {

    /**
     * The bytes of this string become the AES key, so they must come to 16, 24 or 32 bytes. The IV
     * below must come to exactly 16 bytes, or cipher.init throws.
     */
    static private String keyString = "AES_KEY_16_CHARS";
    static private String initializationvectorString = "AES_IV_16_CHARS_";

    /**
     * Replaces both strings for all later Encrypt and Decrypt calls. It does not check their
     * lengths, so a key or IV of the wrong byte length makes only those later calls throw.
     */
    public static void Init( String key, String iv )
    {
        keyString = key;
        initializationvectorString = iv;
    }

    /**
     * Input length must be a multiple of 16, because NoPadding makes doFinal throw otherwise. The
     * result keeps the zero bytes that Encrypt appended, so the caller has to strip trailing zeros
     * to get the text back.
     */
    public static byte[] Decrypt(byte[] encryptedBytes) throws Exception
       {
                byte[] key = keyString.getBytes();
           byte[] iv = initializationvectorString.getBytes();

           IvParameterSpec ips = new IvParameterSpec(iv);
           SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
           Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
           cipher.init(Cipher.DECRYPT_MODE, skeySpec, ips);
           byte[] decrypted = cipher.doFinal(encryptedBytes);

           return decrypted;
       }

    /**
     * Zero-fills the message to a whole number of 16-byte blocks and encrypts it with CBC under
     * the shared key and IV. Equal messages therefore always produce equal output.
     */
    public static byte[] Encrypt(String message) throws Exception
       {
           byte[] key = keyString.getBytes();
           byte[] iv = initializationvectorString.getBytes();

           IvParameterSpec ips = new IvParameterSpec(iv);

           byte[] tmp = message.getBytes();
           // Always adds 1 to 16 zero bytes. A 5-byte message gets 11, giving 16 bytes. A 16-byte
           // message gets 16, giving 32 bytes, because 16 % 16 is 0.
           byte[] messagebytes = new byte[tmp.length + (16 - tmp.length % 16)];
           System.arraycopy(tmp, 0, messagebytes, 0, tmp.length);

           SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
           Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
           cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ips);

           byte[] encrypted = cipher.doFinal(messagebytes);

           return encrypted;
       }

    /**
     * checkCallingOrSelfPermission passes if either the current IPC caller or this app holds the
     * permission.
     */
    public static boolean HasPermission(String permission)
    {
        Context context = MortarApplication.getContext();

        int result;

        result = context.checkCallingOrSelfPermission(permission);

        return result == PackageManager.PERMISSION_GRANTED;

    }

    public static String GetAndroidID()
    {
        Context context = MortarApplication.getContext();

        Object id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Returns an empty string instead of null when the setting is absent, so callers only need
        // to check for empty.
        return (null != id) ? (String) id : "";
    }

    public static String GetAdvertisingId()
    {
        Log.d( "taltatia.Mortar", "Calling HBSupport::GetAdvertisingId()" );
        // Calls through reflection with a null target and null arguments, which suits a static
        // method. The shown code does not need the Play services class at compile time.
        Object id = GeneralUtilities.CallClassMethodAndReturn(null, "com.taltatia.mortar.GooglePlayServicesUtility", "GetAdvertisingId", null);
        String s = (String) id;
        // A null or empty advertising id falls back to the ANDROID_ID value, which may itself be
        // "".
        if( s == null || s.length() < 1)
        {
        	Log.d( "taltatia.Mortar", "No advertising id found, using GetAndroidID() instead: " + s );
        	s = GetAndroidID();
        }
        return s;
    }

    public static boolean PreferenceKeyExists( String key )
    {
        // All three preference helpers share the "MortarGameActivity" file, opened in mode 0
        // (private to the app).
        SharedPreferences pref = Advertising.activity.getSharedPreferences("MortarGameActivity", 0);
        return pref.contains( key );
    }

    public static boolean GetBoolPreference( String key )
    {
        SharedPreferences pref = Advertising.activity.getSharedPreferences("MortarGameActivity", 0);
        // Returns false both when the key is missing and when it is stored as false. Use
        // PreferenceKeyExists to tell these two cases apart.
        return pref.getBoolean(key, false);
    }

    public static void SetBoolPreference( String key, boolean value )
    {
        SharedPreferences pref = Advertising.activity.getSharedPreferences("MortarGameActivity", 0);
        SharedPreferences.Editor e = pref.edit();

        e.putBoolean(key, value);

        // commit writes synchronously, so the value is on disk when this method returns, at the
        // cost of blocking the calling thread.
        e.commit();
    }

    public static void SetKeepScreenOn( final boolean value )
    {
        // The view flag must be changed on the UI thread. runOnUiThread posts the change there
        // when the caller is on another thread.
        MortarGameActivity.sActivity.runOnUiThread( new Runnable()
        {
            public void run()
            {
                MortarGameActivity.sActivity.mView.getSurfaceView().setKeepScreenOn( value );
            }
        } );
    }

    public static boolean HasSystemFeature( String feature )
    {
        PackageManager pm = MortarGameActivity.sActivity.getPackageManager();
        return pm.hasSystemFeature(feature);
    }

    /**
     * Returns -1 with no touchscreen. The checks run from the weakest feature to the strongest, so
     * the last one that matches wins. A device with distinct multitouch but no jazzhand support
     * returns 2.
     */
    public static int GetTouchscreenCapabilities()
    {
        int result = -1;

        if( Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) )
            result = 0;
        if( Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) )
            result = 1;
        if( Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT) )
            result = 2;
        if( Advertising.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND) )
            result = 3;

        return result;
    }

    public static int GetPhysicalScreenSizeTypeMask()
    {
        // Returns the whole screenLayout bit field: size, long-screen and other bits together.
        // Callers must apply masks such as Configuration.SCREENLAYOUT_SIZE_MASK themselves.
        return ((Advertising.activity.getResources()).getConfiguration()).screenLayout;
    }

    public static int GetDensityDPIType()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        Advertising.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // densityDpi is the density bucket the system reports, for example 160, 240 or 320, not
        // the measured physical DPI.
        return metrics.densityDpi;
    }

    public static String GetAccountEmails()
    {
        // Builds a comma-joined list of every account name. For example, "a@x" and "b@y" give
        // "a@x,b@y".
        String result = "";
        AccountManager accountManager = AccountManager.get(Advertising.activity);
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            result += account.name + ",";
        }

        if( result.length() == 0 )
            return "";

        // Drops the single trailing comma left by the loop. The length check above protects this
        // from the no-account case.
        return result.substring(0, result.length() - 1 );
    }

    public static String GetGoogleAccount()
    {
        AccountManager accountManager = AccountManager.get(Advertising.activity);
        // Only the first account of type "com.google" is returned, or "" when there is none.
        Account[] accounts = accountManager.getAccountsByType( "com.google" );

        String result = "";
        if( 0 < accounts.length )
        {
            Account account = accounts[0];
            result = account.name;
        }

        return result;
    }

    public static String GetAndroidVersion() {
    	// SDK_INT as a decimal string, for example "19".
    	return new Integer(Build.VERSION.SDK_INT).toString();
    }
    
    public static String GetPackageName()
    {
        return Advertising.activity.getPackageName();
    }

    public static String GetManufacturer() 
    {
        return Build.MANUFACTURER;
    }
    
    public static String GetModel() 
    {
        return Build.MODEL;
    }

    public static int GetWifi() {
        ConnectivityManager connManager = (ConnectivityManager) Advertising.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Returns 1 only when Wi-Fi network info exists and reports connected. A missing Wi-Fi
        // type counts as 0.
        if( mWifi == null || mWifi.isConnected() == false )
            return 0;

        return 1;
    }
    
    public static int GetTVDevice() {
       UiModeManager uiModeManager = (UiModeManager) Advertising.activity.getSystemService(Context.UI_MODE_SERVICE);
       // Returns 1 only when the current UI mode is television. Other modes such as car or desk
       // return 0.
       if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
       {
               return 1;
       }
       return 0;
    }

    public static String GetCountry() {
        // Returns the default locale's country code, for example "US". It can be empty when the
        // locale has no country.
        String country = Locale.getDefault().getCountry();

        Log.i("taltatia.Mortar", "Country is " + country);


        return country;

    }
    
    public static void HomeOut() {
        // Starts the launcher's home screen, which sends this app to the background without
        // finishing it. NEW_TASK lets the launcher open in its own task.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MortarGameActivity.sActivity.startActivity(intent);
    }

    /**
     * Returns versionCode as a string, or "-1" if the package lookup throws.
     */
    public static String GetPackageVersion() {
        Context context = Advertising.activity;
        int version = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionCode;
        }
        catch (Exception e ) {
            Log.e("taltatia.Mortar", e.toString());
        }
        
        
        return Integer.valueOf(version).toString();
    }

    /**
     * Returns versionName, or "" if the lookup throws.
     */
    public static String GetPackageVersionShort() {
        Context context = Advertising.activity;
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
        }
        catch (Exception e ) {
            Log.e("taltatia.Mortar", e.toString());
        }


        return version;
    }


    public static String GetDeviceID() {

        // Returns "" when READ_PHONE_STATE is not granted, so getDeviceId is never reached without
        // it.
        if (!HBSupport.HasPermission("android.permission.READ_PHONE_STATE"))
        {
            return "";
        }

        Object o = Advertising.activity.getSystemService(Context.TELEPHONY_SERVICE);

        String toReturn = "";

        if( o == null )
            return toReturn;

        TelephonyManager t = (TelephonyManager)o;
        
        if( t == null )
            return toReturn;

        if( t.getDeviceId() == null )
            return toReturn;

        // getDeviceId is called a second time here. The null check above only guarded the first
        // result.
        toReturn = t.getDeviceId();

        return toReturn;
    }

    /**
     * Joins the non-empty locale parts with hyphens. Locale en_US gives "en-US", and a locale with
     * only a language gives just "en".
     */
    public static String GetDeviceLanguage() {

        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry();
        String variant = l.getVariant();

        if( country != null && country.length() > 0 )
        {
            country = "-" + country;
        }
        else
        {
            country = "";
        }
        
        if( variant != null && variant.length() > 0 )
        {
            variant = "-" + variant;
        }
        else
        {
            variant = "";
        }

        return language + country + variant;        
    }

    /**
     * Same as GetDeviceLanguage but without the variant, so en_US_POSIX gives "en-US".
     */
    public static String GetDeviceLocale()
    {
        Locale l = Locale.getDefault();
        String rtnVal = l.getLanguage();
        if (l.getCountry().length() > 0)
        {
            rtnVal = rtnVal.concat("-").concat(l.getCountry());
        }

        return rtnVal;
    }

    /**
     * Returns total RAM in megabytes, or 0 if the file cannot be read or has no MemTotal line.
     */
    public static long GetDeviceTotalRAM()
    {
        long totalRAM = 0;

        String memInfoFile = "/proc/meminfo";

        try
        {
            FileReader localFileReader = new FileReader(memInfoFile);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);

            String line = localBufferedReader.readLine();

            while( line != null )
            {
                // Splits on runs of whitespace. "MemTotal:    2048000 kB" becomes ["MemTotal:",
                // "2048000", "kB"], so infoArray[1] is the kilobyte count.
                String[] infoArray = line.split("\\s+");

                if( infoArray.length >= 2 )
                {
                    String key = infoArray[0];
                    String value = infoArray[1];

                    if( key.indexOf("MemTotal") >= 0 )
                    {
                        // Integer division turns kB into MB: 2048000 / 1024 = 2000.
                        totalRAM = (Integer.valueOf(value).intValue()) / 1024;
                        break;
                    }
                }

                line = localBufferedReader.readLine();
            }

            localBufferedReader.close();
        }
        catch(IOException e)
        {
            // don't do anything
        }

             return totalRAM;
    }

    private static void ShowUpdateDialog(final String marketplace)
    {
        // UpdateDialog is called on the UI thread through runOnUiThread, with the marketplace
        // string passed through unchanged.
        Advertising.activity.runOnUiThread(new Runnable()
        { 
            public void run()
            { 
                MortarGameActivity fnActivity; 
                fnActivity = Advertising.activity; 

                fnActivity.UpdateDialog(marketplace); 
            }
        });
    }

    

    /**
     * Name of the file in the app's private files directory that holds the install id.
     */
    private static final String INSTALLATION = "INSTALLATION"; 
    private static String sID = null;
    /**
     * The first call creates the file with a random UUID if it is missing, and every call returns
     * the cached value after that. The id therefore lasts across launches until the app data is
     * removed. synchronized stops two first calls from both writing the file. Any I/O failure
     * surfaces as a RuntimeException.
     */
    public synchronized static String GetUUID() { 
        if (sID == null) { 
            File installation = new File(Advertising.activity.getFilesDir(), INSTALLATION); 
            try { 
                if (!installation.exists()) 
                    writeInstallationFile(installation); 
                sID = readInstallationFile(installation); 
            } catch (Exception e) { 
                throw new RuntimeException(e); 
            } 
        } 
        return sID; 
    } 

    public static int IsDeviceTablet()
    {
            DisplayMetrics dm = new DisplayMetrics();
            Advertising.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The diagonal in pixels divided by densityDpi gives approximate inches. For 1920x1200
            // at 240, sqrt(5126400) is about 2264, and 2264 / 240 is about 9.4, which is above
            // 6.5, so the result is 1.
            double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;

            final double TABLET_SIZE = 6.5;

            if( screenInches > TABLET_SIZE )
            {
                    return 1;
            }
            
            return 0;
    }

    public static int GetMusicStreamMaxVolume()
    {
        // Both volume getters use STREAM_MUSIC on the same scale. The current volume ranges from 0
        // to the max returned here, and both return 0 if the audio service is unavailable.
        AudioManager am = (AudioManager)MortarGameActivity.sActivity.getSystemService("audio");
        if( am != null )
        {
            return am.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        }
        
        return 0;
    }

    public static int GetMusicStreamVolume()
    {
        AudioManager am = (AudioManager)MortarGameActivity.sActivity.getSystemService("audio");
        if( am != null )
        {
            return am.getStreamVolume( AudioManager.STREAM_MUSIC );
        }
        
        return 0;
    }
    
    public static int AreHeadphonesConnected()
    {
        // Returns 1 only when an AudioManager exists and isWiredHeadsetOn is true. Bluetooth
        // output is not checked.
        int ret = 1;

        AudioManager am = (AudioManager)MortarGameActivity.sActivity.getSystemService("audio"); 
        if (am != null )
        {
                if( am.isWiredHeadsetOn() == false )
                    ret = 0;
        }
        else
        {
            ret = 0;
        }
        
        return ret;
    }
    
    private static String readInstallationFile(File installation) throws IOException { 
        RandomAccessFile f = new RandomAccessFile(installation, "r"); 
        // Reads the whole file as the id, so it returns exactly what writeInstallationFile stored,
        // the 36-character UUID text.
        byte[] bytes = new byte[(int) f.length()]; 
        f.readFully(bytes); 
        f.close(); 
        return new String(bytes); 
    } 

    private static void writeInstallationFile(File installation) throws IOException { 
        FileOutputStream out = new FileOutputStream(installation); 
        // UUID.randomUUID is a random (version 4) id, so a new file means a new id.
        String id = UUID.randomUUID().toString(); 
        out.write(id.getBytes()); 
        out.close(); 
    } 
    
    /**
     * Returns non-loopback addresses of one family only, upper-cased. useIPv4 true keeps dotted
     * IPv4 and false keeps IPv6.
     */
    public static String[] getIPAddresses(boolean useIPv4) {
        List<String> addresses = new LinkedList<String>();

        try
        {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());            
            for (NetworkInterface intf : interfaces) {  
                try {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());                
                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress().toUpperCase();
                            
                            boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                            if (useIPv4) {
                                if (isIPv4) {
                                    addresses.add(sAddr);
                                }
                            }
                            else {
                                if (!isIPv4) {
                                    // An IPv6 zone suffix is removed, so "FE80::1%WLAN0" becomes
                                    // "FE80::1".
                                    int delim = sAddr.indexOf('%'); // drop ip6 zone index suffix
                                    if (delim>=0)
                                    {
                                        addresses.add(sAddr.substring(0, delim));    
                                    }
                                    else
                                    {
                                        addresses.add(sAddr);                                            
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) { }
            }
        } catch (Exception ex) { }
        return addresses.toArray(new String[addresses.size()]);
    }    
    
}
