/* App-store SDK internal (missing): version code of the installed app-store client, "0" when it is absent. */
package com.tencent.ysdk.shell.framework.web;

import android.content.pm.PackageInfo;

import com.tencent.ysdk.shell.libware.apk.YYBUtils;

public class YYBVersionHelper {
    public static String getYYBListVersion() {
        PackageInfo info = YYBUtils.getInstalledYYBInfo();
        return info == null ? "0" : String.valueOf(info.versionCode);
    }
}
