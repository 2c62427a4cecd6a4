/* App-store SDK internal (missing): one tab of the floating menu (layout com_tencent_ysdk_icon_item_view): icon, word, red point. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

public class MenuItemView extends LinearLayout {
    public ImageView itemIcon;
    public TextView itemWord;
    private final View mRed;

    public MenuItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout("com_tencent_ysdk_icon_item_view"), this);
        itemIcon = (ImageView) findViewById(Res.id("com_tencent_ysdk_icon_item_icon"));
        itemWord = (TextView) findViewById(Res.id("com_tencent_ysdk_icon_item_word"));
        mRed = findViewById(Res.id("com_tencent_ysdk_icon_item_red"));
    }

    public void setRed(boolean red) {
        mRed.setVisibility(red ? VISIBLE : GONE);
    }
}
