/* App-store SDK (missing from the tree, written here): facade of module "icon" (the floating icon); with no icon module it does nothing. */
package com.tencent.ysdk.shell.module.icon;

import android.app.Activity;

import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * Facade for the floating-icon module. The module is looked up again on every call, so this
 * follows whatever ModuleManager.init last registered.
 */
public class IconApiImpl {
    private static final IconApiImpl INSTANCE = new IconApiImpl();

    public static IconApiImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when nothing is registered as "icon", or when the entry does not implement
     * IconInterface.
     */
    private IconInterface icon() {
        Module m = ModuleManager.getInstance().getModuleByName("icon");
        return m instanceof IconInterface ? (IconInterface) m : null;
    }

    /**
     * Returns an empty string, never null, when no icon module is present.
     */
    public String getIconVersion() {
        IconInterface icon = icon();
        return icon == null ? "" : icon.getIconVersion();
    }

    /**
     * Each lifecycle call here does nothing when there is no icon module.
     */
    public void onResume(Activity activity) {
        IconInterface icon = icon();
        if (icon != null) {
            icon.onResume();
        }
    }

    public void onPause(Activity activity) {
        IconInterface icon = icon();
        if (icon != null) {
            icon.onPause();
        }
    }

    public void onDestroy(Activity activity) {
        IconInterface icon = icon();
        if (icon != null) {
            icon.onDestroy();
        }
    }
}
