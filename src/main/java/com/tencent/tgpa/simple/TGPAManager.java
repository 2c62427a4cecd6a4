/*
 * Runs a one-time SDK start-up and exposes static accessors that depend on it. init stores the
 * application context and turns on debug mode when a marker file or the cloud config asks for it.
 * It then starts the reporter and bootstrap and, when the cloud config allows it, looks up the
 * device maker to fetch a vendor OAID, either straight away or through a bound service. Last, it
 * reports an init event and sets the inited flag. The static callback must be assigned before init
 * runs. getOAID, getXID and reportUserInfo only work once init has set the context.
 */
package com.tencent.tgpa.simple;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tgpa.simple.gradish.GradishWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qfc.AppContext;
import qfc.AsusOaidService;
import qfc.Bootstrap;
import qfc.CloudConfigManager;
import qfc.CommonParams;
import qfc.Constants;
import qfc.FileUtils;
import qfc.HuaweiOaidService;
import qfc.LenovoOaidService;
import qfc.Logger2;
import qfc.NubiaOaidService;
import qfc.OaidCallback;
import qfc.OaidManager;
import qfc.OaidManagerCallback;
import qfc.OppoOaidService;
import qfc.ReportEvent;
import qfc.Reporter;
import qfc.Reporter.ReportMode;
import qfc.SamsungOaidService;
import qfc.SdkState;

public class TGPAManager {
    /**
     * Internal codes for the device makers, used by the second switch in init. Only the
     * name-to-code mapping in the first switch gives these values meaning.
     */
    private static final int XIAOMI = 0;
    private static final int VIVO = 1;
    private static final int MEIZU = 2;
    private static final int ASUS = 3;
    private static final int HUAWEI = 4;
    private static final int LENOVO = 5;
    private static final int OPPO = 6;
    private static final int SAMSUNG = 7;
    private static final int NUBIA = 8;

 /**
  * Handed to the OaidManager that init creates, so it has to be set first; the two-argument init
  * does that. It stays null when only init(Context) is ever called.
  */
 private static Callback callback;

    public static void enableDebugMode() {
        SdkState.enableDebug();
    }

    public static String getOAID() {
        // The context is set at the start of init, before the OAID lookup finishes, so a non-null
        // context does not mean an OAID is ready yet.
        if (AppContext.context == null) {
            Logger2.w("TGPA", "context is null, you should init first.");
            // "-1" is the value returned when init has not run; callers cannot tell it apart from
            // a real id except by this value.
            return "-1";
        }
        return OaidManager.getOaid();
    }

    public static String getXID() {
        if (AppContext.context == null) {
            Logger2.w("TGPA", "context is null, you should init first.");
            return "-1";
        }
        return GradishWrapper.getCommonUniqueID2WithoutFlag();
    }

