/*
 * Stand-in for the app-store SDK's cloud settings: there is no settings server here, so the
 * settings of ysdkconf.ini stay in force.
 */
package com.tencent.ysdk.shell.module.cloud;

import com.tencent.ysdk.shell.libware.file.Logger;

public class CloudSettingApiImpl {
    private static final CloudSettingApiImpl instance = new CloudSettingApiImpl();

    public static CloudSettingApiImpl getInstance() {
        return instance;
    }

    public void pullCloudSettings(int type) {
        Logger.d("YSDK_CLOUD", "no cloud settings server");
    }
}
