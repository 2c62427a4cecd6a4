/* App-store SDK (missing from the tree, written here): facade of module "msgbox". */
package com.tencent.ysdk.shell.module.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * Looks up the "msgbox" module on every call. If it is missing or not a MsgBoxInterface, the item
 * is dropped without notice.
 */
public class MsgBoxApiImpl {
    private static final MsgBoxApiImpl INSTANCE = new MsgBoxApiImpl();

    public static MsgBoxApiImpl getInstance() {
        return INSTANCE;
    }

    public void showMsgBoxObj(MsgItem item) {
        Module m = ModuleManager.getInstance().getModuleByName("msgbox");
        // instanceof is false for null, so this one check also covers an absent module.
        if (m instanceof MsgBoxInterface) {
            ((MsgBoxInterface) m).showMsgBoxObj(item);
        }
    }
}
