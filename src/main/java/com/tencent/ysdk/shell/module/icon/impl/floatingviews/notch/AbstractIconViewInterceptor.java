/*
 * Keeps a floating icon's position clear of a display notch and records the usable screen area.
 * correctLocation asks the subclass's getINotch for notch data and returns false when there is no
 * notch or no input. Otherwise it adjusts the given Point in place for the current orientation:
 * landscape clamps x against the notch width, and portrait clamps y against the notch height. The
 * subclass's isAroundNotch() and the caller's flag decide whether the whole axis is clamped or
 * only the part beside the notch. Each correction also rewrites mScreenRect, which getScreenRect
 * returns.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;

/**
 * Float Icon View 拦截器统一处理类
 * <p>
 * 统一缺口屏等特殊情况下视图在屏幕上的显示规则
 * </p>
 */
public abstract class AbstractIconViewInterceptor implements IconViewInterceptor {

    private static final String TAG = "AbstractIconViewInterceptor";

    private YSDKSystem mSystem;

    /**
     * The same instance is returned by getScreenRect and overwritten on each landscape or portrait
     * correction, so holders of it see later updates; it stays empty until then.
     */
    private Rect mScreenRect = new Rect();

    public AbstractIconViewInterceptor(@NonNull YSDKSystem system) {
        mSystem = system;
    }

    /**
     * Returning false here means every correction clamps both ends of the axis. A subclass
     * returning true gets the notch-side-only rules unless the caller passes true.
     */
    protected boolean isAroundNotch() {
        return false;
    }

    protected abstract INotch getINotch();

    @Override
    public Rect getScreenRect() {
        return mScreenRect;
    }

    /**
     * Returns true whenever a notch exists and both inputs are non-null, even when the orientation
     * is neither landscape nor portrait and nothing is changed.
     */
    @Override
    public boolean correctLocation(View view, Point location, boolean isAroundNotch) {

        INotch iNotch = getINotch();
        if (iNotch == null) {
            Logger.d(TAG, "iNotch null");
            return false;
        }
        NotchInfo notchInfo = iNotch.getNotchInfo(mSystem.getActivity());

        if (!notchInfo.hasNotch()) {
            return false;
        }

        if (view == null) {
            Logger.d(TAG, "target null");
            return false;
        }

        if (location == null) {
            Logger.d(TAG, "location null");
            return false;
        }

        int orientation = DeviceUtils.getOrientation(mSystem.getActivity());
        correctLocationByOrientation(view, orientation, notchInfo, location, isAroundNotch);
        return true;
    }

    /**
     * True when a view of this height at location.y overlaps the notch vertically. For a notch
     * from top 0 to bottom 80 and a view 100 high, y between -100 and 80 (both exclusive)
     * qualifies.
     */
    private boolean isYInNotchArea(Point location, Rect rectNotch, View targetView) {
        return location.y > rectNotch.top - targetView.getHeight()
                && location.y < rectNotch.bottom;
    }

    /**
     * Uses the measured width rather than the laid-out width used elsewhere.
     */
    private boolean isXInNotchArea(Point location, Rect rectNotch, View targetView) {
        return location.x > rectNotch.left - targetView.getMeasuredWidth() &&
                location.x < rectNotch.right;
    }

