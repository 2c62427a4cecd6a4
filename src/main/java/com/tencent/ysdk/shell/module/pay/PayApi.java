/* App-store SDK (missing from the tree, written here): facade of module "pay". */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

public class PayApi {
    private static final PayApi INSTANCE = new PayApi();

    public static PayApi getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the module registered as "pay" cast to PayInterface, or null when none is registered
     * or it has another type, so callers must check for null.
     */
    public PayInterface getPayInterfaceImp() {
        Module m = ModuleManager.getInstance().getModuleByName("pay");
        return m instanceof PayInterface ? (PayInterface) m : null;
    }
}
