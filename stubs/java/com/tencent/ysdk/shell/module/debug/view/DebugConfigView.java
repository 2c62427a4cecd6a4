/*
 * App-store SDK internal (missing): the debug panel the debug icon opens (layout
 * com_tencent_ysdk_debug_config_view): the current backend domain with buttons to switch to the
 * formal or test one or clear the choice, the SDK's debug info with a copy button, removal of the
 * debug icon, and close.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

public class DebugConfigView implements View.OnClickListener {
    private Dialog mDialog;

    public DebugConfigView(Context context) {
    }

    public void showDebugConfigView() {
        mDialog = new Dialog(YSDKSystem.getInstance().getActivity());
        mDialog.setContentView(Res.layout("com_tencent_ysdk_debug_config_view"));
        for (String id : new String[]{"formal_button", "test_button", "clear_button", "copy_button", "remove_icon", "close_button"}) {
            mDialog.findViewById(Res.id("com_tencent_ysdk_debug_config_" + id)).setOnClickListener(this);
        }
        refresh();
        mDialog.show();
    }

    private void refresh() {
        ((TextView) mDialog.findViewById(Res.id("com_tencent_ysdk_debug_config_current_domain_text")))
                .setText(DebugViewManager.getInstance().getDomain());
        ((TextView) mDialog.findViewById(Res.id("com_tencent_ysdk_debug_config_info_text")))
                .setText(DebugViewManager.getInstance().getDebugInfo());
    }

    @Override
    public void onClick(View v) {
        DebugViewManager manager = DebugViewManager.getInstance();
        int id = v.getId();
        if (id == Res.id("com_tencent_ysdk_debug_config_formal_button")) {
            manager.switchToFormalDomain();
        } else if (id == Res.id("com_tencent_ysdk_debug_config_test_button")) {
            manager.switchToTestDomain();
        } else if (id == Res.id("com_tencent_ysdk_debug_config_clear_button")) {
            manager.clearConfig();
        } else if (id == Res.id("com_tencent_ysdk_debug_config_copy_button")) {
            manager.setClipBoard(manager.getDebugInfo());
        } else if (id == Res.id("com_tencent_ysdk_debug_config_remove_icon")) {
            manager.closeDebugIconView();
        } else {
            mDialog.dismiss();
            return;
        }
        refresh();
    }
}
