/* App-store SDK internal (missing): statistics of URL shares started by web pages. */
package com.tencent.ysdk.shell.module.share.impl;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;

public class ShareModuleStat {
    public static boolean isURLShareType(ShareRet ret) {
        return ret != null && ret.shareType != null && ret.shareType.name().endsWith("URL");
    }

    public static void reportH5URLshareStart(int ret, String url, ShareRet.ShareType type, String code, String msg) {
        report("YSDK_H5_URL_SHARE_START", ret, url, type, code, msg);
    }

    public static void reportH5URLshareEnd(int ret, String url, ShareRet.ShareType type, String code, String msg) {
        report("YSDK_H5_URL_SHARE_END", ret, url, type, code, msg);
    }

    private static void report(String event, int ret, String url, ShareRet.ShareType type, String code, String msg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("shareChannel", type == null ? "" : type.name());
        params.put("errCode", code);
        params.put("errMsg", msg);
        StatHelper.reportApiEventWithDeviceInfo(event, ret, msg, params, System.currentTimeMillis(), true);
    }
}
