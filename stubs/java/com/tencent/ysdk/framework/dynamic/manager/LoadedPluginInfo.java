package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

/**
 * Stand-in for the app-store SDK's loaded hot-fix plugin record (no plugin is loaded here).
 */
public class LoadedPluginInfo {
    public Context mPluginContext;
}
