/*
 * Turns raw MotionEvents on the floating icon into click, drag, drop and cancel callbacks on an
 * IconViewTouchCallback. A down opens a tap window and a 1-second throttle, both cleared by
 * main-thread messages. A move beyond 12 px closes both and reports the view's new top-left. An up
 * reports a click if the tap window is still open, and otherwise reports the drop position with
 * the nearest screen edge. Positions pass through registered IconViewInterceptor objects only when
 * the shared notch-support flag is set, and the first interceptor that corrects a point supplies
 * the screen rect; all y values are measured below the status bar.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通情况下的TouchStrategy， 比如竖屏、横屏、有刘海屏（app支持缺口屏显示）
 */
public class IconViewCommonTouchStrategy implements IconViewTouchStrategy {

    private static final String TAG = "IconViewCommonTouchStrategy";
    /**
     * A down followed by an up within this time, with no drag in between, counts as a click.
     */
    private static final long CLICK_TIME_OUT = ViewConfiguration.getTapTimeout();
    private static final int BASE_WHAT = 21;
    /**
     * Shifting 21 gives two distinct message codes, 21504 and 43008.
     */
    private static final int CLICK_CALLBACK =  BASE_WHAT << 10;
    private static final int THROTTLE_CALLBACK = BASE_WHAT << 11;
    /**
     * For this long after a handled down, further downs are ignored unless a drag starts.
     */
    private static final long THROTTLE_TIME_OUT = 1000L;
    /**
     * In raw pixels, not dp, and applied to each axis separately.
     */
    private static final int MIN_MOVE_DISTANCE = 12;

    /**
     * True from a handled down until the tap timeout fires or a drag starts.
     */
    private boolean mIsClick = false;
    /**
     * Keeps a single tap from firing onClick twice.
     */
    private boolean mIsClickConsumed = false;
    private boolean mIsThrottle = false;

    /**
     * Screen coordinates have the status bar height subtracted; the xInView/yInView pair holds the
     * finger's offset inside the view at the last handled down.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInScreen;
    private float yInScreen;
    private float xInView;
    private float yInView;

    private IconViewTouchCallback mCallback;
    /**
     * Static, so setting it on one instance changes notch handling for every instance.
     */
    private static boolean sIsAppNotchSupport;

