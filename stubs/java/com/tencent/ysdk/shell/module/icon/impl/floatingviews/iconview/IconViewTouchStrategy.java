/* App-store SDK internal (missing): how the icon turns touches into drags, drops at an edge and clicks. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

public interface IconViewTouchStrategy {
    interface IconViewTouchCallback {
        void onTouchDown();

        void onTouchMove(int x, int y);

        void onTouchUp(int x, int y, int direction);

        void onCancel();

        void onClick(View v);
    }

    void handleTouchEvent(View v, MotionEvent event);

    void addInterceptor(IconViewInterceptor interceptor);

    void forceCorrectLocation(View v, Point p);

    void correctLocation(View v, Point p);

    void setAppNotchSupport(boolean support);

    Rect getScreenRect();
}
