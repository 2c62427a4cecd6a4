/* App-store SDK internal (missing): moves the icon out of a screen cutout; true when it corrected the point. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface IconViewInterceptor {
    boolean correctLocation(View v, Point p, boolean force);

    Rect getScreenRect();
}
