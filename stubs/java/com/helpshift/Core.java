// Stand-in for the support-desk SDK (com.helpshift): keeps the install credentials; there is no support-desk server.
package com.helpshift;

import android.content.Context;

import com.helpshift.exceptions.InstallException;

import java.util.Map;

public class Core {
    private static Object sProvider;
    static String sApiKey, sDomain, sAppId;

    public static void init(Object provider) {
        sProvider = provider;
    }

    /**
     * The context and config map are ignored here; the SDK applies the config's install options.
     */
    public static void install(Context context, String apiKey, String domainName, String appId, Map<String, Object> config)
            throws InstallException {
        if (sProvider == null || apiKey == null || apiKey.isEmpty() || domainName == null || domainName.isEmpty()
                || appId == null || appId.isEmpty()) {
            throw new InstallException("install needs init, an api key, a domain and an app id");
        }
        sApiKey = apiKey;
        sDomain = domainName;
        sAppId = appId;
    }

    public static boolean isInstalled() {
        return sApiKey != null;
    }
}
