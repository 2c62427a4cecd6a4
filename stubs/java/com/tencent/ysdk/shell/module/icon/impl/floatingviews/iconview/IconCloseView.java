/*
 * App-store SDK internal (missing): asks whether to close the icon after it was dragged onto the
 * remove target (layout com_tencent_ysdk_icon_close_pop_view); "no more tips" remembers the answer
 * to close.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

public class IconCloseView {
    private static final String KEY_NO_MORE_TIPS = "key_icon_close_no_more_tips";

    public interface OnIconCloseTipClickCallback {
        void onCloseClick();

        void onNoCloseClick();
    }

    private final OnIconCloseTipClickCallback mCallback;

    public IconCloseView(Context context, OnIconCloseTipClickCallback callback) {
        mCallback = callback;
    }

    public void showNoMoreTipsWindow() {
        if (Boolean.TRUE.equals(AppSharePreferenceMgr.get(KEY_NO_MORE_TIPS, false))) {
            mCallback.onCloseClick();
            return;
        }
        final Dialog dialog = new Dialog(YSDKSystem.getInstance().getActivity());
        dialog.setContentView(Res.layout("com_tencent_ysdk_icon_close_pop_view"));
        dialog.setCancelable(false);
        final CheckBox noMoreTips = (CheckBox) dialog.findViewById(Res.id("com_tencent_ysdk_icon_close_no_more_tips"));
        dialog.findViewById(Res.id("com_tencent_ysdk_icon_close_still_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSharePreferenceMgr.put(KEY_NO_MORE_TIPS, noMoreTips.isChecked());
                dialog.dismiss();
                mCallback.onCloseClick();
            }
        });
        dialog.findViewById(Res.id("com_tencent_ysdk_icon_close_not_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mCallback.onNoCloseClick();
            }
        });
        dialog.show();
    }
}