    private Context mContext;
    private List<IconViewInterceptor> mInterceptor = new ArrayList<>();
    /**
     * Reused for every move and up to avoid allocating a point per event.
     */
    private Point mLocation = new Point();
    private Rect mScreenRect = new Rect();
    /**
     * Clears the click or throttle flag when its delayed message arrives.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLICK_CALLBACK:
                    mIsClick = false;
                    break;
                case THROTTLE_CALLBACK:
                    mIsThrottle = false;
                    break;
                default:
                    break;
            }
        }
    };

    public IconViewCommonTouchStrategy(Context context, IconViewTouchCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * The current position is refreshed before the switch, so every handler reads this event's
     * coordinates.
     */
    @Override
    public void handleTouchEvent(View v, MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        xInScreen = event.getRawX();
        yInScreen = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A throttled down is dropped entirely: the flags, offsets and down position from
                // the earlier gesture stay as they were, and no onTouchDown is sent.
                if (mIsThrottle) {
                    Logger.d(TAG, "isThrottle");
                    break;
                }
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves inside the threshold are ignored, so jitter does not cancel a click.
                if (needUpdateViewPosition()) {
                    handleActionMove(v);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click takes priority; the drop handling runs only when the up is not a click.
                if (!handleActionClick(v)) {
                    handleActionUp(v);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
            default:
                break;
        }
    }

    private void handleActionDown(MotionEvent event) {
        mIsClick = true;
        mIsClickConsumed = false;
        mIsThrottle = true;
        mHandler.sendEmptyMessageDelayed(CLICK_CALLBACK, CLICK_TIME_OUT);
        mHandler.sendEmptyMessageDelayed(THROTTLE_CALLBACK, THROTTLE_TIME_OUT);
        if (mCallback != null) {
            mCallback.onTouchDown();
        }
        // 获取相对View的坐标，即以此View左上角为原点
        xInView = event.getX();
        yInView = event.getY();
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY() - getStatusBarHeight();
    }

    /**
     * The first real drag move ends both the click window and the throttle. The reported point is
     * the finger minus the grab offset, i.e. the view's top-left. Example: raw (500, 300), status
     * bar 60, grab offset (20, 30) gives (480, 210).
     */
    private void handleActionMove(View v) {
        if (mIsClick) {
            mIsClick = false;
            mIsThrottle = false;
            mHandler.removeMessages(CLICK_CALLBACK);
            mHandler.removeMessages(THROTTLE_CALLBACK);
        }
        if (mCallback != null) {
            int x = (int) (xInScreen - xInView);
            int y = (int) (yInScreen - yInView);
            mLocation.x = x;
            mLocation.y = y;
            correctLocation(v, mLocation);
            mCallback.onTouchMove(mLocation.x, mLocation.y);
        }
    }

    /**
     * Returns true for a click, including one already consumed, so handleActionUp is skipped.
     */
    private boolean handleActionClick(View v) {
        if (mIsClick) {
            // 消耗掉这个点击,防止Action_UP后又跳到这个分支
            if (mIsClickConsumed) {
                return true;
            }
            mIsClickConsumed = true;
            mHandler.removeMessages(CLICK_CALLBACK);
            if (mCallback != null) {
                mCallback.onClick(v);
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * Unlike a move, the point passed here is the finger position itself, not the view's top-left.
     */
    private void handleActionUp(View v) {
        int edgeType = judgeEdge();
        Logger.d(TAG, "edge : " + edgeType);
        if (mCallback != null) {
            mLocation.x = (int) xInScreen;
            mLocation.y = (int) yInScreen;
            correctLocation(v, mLocation);
            Logger.d(TAG, "x : " + mLocation.x + " , y : " + mLocation.y);
            mCallback.onTouchUp(mLocation.x, mLocation.y, edgeType);
        }
    }

    // 返回值：0 左, 1 右, 2 上, 3 下
    private int judgeEdge() {
        // The view's left edge picks the side and the finger's y picks the half; a distance tie
        // goes to the side edge. Example: 1080x1920 screen, finger (1000, 300), offset 20 gives a
        // left edge of 980 > 540 (right), then 300 <= 1620 (top), then 80 <= 300, so the result is
        // 1.
        int width = ViewUtils.getScreenWidth(mContext);
        int height = ViewUtils.getScreenHeight(mContext);
        if ((xInScreen - xInView) > width / 2f) { // 右侧
            if (yInScreen <= (height - yInScreen)) { // 靠近上边
                if (width - xInScreen <= yInScreen) { // 优先往右
                    return 1;
                } else {
                    return 2;
                }
            } else { // 靠近下边
                if (width - xInScreen <= (height - yInScreen)) { // 优先往右
                    return 1;
                } else {
                    return 3;
                }
            }
        } else { // 左侧
            if (yInScreen <= (height - yInScreen)) { // 靠近上边
                if (xInScreen <= yInScreen) { // 优先往左
                    return 0;
                } else {
                    return 2;
                }
            } else { // 靠近下边
                if (xInScreen <= (height - yInScreen)) { // 优先往左
                    return 0;
                } else {
                    return 3;
                }
            }
        }
    }

    /**
     * Measured from the last handled down position.
     */
    private boolean needUpdateViewPosition() {
        // 超过移动阈值才更新view的位置
        return Math.abs(xInScreen - xDownInScreen) > MIN_MOVE_DISTANCE
                || Math.abs(yInScreen - yDownInScreen) > MIN_MOVE_DISTANCE;
    }
    @Override
    public void addInterceptor(IconViewInterceptor interceptor) {
        mInterceptor.add(interceptor);
    }

    @Override
    public void forceCorrectLocation(View v, Point p) {
        correctLocation(v, p, true);
    }
    @Override
    public void correctLocation(View v, Point p) {
        correctLocation(v, p, false);
    }
    /**
     * Does nothing when notch support is off. Otherwise each interceptor gets the point in turn
     * until one returns true, and that interceptor's rect replaces mScreenRect; if none returns
     * true, mScreenRect is unchanged.
     */
    private void correctLocation(View v, Point p, boolean force) {
        if (!sIsAppNotchSupport) {
            Logger.d(TAG, "app not support notch");
            return;
        }
        for (IconViewInterceptor interceptor : mInterceptor) {
            if (interceptor.correctLocation(v, p, force)) {
                // 采用修正了位置的拦截器给出的ScreenRect
                mScreenRect = interceptor.getScreenRect();
                break;
            }
        }
    }

    @Override
    public void setAppNotchSupport(boolean support) {
        sIsAppNotchSupport = support;
    }

    @Override
    public Rect getScreenRect() {
        // Returns the field itself, which stays the initial empty Rect until an interceptor
        // corrects a location.
        return mScreenRect;
    }

    private int getStatusBarHeight() {
        // Uses the activity currently held by YSDKSystem.
        return ViewUtils.getStatusBarHeight(YSDKSystem.getInstance().getActivity());
    }
}