    private void correctLocationByOrientation(View view, int orientation, NotchInfo info,
            Point location,
            boolean isAroundNotch) {

        Rect rectNotch = info.getRect();
        int width = ViewUtils.getScreenWindowWidth(mSystem.getActivity());
        int height = ViewUtils.getScreenWindowHeight(mSystem.getActivity());

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            correctLocationOnLandscape(width, height, rectNotch, view, location, isAroundNotch);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            correctLocationOnPortrait(width, height, rectNotch, view, location, isAroundNotch);
        }

    }

    private void correctLocationOnLandscape(int width, int height, Rect rectNotch, View view,
            Point location, boolean isAroundNotch) {

        // In landscape, the notch's horizontal extent is taken off the usable width.
        int notchWidth = rectNotch.right - rectNotch.left;

        mScreenRect.left = 0;
        mScreenRect.top = 0;
        mScreenRect.right = width - notchWidth;
        mScreenRect.bottom = height;

        if (!isAroundNotch() || isAroundNotch) {
            modifyLocationX(width, view, location, notchWidth);
            return;
        }

        // A notch starting at x 0 touches the left edge; any other position is treated as the
        // right edge.
        if (rectNotch.left == 0) { // 圆点在右侧
            modifyLocationXAroundLeftNotch(width, rectNotch, view, location, notchWidth);
        } else { // 圆点在左侧
            modifyLocationXAroundRightNotch(rectNotch, view, location);
        }
    }

    /**
     * Only while the icon overlaps the notch band is it pushed left of the notch: with notch left
     * 1900 and view width 100, x 1850 becomes 1800. Otherwise x is kept at least one view width
     * from the left edge.
     */
    private void modifyLocationXAroundRightNotch(Rect rectNotch, View view, Point location) {
        if (isYInNotchArea(location, rectNotch, view)) { // 在 Notch 的区域
            if (location.x > rectNotch.left - view.getWidth()) {
                // 向左侧挪
                location.x = rectNotch.left - view.getWidth();
            } else if (location.x <= view.getWidth()) {
                // 避免靠在屏幕最左
                location.x = view.getWidth();
            }
        } else {
            if (location.x <= view.getWidth()) {
                // 避免靠在屏幕最左
                location.x = view.getWidth();
            }
        }
    }

    /**
     * Inside the notch band, an x below notchWidth is raised to notchWidth. Any other x is capped
     * at width minus view width, so outside the band the icon may sit at x 0.
     */
    private void modifyLocationXAroundLeftNotch(int width, Rect rectNotch, View view,
            Point location, int notchWidth) {
        if (isYInNotchArea(location, rectNotch, view)) { // 在 Notch 的区域
            if (location.x < notchWidth) {
                // 向右侧挪
                location.x = notchWidth;
            } else if (location.x > width - view.getWidth()) {
                location.x = width - view.getWidth();
            }
        } else {
            if (location.x > width - view.getWidth()) {
                location.x = width - view.getWidth();
            }
        }
    }

    /**
     * Keeps the icon notchWidth away from both edges. With width 2000, notchWidth 80 and view
     * width 100, x 50 becomes 80 and x 1900 becomes 1820.
     */
    private void modifyLocationX(int width, View view, Point location, int notchWidth) {
        if (location.x <= notchWidth) {
            // 向右侧挪
            location.x = notchWidth;
        } else if (location.x > width - notchWidth - view.getWidth()) {
            // 向左侧挪
            location.x = width - notchWidth - view.getWidth();
        }
    }

    private void correctLocationOnPortrait(int width, int height, Rect rectNotch, View view,
            Point location, boolean isAroundNotch) {

        mScreenRect.left = 0;
        mScreenRect.top = 0;
        mScreenRect.right = width;
        int notchHeight = rectNotch.bottom - rectNotch.top;
        mScreenRect.bottom = height - notchHeight;

        if (!isAroundNotch() || isAroundNotch) {
            modifyLocationY(height, view, location, notchHeight);
            return;
        }

        // Only an icon horizontally under the notch gets the top margin. Elsewhere it may stay at
        // the top and is only kept above the bottom edge.
        if (isXInNotchArea(location, rectNotch, view)) { // 在 Notch 的区域
            modifyLocationY(height, view, location, notchHeight);
        } else {
            if (location.y > height - view.getHeight()) {
                location.y = height - view.getHeight();
            }
        }
    }

    /**
     * With height 2400, notchHeight 90 and view height 100, y 40 becomes 90 and y 2350 becomes
     * 2300.
     */
    private void modifyLocationY(int height, View view, Point location, int notchHeight) {
        if (location.y <= notchHeight) {
            // 向下挪
            location.y = notchHeight;
        } else if (location.y > height - view.getHeight()) {
            // 向上挪
            location.y = height - view.getHeight();
        }
    }

}