    public static void init(Context context) {
        // The flag is set only on the last line of the success branch. If any step before it
        // throws, the flag stays false and a later call runs the whole sequence again.
        if (SdkState.inited) {
            Log.e("TGPA", "Init: sdk has inited.");
        } else if (context == null) {
            Log.e("TGPA", "Init: context is null.");
        } else {
            // Keeping the application context, not the caller's component, means the static field
            // does not hold on to a short-lived Activity or Service.
            AppContext.context = context.getApplicationContext();
            String logDir = AppContext.getLogDir();
            // Finding the log file only adds an info line here; no logging setting is changed.
            if (Logger2.exists(logDir + "/" + Constants.LOG_FILE)) {
                Logger2.info("found log file. print log to vmpdebug.log.");
            }

            // The debug marker file and the cloud flag below are checked separately, so either one
            // can turn on debug mode and enableDebugMode may run twice.
            if (FileUtils.exists(logDir + "/" + Constants.DEBUG_FILE)) {
                Logger2.info("found debug file. use debug mode.");
                enableDebugMode();
            }

            if (CloudConfigManager.getInstance().config.debugMode) {
                Logger2.info("cloud config is debug mode. ");
                enableDebugMode();
            }

            // The reporter is set up before any later code reports, including the VMP_INIT event
            // at the end of this method.
            Reporter.init();
            Bootstrap.start();
            if (CloudConfigManager.getInstance().config.vendorOaid) {
                // Results and errors from every branch below go to this manager, which passes them
                // on to the stored callback.
                OaidManager oaidManager = new OaidManager(callback);
                Logger2.d("TGPA_MID", "start to get vendor oaid.");
                if (!CloudConfigManager.getInstance().config.vendorOaid) {
                    // Error codes used here: -2 when vendor OAID is switched off, -1 when there is
                    // no context, 0 for an unsupported maker, and -3 for an exception thrown
                    // anywhere in the lookup.
                    oaidManager.notifyError(-2);
                } else {
                    Context appContext;
                    if ((appContext = AppContext.context) == null) {
                        Log.e("TGPA_MID", "OAID get failed, context is null.");
                        oaidManager.notifyError(-1);
                    } else {
                        // Wrapping the manager lets each vendor helper report through one
                        // OaidCallback interface, whichever path it takes.
                        OaidCallback oaidCallback = new OaidManagerCallback(oaidManager);
                        // Build.MANUFACTURER is lowercased first, so "HUAWEI" or "Huawei" both
                        // match the "huawei" case and give code 4.
                        String manufacturer = Build.MANUFACTURER.toLowerCase();

                        try {
                            // -1 matches no case in the second switch. An unlisted maker such as
                            // "google" therefore reaches the default branch and gets
                            // notifyError(0).
                            byte vendor = -1;
                            switch (manufacturer) {
                                case "huawei":
                                    vendor = HUAWEI;
                                    break;
                                case "lenovo":
                                    vendor = LENOVO;
                                    break;
                                case "xiaomi":
                                    vendor = XIAOMI;
                                    break;
                                case "asus":
                                    vendor = ASUS;
                                    break;
                                case "oppo":
                                    vendor = OPPO;
                                    break;
                                case "vivo":
                                    vendor = VIVO;
                                    break;
                                case "meizu":
                                    vendor = MEIZU;
                                    break;
                                case "nubia":
                                    vendor = NUBIA;
                                    break;
                                case "samsung":
                                    vendor = SAMSUNG;
                            }

                            // Vendors with an id service are bound here; the id arrives through the callback.
                            switch (vendor) {
                                case XIAOMI:
                                    // These first three codes get the id synchronously from
                                    // GradishWrapper, keep it in the static OaidManager.oaid, and
                                    // call the callback at once.
                                    OaidManager.oaid = GradishWrapper.getOAID(1);
                                    oaidCallback.onOaid(OaidManager.oaid);
                                    break;
                                case VIVO:
                                    OaidManager.oaid = GradishWrapper.getOAID(2);
                                    oaidCallback.onOaid(OaidManager.oaid);
                                    break;
                                case MEIZU:
                                    OaidManager.oaid = GradishWrapper.getOAID(3);
                                    oaidCallback.onOaid(OaidManager.oaid);
                                    break;
                                case HUAWEI:
                                    HuaweiOaidService hw = new HuaweiOaidService(appContext, oaidCallback);
                                    try {
                                        // getPackageInfo throws when the package is not installed.
                                        // The catch then only logs, so no bind happens and no
                                        // error is sent to the manager.
                                        hw.context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
                                        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
                                        intent.setPackage("com.huawei.hwid");
                                        // The flag value 1 is Context.BIND_AUTO_CREATE. When
                                        // bindService returns true, the id arrives later through
                                        // the helper's connection; the bound field only records
                                        // whether the bind was accepted.
                                        hw.bound = hw.context.bindService(intent, hw.connection, 1);
                                        Logger2.d("TGPA_MID", hw.bound
                                                ? "bind huawei service success!"
                                                : "bind huawei service failed!");
                                    } catch (Exception e) {
                                        Logger2.d("TGPA_MID", "bind huawei service exception. ");
                                        e.printStackTrace();
                                    }
                                    break;
                                case ASUS:
                                    AsusOaidService aso = new AsusOaidService(appContext, oaidCallback);
                                    try {
                                        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
                                        ComponentName name = new ComponentName("com.asus.msa.SupplementaryDID",
                                                "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
                                        // The action intent is copied and given an explicit
                                        // component, because from Android 5.0 bindService throws
                                        // on an implicit intent.
                                        Intent serviceIntent = new Intent(intent);
                                        serviceIntent.setComponent(name);
                                        aso.bound = aso.context.bindService(serviceIntent, aso.connection, 1);
                                        Logger2.d("TGPA_MID", aso.bound
                                                ? "bind ASUS service success!"
                                                : "bind ASUS service failed!");
                                    } catch (Exception e) {
                                        // Unlike the branch above, this one does not check that
                                        // the package exists first; a missing service shows up as
                                        // bound being false.
                                        Logger2.d("TGPA_MID", "bind huawei service exception. ");
                                        e.printStackTrace();
                                    }
                                    break;
                                case SAMSUNG:
                                    SamsungOaidService sso = new SamsungOaidService(appContext, oaidCallback);
                                    try {
                                        sso.context.getPackageManager()
                                                .getPackageInfo("com.samsung.android.deviceidservice", 0);
                                        // setClassName makes this intent explicit by package and
                                        // class alone, with no action set.
                                        Intent intent = new Intent();
                                        intent.setClassName("com.samsung.android.deviceidservice",
                                                "com.samsung.android.deviceidservice.DeviceIdService");
                                        sso.bound = sso.context.bindService(intent, sso.connection, 1);
                                        Log.d("TGPA_MID", sso.bound
                                                ? "bind Sumsung service success."
                                                : "bind Sumsung service failed.");
                                    } catch (Exception e) {
                                        Logger2.d("TGPA_MID", "bind Sumsung service exception. ");
                                        e.printStackTrace();
                                    }
                                    break;
                                case LENOVO:
                                    LenovoOaidService llo = new LenovoOaidService(appContext, oaidCallback);
                                    try {
                                        Intent intent = new Intent();
                                        intent.setClassName("com.zui.deviceidservice",
                                                "com.zui.deviceidservice.DeviceidService");
                                        llo.bound = llo.context.bindService(intent, llo.connection, 1);
                                        Logger2.d("TGPA_MID", llo.bound
                                                ? "bind Lenovo service success!"
                                                : "bind Lenovo service failed!");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger2.d("TGPA_MID", "bind Lenovo service exception. ");
                                    }
                                    break;
                                case OPPO:
                                    OppoOaidService oppoService = new OppoOaidService(appContext, oaidCallback);
                                    try {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.heytap.openid",
                                                "com.heytap.openid.IdentifyService"));
                                        // This intent sets both an explicit component and an
                                        // action, and the service must match both.
                                        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
                                        oppoService.bound = oppoService.context.bindService(intent,
                                                oppoService.connection, 1);
                                        Logger2.d("TGPA_MID", oppoService.bound
                                                ? "bind OPPO service success!"
                                                : "bind OPPO service failed!");
                                    } catch (Exception e) {
                                        Logger2.d("TGPA_MID", "bind OPPO service exception. ");
                                        e.printStackTrace();
                                    }
                                    break;
                                case NUBIA:
                                    NubiaOaidService nubiaService = new NubiaOaidService(appContext, oaidCallback);
                                    // Unlike the other makers, this one uses a content provider
                                    // call instead of a bound service, so the result is known
                                    // before the switch ends.
                                    String nubiaOaid = null;
                                    try {
                                        Bundle bundle;
                                        // On API 17 and above an unstable client is acquired and
                                        // always freed after the call: close() on API 24+,
                                        // release() before that. A null client leaves bundle null.
                                        if (Build.VERSION.SDK_INT >= 17) {
                                            ContentProviderClient client = nubiaService.context.getContentResolver()
                                                    .acquireUnstableContentProviderClient(nubiaService.providerUri);
                                            bundle = null;
                                            if (client != null) {
                                                bundle = client.call("getOAID", null, null);
                                                if (Build.VERSION.SDK_INT >= 24) {
                                                    client.close();
                                                } else {
                                                    client.release();
                                                }
                                            }
                                        } else if (Build.VERSION.SDK_INT >= 11) {
                                            // ContentResolver.call exists from API 11, so older
                                            // devices skip the lookup and end up with a null
                                            // bundle.
                                            bundle = nubiaService.context.getContentResolver()
                                                    .call(nubiaService.providerUri, "getOAID", null, null);
                                        } else {
                                            bundle = null;
                                        }
                                        // A missing "code" key defaults to -1 and counts as
                                        // failure. Only code 0 reads the "id" string.
                                        if (bundle != null && bundle.getInt("code", -1) == 0) {
                                            nubiaOaid = bundle.getString("id");
                                        }
                                    } catch (Exception e) {
                                        Log.d("TGPA_MID", "MSA Nubia get oaid exception.");
                                        e.printStackTrace();
                                    }
                                    // The callback runs even when the lookup failed or threw, and
                                    // then gets a null id instead of an error code.
                                    if (nubiaService.callback != null) {
                                        nubiaService.callback.onOaid(nubiaOaid);
                                    } else {
                                        Log.d("TGPA_MID", "MSA oaid callback is null.");
                                    }
                                    break;
                                default:
                                    // Only makers outside the mapping get this error; a known
                                    // maker whose bind fails sends no error to the manager.
                                    oaidManager.notifyError(0);
                                    Log.d("TGPA_MID", "OAID get failed, this manufacture doesn't support msa id. ");
                            }
                        } catch (Exception e) {
                            Log.e("TGPA_MID", "OAID get exception, ple call sdk provider.");
                            e.printStackTrace();
                            // Any exception from the lookup code that was not already caught
                            // inside a vendor branch ends up here as error -3.
                            oaidManager.notifyError(-3);
                        }
                    }
                }
            }

            // The init event is sent whether or not the OAID lookup ran or has finished, so it
            // never waits on an asynchronous vendor service.
            HashMap<String, String> params = new HashMap();
            CommonParams.fill(params);
            // The three GradishWrapper flags are added after CommonParams.fill, so they replace
            // any common parameter that has the same key.
            params.put("flag1", String.valueOf(GradishWrapper.getFlag1()));
            params.put("flag2", String.valueOf(GradishWrapper.getFlag2()));
            params.put("flagL2", String.valueOf(GradishWrapper.getFlagL2()));
            Reporter.report(ReportEvent.VMP_INIT, ReportMode.ReportNow, params);
            SdkState.inited = true;
        }
    }

    /**
     * The callback is stored before init is called, so even a repeated call replaces the stored
     * callback, though init then returns early.
     */
    public static void init(Context context, Callback optionalCallback) {
        callback = optionalCallback;
        init(context);
    }

    /**
     * Debug and logging are turned on before init runs, so they take effect even when init rejects
     * a null context or a second call.
     */
    public static void init(Context context, boolean debugMode, boolean logAble) {
        if (debugMode) {
            enableDebugMode();
        }

        if (logAble) {
            setLogAble(true);
        }

        init(context);
    }

    public static void reportUserInfo(HashMap map) {
        // Without init the report is dropped with only a warning. No data is queued for later.
        if (AppContext.context == null) {
            Logger2.w("TGPA", "context is null, you should init first.");
        } else if (map != null && map.size() > 0) {
            // The cloud config can turn off this report even after a successful init.
            if (CloudConfigManager.getInstance().config.xid) {
                HashMap<String, String> userInfo = new HashMap();

                Map.Entry entry;
                // Each key and value is turned into text with String.valueOf, so a null key or
                // value becomes the text "null" and never makes the put fail.
                for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); userInfo.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()))) {
                    entry = (Map.Entry)iterator.next();
                }

                // The common parameters, flags and debug_id are added after the caller's entries,
                // so the flags and debug_id always replace caller keys of the same name.
                CommonParams.fill(userInfo);
                userInfo.put("flag1", String.valueOf(GradishWrapper.getFlag1()));
                userInfo.put("flag2", String.valueOf(GradishWrapper.getFlag2()));
                userInfo.put("flagL2", String.valueOf(GradishWrapper.getFlagL2()));
                userInfo.put("debug_id", String.valueOf(GradishWrapper.getDebugID()));
                Reporter.report(ReportEvent.VMP_REPORT_UNIQUE_ID, ReportMode.ReportNow, userInfo);
            } else {
                Logger2.w("TGPA_XID", "xid func is not open in cloud.");
            }
        } else {
            Logger2.w("TGPA", "you should send some user data.");
        }
    }

    /**
     * Passing false has no effect: logging can only be switched on here, never off.
     */
    public static void setLogAble(boolean logAble) {
        if (logAble) {
            Logger2.enable();
        }

    }
}
