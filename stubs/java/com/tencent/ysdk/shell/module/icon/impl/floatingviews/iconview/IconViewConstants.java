/* App-store SDK internal (missing): colours of the icon's message bubble. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

public class IconViewConstants {
    public static final int ICON_VIEW_MSG_TEXT_COLOR = 0xFFFFFFFF;
    public static final int BACKGROUND_RECT_COLOR = 0xCC2D8CF0;
    public static final int BACKGROUND_COLOR = 0xCC1565C0;
}
