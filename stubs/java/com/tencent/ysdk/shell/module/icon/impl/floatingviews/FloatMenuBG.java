/*
 * App-store SDK internal (missing): the remove target shown while the icon is dragged (layout
 * com_tencent_ysdk_icon_floatmenu_bg): a drop onto it asks to close the icon.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

public class FloatMenuBG extends FrameLayout {
    private static final int TARGET_DP = 96;
    public boolean isAdded = false;
    private final ImageView mRemoveIcon;

    public FloatMenuBG(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout("com_tencent_ysdk_icon_floatmenu_bg"), this);
        mRemoveIcon = (ImageView) findViewById(Res.id("com_tencent_ysdk_icon_movetoremove_icon"));
    }

    /** The target is a square at the bottom centre of the screen. */
    public boolean isInRange(int x, int y) {
        int size = ViewUtils.dip2px(getContext(), TARGET_DP);
        int width = ViewUtils.getScreenWidth(getContext());
        int height = ViewUtils.getScreenHeight(getContext());
        return new Rect((width - size) / 2, height - size, (width + size) / 2, height).contains(x, y);
    }

    public void changeFocus(boolean focus) {
        mRemoveIcon.setImageResource(getResources().getIdentifier(focus ? "com_tencent_ysdk_icon_remove_focus"
                : "com_tencent_ysdk_icon_remove", "drawable", getContext().getPackageName()));
    }
}
