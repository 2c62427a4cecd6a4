/*
 * Stand-in for the app-store SDK's config reader: key=value lines of assets/ysdkconf.ini; a
 * system property "ysdkconf.KEY" given to the run replaces the file's value.
 */
package com.tencent.ysdk.shell.framework.config;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.InputStream;
import java.util.Properties;

public class Config {
    private static final String FILE_NAME = "ysdkconf.ini";
    private static Properties sProps;

    public static synchronized void init() {
        Properties props = new Properties();
        try (InputStream in = YSDKSystem.getInstance().getApplicationContext().getAssets().open(FILE_NAME)) {
            props.load(in);
        } catch (Exception e) {
            Logger.e("YSDK_CONFIG", "read " + FILE_NAME + " failed: " + e);
        }
        sProps = props;
    }

    public static synchronized String readConfig(String key, String defaultValue) {
        if (sProps == null) {
            init();
        }
        String value = System.getProperty("ysdkconf." + key, sProps.getProperty(key));
        return value == null ? defaultValue : value.trim();
    }

    public static boolean isSwitchEnabled(String key, boolean defaultValue) {
        String value = readConfig(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static int readConfig(String key, int defaultValue) {
        try {
            return Integer.parseInt(readConfig(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void printAllConfig() {
        if (sProps == null) {
            init();
        }
        Logger.d("YSDK_CONFIG", sProps.toString());
    }
}
