/*
 * App-store SDK internal (missing): the message tips window (layout com_tencent_ysdk_msgbox_tips_view)
 * over the game's activity: title, text and a button that opens the message's link, if any, and
 * closes the window.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.res.Res;

class MsgBoxView implements MsgBoxContract.View {
    private MsgBoxContract.Presenter mPresenter;

    @Override
    public void setPresenter(MsgBoxContract.Presenter presenter) {
        mPresenter = presenter;
        presenter.start();
    }

    @Override
    public void showMsg(final MsgItem item) {
        final Activity activity = YSDKSystem.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(Res.layout("com_tencent_ysdk_msgbox_tips_view"));
        ((TextView) dialog.findViewById(Res.id("ysdk_msg_box_tips_title"))).setText(item.getTitle());
        ((TextView) dialog.findViewById(Res.id("ysdk_msg_box_tips_msg"))).setText(item.getText());
        Button button = (Button) dialog.findViewById(Res.id("ysdk_msg_box_tips_button"));
        if (!TextUtils.isEmpty(item.getPushButtonText())) {
            button.setText(item.getPushButtonText());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(item.getPushButtonUrl())) {
                    IntentRouter.commonJump(activity, item.getPushButtonUrl(), 3);
                }
            }
        });
        dialog.show();
    }
}
