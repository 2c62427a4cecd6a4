/*
 * Gathers device facts (storage sizes, network details and installed packages) and packages them
 * as JSON for callers in this package. Each static method builds its result on its own, and
 * failures inside its try blocks are swallowed, so the caller gets whatever keys were filled
 * before the failure.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;

import com.tencent.beacon.event.UserAction;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.apk.LocalApkInfo;
import com.tencent.ysdk.shell.libware.device.APN;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.NetInfo;
import com.tencent.ysdk.shell.libware.file.ExternalStorage;
import com.tencent.ysdk.shell.libware.file.FileUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class YYBJsBridgeHelper {

    static JSONObject getStorageInfo() {
        JSONObject ret = new JSONObject();
        try {
            long availableInternal = DeviceUtils.getAvailableInternalMemorySize();
            long totalInternal = DeviceUtils.getTotalInternalMemorySize();//内部存储

            // A primary SD card counts when it is writable and not emulated, or when external
            // storage reports more total space than internal storage.
            boolean isExistSdcard = (FileUtil.isSDCardExistAndCanWrite() && !DeviceUtils.isSdCardEmulated()) || (DeviceUtils.getTotalExternalMemorySize() > totalInternal);
            boolean isExistExternalSDCard = (ExternalStorage.getExternalSDCardPaths().size() > 0);//External SDCard

            // External totals add the primary SD card and any removable card paths together, e.g.
            // 8 GB plus 32 GB reports 40 GB.
            long availableExternal = 0;
            long totalExternal = 0;
            ret.put("availableInternalStorage", availableInternal);
            ret.put("totalInternalStorage", totalInternal);

            if (isExistSdcard || isExistExternalSDCard) {
                if (isExistSdcard) {
                    availableExternal += DeviceUtils.getAvailableExternalMemorySize();
                    totalExternal += DeviceUtils.getTotalExternalMemorySize();
                }

                if (isExistExternalSDCard) {
                    availableExternal += ExternalStorage.getAvailableExternalSdCardSize();
                    totalExternal += ExternalStorage.getTotalExternalSdCardSize();
                }

                ret.put("availableExternalStorage", availableExternal);
                ret.put("totalExternalStorage", totalExternal);

            } else {
                // With no external storage both keys are still written as 0, so readers can rely
                // on them being present.
                ret.put("availableExternalStorage", 0);
                ret.put("totalExternalStorage", 0);
            }

        } catch (Exception e) {

        }

        return ret;
    }

    static JSONObject getNetInfo(Context context) {
        JSONObject ret = new JSONObject();
        NetInfo net = APNUtil.getNetInfo(context);
        // When the APN is not yet detected the network is refreshed, but the fields below still
        // come from net, which was read before that refresh.
        if (net.apn == APN.UN_DETECT) {
            APNUtil.refreshNetwork(context);
        }
        try {
            ret.put("apn", net.apn);
            ret.put("isWap", net.isWap ? 1 : 0);

            ret.put("groupNetType", APNUtil.getGroupNetType(context));
            ret.put("networkOperator", net.networkOperator);
            ret.put("networkType", net.networkType);
            ret.put("wifiBssid", net.bssid);
            String qimei = UserAction.getQIMEI();
            ret.put("qimei", qimei);
            String qimei36 = DeviceUtils.getQImei36();
            ret.put("qimei36", qimei36);
        } catch (Exception e) {

        }

        return ret;
    }


    static JSONArray getApkListInfo(Context context) {
        JSONArray ret = new JSONArray();
        APKListUtils util = new APKListUtils(context);
        List<LocalApkInfo> list = util.getLocalApkInfos(context);
        if (list != null) {
            if (list.size() > 0) {
                // Each installed package becomes one object with its name and version fields; a
                // null or empty list gives an empty array.
                for (LocalApkInfo info : list) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("packageName", info.mPackageName);
                        obj.put("versionCode", info.mVersionCode);
                        obj.put("versionName", info.mVersionName);
                        ret.put(obj);
                    } catch (Exception e) {

                    }

                }
            }
        }

        return ret;
    }
}
