/* App-store SDK internal (missing): a screen cutout: whether there is one, and where. */
package com.tencent.ysdk.shell.libware.device.notch;

import android.graphics.Rect;

public class NotchInfo {
    private final Rect mRect;

    public NotchInfo(Rect rect) {
        mRect = rect;
    }

    public boolean hasNotch() {
        return mRect != null && !mRect.isEmpty();
    }

    public Rect getRect() {
        return mRect;
    }
}
