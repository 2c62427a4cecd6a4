/*
 * Stand-in for the app-store SDK's loaded hot-fix plugin record (no plugin is loaded here).
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.Context;

public class LoadedPluginInfo {
    public Context mPluginContext;
}
