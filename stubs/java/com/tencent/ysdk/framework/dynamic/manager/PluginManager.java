/*
 * Stand-in for the app-store SDK's hot-fix plugin loader: this build loads no plugin (version 0).
 */
package com.tencent.ysdk.framework.dynamic.manager;

public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    public static PluginManager getInstance() {
        return instance;
    }

    public int getLoadedPluginVersion() {
        return 0;
    }
}
