/*
 * Turns the floating icon window into a message bubble and back by animating the shared
 * WindowManager.LayoutParams and the icon ball's layout sizes. Showing runs two steps in order: a
 * 400 ms emerge step grows the window, the ball and the ball's parent while moving the window
 * toward a spot chosen from the edge and the screen orientation. A 500 ms stretch step then
 * reports integer widths from bubble height to bubble width to the callback. Hiding runs the
 * reverse stretch, then a 400 ms shrink that restores the sizes and slides the window back to the
 * position saved when showing began. Every frame writes into mLayoutParams and pushes it with
 * updateViewLayout.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;

/**
 *  悬浮按钮显示的气泡的动画实现类
 */
public class ShowHideIconBubbleAnimatorImpl implements IShowIconBubbleAnimator {

    private static final String TAG = "ShowIconBubbleAnimatorImpl";

    /**
     * Set to true only when a show or hide AnimatorSet starts, and back to false when it ends;
     * showBubbleAndMsg reads it to drop overlapping show requests.
     */
    private boolean mIsAnimatorRunning = false;

    // 气泡高度
    private int mBubbleHeight;
    // 气泡宽度
    private int mBubbleWidth;
    // 气泡边距
    private int mBubbleMargin;
    // 气泡展开时ball的大小
    private int mBubbleBallSize;
    // 初始ball的大小
    private int mBubbleBallSourceSize;
    // ball父容器的初始大小
    private int mBubbleSourceSize;
    // 气泡动画监听
    private OnShowHideBubbleCallback mCallback;
    // 悬浮按钮在呼出气泡前的位置
    private Point mBeforeLocation = new Point();
    // 悬浮按钮布局参数
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * All sizes are converted from dp to px once, here, with the application context. The params
     * object is kept rather than copied, so every animation frame edits the window's own layout
     * params.
     */
    public ShowHideIconBubbleAnimatorImpl(@NonNull WindowManager.LayoutParams params) {
        mLayoutParams = params;
        // 气泡边距
        mBubbleMargin = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 7);
        // 气泡高度
        mBubbleHeight = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 52);
        // 气泡宽度
        mBubbleWidth = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 139);
        // 气泡展开时ball的大小
        mBubbleBallSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 26);
        // 初始ball的大小
        mBubbleBallSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 20);
        // ball父容器的初始大小
        mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), 44);
    }

    @Override
    public void setOnShowHideBubbleCallback(OnShowHideBubbleCallback callback) {
        mCallback = callback;
    }

    @Override
    public void showBubbleAndMsg(IconViewInterface iconViewInterface, String iconViewMsg) {
        // A show request that arrives while a show or hide set is running is dropped, not queued.
        if (mIsAnimatorRunning) {
            return;
        }
        // The view must be visible and have a parent, meaning it has been added to a window.
        // updateViewLayout, called on every frame, needs that.
        if (iconViewInterface == null
            || iconViewInterface.getIconView() == null
            || iconViewInterface.getIconView().getVisibility() != View.VISIBLE
            || iconViewInterface.getIconView().getParent() == null) {
            return;
        }
        // Only the bubble wrapper type can carry the message; other implementations still animate,
        // but without text.
        if (iconViewInterface instanceof IconViewBubbleWrapper) {
            ((IconViewBubbleWrapper) iconViewInterface).setIconViewMsg(iconViewMsg);
        }
        startShowBubbleAnimator(iconViewInterface);
    }

    /**
     * Captures the window position before any frame runs, builds emerge then stretch, and plays
     * them one after another. The captured position is saved to mBeforeLocation when the set
     * starts, so a later hide can slide the window back there.
     */
    private void startShowBubbleAnimator(final IconViewInterface iconViewInterface) {
        final int edge = iconViewInterface.getEdge();
        final int beforeX = mLayoutParams.x;
        final int beforeY = mLayoutParams.y;
        // 浮现动画
        Animator emergeAnimator = getEmergeAnimator(iconViewInterface, edge, beforeX, beforeY, mLayoutParams.width, mLayoutParams.height);
        // Stretching runs from bubble height to bubble width, for example 52 dp to 139 dp, and
        // isStretch is true so the window is first resized to the full bubble.
        ValueAnimator stretchOrShrinkValueAnimator = getStretchOrShrinkValueAnimator(iconViewInterface, mBubbleHeight, mBubbleWidth, true);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        // onAnimationStart runs when set.start() is called, so the running flag and the saved
        // position are in place before the first frame.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mBeforeLocation.x = beforeX;
                mBeforeLocation.y = beforeY;
                mIsAnimatorRunning = true;
                if (mCallback != null) {
                    mCallback.onBubbleShowStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;
                if (mCallback != null) {
                    mCallback.onBubbleShowCompleted();
                }
            }
        });

        set.playSequentially(emergeAnimator, stretchOrShrinkValueAnimator);
        set.start();
    }

    /**
     * Computes the target position once, before the animator is built. Only the animated fraction
     * drives the frames, so the float range given to ofFloat serves only as the timeline.
     */
    private Animator getEmergeAnimator(final IconViewInterface iconViewInterface, final int edge, final int beforeX, final int beforeY, final int beforeWidth,
        final int beforeHeight) {
        final Point sourcePoint = new Point(beforeX, beforeY);
        // The screen width is read here, at build time; a rotation during the animation is not
        // taken into account.
        correctSourceLocation(edge, iconViewInterface, sourcePoint, beforeWidth, beforeHeight,
            ViewUtils.getScreenWindowWidth(getCurrentActivity()));

        ValueAnimator animator = ValueAnimator.ofFloat(beforeWidth, mBubbleHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 不断更新悬浮容器大小
                enlargeIconViewSize(iconViewInterface, animation, beforeWidth, beforeHeight, mBubbleHeight, mBubbleHeight, mLayoutParams);
                // 修改 icon ball Parent size
                if (iconViewInterface.getIconBall().getParent() instanceof View) {
                    // The ball's parent grows from 44 dp to the bubble height (52 dp) in step with
                    // the ball, so the ball stays inside it.
                    enlargeIconBallSize((View) iconViewInterface.getIconBall().getParent(), animation, mBubbleSourceSize, mBubbleSourceSize, mBubbleHeight,
                        mBubbleHeight);
                }
                // The ball itself grows from 20 dp to 26 dp over the same fraction.
                enlargeIconBallSize(iconViewInterface.getIconBall(), animation, mBubbleBallSourceSize, mBubbleBallSourceSize, mBubbleBallSize, mBubbleBallSize);

                // Size and position are both written into mLayoutParams first, so a single
                // updateViewLayout applies them together on each frame.
                modifyLocation(animation, sourcePoint.x, sourcePoint.y, edge, beforeX, beforeY, mLayoutParams);
                getWindowManager().updateViewLayout(iconViewInterface.getIconView(), mLayoutParams);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Running view or layout animations are cleared before the first frame, so they do
                // not act on the view while it is being resized.
                iconViewInterface.clearViewAnimation();
                iconViewInterface.clearIconLayoutAnimation();
            }
        });

        animator.setDuration(400);

        return animator;
    }

    /**
     * Unlike a show, a hide is not blocked by mIsAnimatorRunning. clearAnimator reaches it
     * directly.
     */
    private void startHideBubbleAnimator(final IconViewInterface iconViewInterface) {
        // 收缩 + 回到原位置动画
        ValueAnimator stretchOrShrinkValueAnimator = getStretchOrShrinkValueAnimator(iconViewInterface, mBubbleWidth, mBubbleHeight, false);
        // Built now, so it captures the window's current position, which is the bubble position,
        // as its starting point.
        Animator shrinkAnimator = getShrinkAnimator(iconViewInterface);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.playSequentially(stretchOrShrinkValueAnimator, shrinkAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimatorRunning = true;
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;
                if (mCallback != null) {
                    mCallback.onBubbleHideCompleted();
                }
            }
        });
        set.start();
    }

    /**
     * Each frame hands the current integer width to the callback. The window itself is not resized
     * frame by frame here, so drawing the growing or shrinking bubble is left to the callback.
     */
    private ValueAnimator getStretchOrShrinkValueAnimator(final IconViewInterface iconViewInterface, final int beforeWidth, final int afterWidth, final boolean isStretch) {
        // Show passes (height, width) and hide passes (width, height); with 52 dp and 139 dp in
        // px, both directions take 500 ms.
        ValueAnimator afterAnimator = ValueAnimator.ofInt(beforeWidth, afterWidth);
        afterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (mCallback != null) {
                    mCallback.onBubbleStretchingOrShrinking((Integer) value);
                }
            }
        });
        afterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkStart();
                }
                // 初始化 view的宽高参数
                if (isStretch) {
                    // On a stretch the window is set to the full bubble size once, before any
                    // width is reported, so the widening content has room. On a shrink this step
                    // is skipped.
                    mLayoutParams.width = mBubbleWidth;
                    mLayoutParams.height = mBubbleHeight;
                    getWindowManager().updateViewLayout(iconViewInterface.getIconView(), mLayoutParams);
                }
            }

        });
        afterAnimator.setDuration(500);

        return afterAnimator;
    }

    /**
     * Returns the last hide step: the ball, the ball's parent and the window go back from bubble
     * size to their original sizes while the window slides back to mBeforeLocation.
     */
    private Animator getShrinkAnimator(final IconViewInterface iconViewInterface) {
        final int beforeX = mLayoutParams.x;
        final int beforeY = mLayoutParams.y;
        // As in the emerge step, only the animated fraction is used in the frames, so this int
        // range acts only as a timeline.
        ValueAnimator beforeAnimator = ValueAnimator.ofInt(mBubbleHeight, iconViewInterface.getLayoutViewWidth());

        beforeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This is the emerge sizing reversed: the ball goes from 26 dp back to 20 dp, and
                // its parent from the bubble height back to 44 dp.
                enlargeIconBallSize(iconViewInterface.getIconBall(), animation, mBubbleBallSize, mBubbleBallSize, mBubbleBallSourceSize, mBubbleBallSourceSize);
                if (iconViewInterface.getIconBall().getParent() instanceof View) {
                    enlargeIconBallSize((View) iconViewInterface.getIconBall().getParent(), animation, mBubbleHeight, mBubbleHeight, mBubbleSourceSize,
                        mBubbleSourceSize);
                }
                // The window shrinks from bubble height to mBubbleSourceSize on both axes. On the
                // first frame it drops from the full bubble width set at start to the bubble
                // height.
                enlargeIconViewSize(iconViewInterface, animation, mBubbleHeight, mBubbleHeight, mBubbleSourceSize, mBubbleSourceSize, mLayoutParams);

                rollbackLocation(animation, beforeX, beforeY, mLayoutParams);
                getWindowManager().updateViewLayout(iconViewInterface.getIconView(), mLayoutParams);
            }
        });

        beforeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The window is reset to full bubble size before onBubbleStretchOrShrinkEnd, so
                // the callback's work at the end of the shrink step happens at that size.
                mLayoutParams.width = mBubbleWidth;
                mLayoutParams.height = mBubbleHeight;
                getWindowManager().updateViewLayout(iconViewInterface.getIconView(), mLayoutParams);
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkEnd();
                }
            }
        });

        beforeAnimator.setDuration(400);

        return beforeAnimator;
    }

    /**
     * Moves the window linearly from the bubble position back to mBeforeLocation. Before any show
     * has started, mBeforeLocation is still (0, 0), so the window heads there.
     */
    private void rollbackLocation(ValueAnimator animation, int beforeX, int beforeY, WindowManager.LayoutParams iconViewParams) {
        // Example: mBeforeLocation.x = 900, beforeX = 642, fraction 0.5 gives an offset of 129 and
        // x = 771.
        float offsetX = (mBeforeLocation.x - beforeX) * animation.getAnimatedFraction();
        float offsetY = (mBeforeLocation.y - beforeY) * animation.getAnimatedFraction();
        iconViewParams.x = (int) (beforeX + offsetX);
        iconViewParams.y = (int) (beforeY + offsetY);
    }

    /**
     *  按所在边缘矫正气泡展开后的位置
     */
    private void correctSourceLocation(int edge, IconViewInterface iconViewInterface, Point sourcePoint, int beforeWidth, int beforeHeight, int currentWidth) {
        // If the orientation is neither portrait nor landscape, sourcePoint keeps the old
        // position, so the window grows in place without moving.
        final int orientation = DeviceUtils.getOrientation(getCurrentActivity());
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            correctPortraitLocation(edge, iconViewInterface, sourcePoint, beforeWidth, beforeHeight, currentWidth);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            correctLandscapeLocation(edge, iconViewInterface, sourcePoint, beforeWidth, beforeHeight, currentWidth);
        }
    }

    /**
     * Edge values outside 0 to 2 leave sourcePoint unchanged.
     */
    private void correctPortraitLocation(int edge, IconViewInterface iconViewInterface, Point sourcePoint, int beforeWidth, int beforeHeight, int currentWidth) {
        switch (edge) {
            case 0: {
                // Edge 0 in portrait: the bubble is pinned a margin away from x = 0.
                sourcePoint.x = mBubbleMargin;
                // Centers the bubble vertically on the old icon. Example: y = 300, beforeHeight =
                // 120, bubble height = 156 gives 300 + 60 - 78 = 282.
                sourcePoint.y = (int) (sourcePoint.y + beforeHeight / 2f - mBubbleHeight / 2f);
            }
            break;
            case 1: {
                // Keeps the bubble plus margin inside the screen. Example: width 1080, bubble 417,
                // margin 21, so any x above 642 becomes 642.
                if (sourcePoint.x + mBubbleWidth + mBubbleMargin > currentWidth) {
                    sourcePoint.x = currentWidth - mBubbleMargin - mBubbleWidth;
                }
                sourcePoint.y = (int) (sourcePoint.y + beforeHeight / 2f - mBubbleHeight / 2f);
            }
            break;
            case 2: {
                // Without a touch strategy, the target stays at the old position.
                if (iconViewInterface.getIconViewTouchStrategy() == null) {
                    return;
                }
                // sourcePoint is passed in and read back, so the strategy's adjustment becomes the
                // base for the margin and the centering below.
                iconViewInterface.getIconViewTouchStrategy().forceCorrectLocation(iconViewInterface.getIconView(), sourcePoint);
                // For edge 2 the margin is added to y, not x.
                sourcePoint.y += mBubbleMargin;

                if (sourcePoint.x + mBubbleWidth + mBubbleMargin > currentWidth) {
                    sourcePoint.x = currentWidth - mBubbleMargin - mBubbleWidth;
                } else {
                    // Centers the bubble horizontally on the old icon when it fits; otherwise the
                    // line above clamps it to the right edge.
                    sourcePoint.x = (int) (sourcePoint.x + beforeWidth / 2f - mBubbleHeight / 2f);
                }
            }
            break;
        }
    }

    /**
     * This is the landscape counterpart of correctPortraitLocation, with the same clamping and
     * centering arithmetic applied per edge value.
     */
    private void correctLandscapeLocation(int edge, IconViewInterface iconViewInterface, Point sourcePoint, int beforeWidth, int beforeHeight, int currentWidth) {
        switch (edge) {
            case 0: {
                if (iconViewInterface.getIconViewTouchStrategy() == null) {
                    return;
                }
                iconViewInterface.getIconViewTouchStrategy().forceCorrectLocation(iconViewInterface.getIconView(), sourcePoint);
                // After the strategy's adjustment, a negative x is clamped to 0 before the margin
                // is added.
                if (sourcePoint.x < 0) {
                    sourcePoint.x = (0);
                }
                sourcePoint.x += mBubbleMargin;
                sourcePoint.y = (int) (sourcePoint.y + beforeHeight / 2f - mBubbleHeight / 2f);

            }
            break;
            case 1: {
                // Edge 1 in landscape always pins the bubble against the right side, whatever the
                // icon's x was.
                sourcePoint.x = currentWidth - mBubbleMargin - mBubbleWidth;
                sourcePoint.y = (int) (sourcePoint.y + beforeHeight / 2f - mBubbleHeight / 2f);
            }
            break;
            case 2: {
                // Edge 2 in landscape clamps or centers x as in portrait, but sets y to exactly
                // the margin.
                if (sourcePoint.x + mBubbleWidth + mBubbleMargin > currentWidth) {
                    sourcePoint.x = currentWidth - mBubbleMargin - mBubbleWidth;
                } else {
                    sourcePoint.x = (int) (sourcePoint.x + beforeWidth / 2f - mBubbleHeight / 2f);
                }
                // Unlike portrait edge 2, y here does not depend on the icon's old y.
                sourcePoint.y = mBubbleMargin;
            }
            break;
        }
    }

    /**
     * Linear interpolation from the start size to the target size. Example: 120 to 156 at fraction
     * 0.5 gives 138. The result is truncated to int; the caller applies it with updateViewLayout.
     */
    private void enlargeIconViewSize(IconViewInterface iconViewInterface, ValueAnimator animation, int beforeWidth, int beforeHeight, int targetWidth, int targetHeight,
        WindowManager.LayoutParams params) {
        float offsetW = (targetWidth - beforeWidth) * animation.getAnimatedFraction();
        float offsetH = (targetHeight - beforeHeight) * animation.getAnimatedFraction();
        params.width = (int) (beforeWidth + offsetW);
        params.height = (int) (beforeHeight + offsetH);
    }

    /**
     * Same interpolation, but applied through the view's own LayoutParams and setLayoutParams,
     * which triggers a relayout of the ball or its parent on every frame.
     */
    private void enlargeIconBallSize(View iconBall, ValueAnimator animation, int beforeWidth, int beforeHeight, int targetWidth, int targetHeight) {
        float offsetW = (targetWidth - beforeWidth) * animation.getAnimatedFraction();
        float offsetH = (targetHeight - beforeHeight) * animation.getAnimatedFraction();
        ViewGroup.LayoutParams parentParams = iconBall.getLayoutParams();
        parentParams.width = (int) (beforeWidth + offsetW);
        parentParams.height = (int) (beforeHeight + offsetH);
        // Logs at debug level on every animation frame.
        Logger.d(TAG, "width : " + parentParams.width + " , height : " + parentParams.height);
        iconBall.setLayoutParams(parentParams);
    }

    /**
     * 修改悬浮窗口的坐标
     */
    private void modifyLocation(ValueAnimator animation, int targetX, int targetY, int edge, int beforeX, int beforeY, WindowManager.LayoutParams params) {
        // Only edges 0, 1 and 2 move the window; any other edge grows the window but leaves x and
        // y untouched.
        switch (edge) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                return;
        }
        // Moves the window from its old position toward the corrected target by the animated
        // fraction, so it arrives exactly at the target when the fraction reaches 1.
        final float offsetX = (targetX - beforeX) * animation.getAnimatedFraction();
        final float offsetY = (targetY - beforeY) * animation.getAnimatedFraction();
        params.x = (int) (beforeX + offsetX);
        params.y = (int) (beforeY + offsetY);
    }

    /**
     * Despite the name, this plays the full hide sequence rather than cancelling the running
     * animators.
     */
    @Override
    public void clearAnimator(final IconViewInterface iconViewInterface) {
        startHideBubbleAnimator(iconViewInterface);
    }

    @Override
    public void reset(IconViewInterface iconViewInterface) {
        // 初始化气泡ball
        ViewParent parent = iconViewInterface.getIconBall().getParent();
        // The parent is resized only if it is a ViewGroup, while the animators accept any View
        // parent.
        if (parent instanceof ViewGroup) {
            ViewGroup.LayoutParams parentParams = ((ViewGroup) parent).getLayoutParams();
            // Only the LayoutParams fields are set here, back to 44 dp for the parent and 20 dp
            // for the ball; the views use them at their next layout pass.
            parentParams.width = mBubbleSourceSize;
            parentParams.height = mBubbleSourceSize;
        }
        ViewGroup.LayoutParams ballParams = iconViewInterface.getIconBall().getLayoutParams();
        ballParams.width = mBubbleBallSourceSize;
        ballParams.height = mBubbleBallSourceSize;
    }

    @Override
    public boolean isAnimatorRunning() {
        return mIsAnimatorRunning;
    }

    /**
     * The activity is fetched again on every call, so the window manager and screen width follow
     * whatever activity is current at that moment.
     */
    private Activity getCurrentActivity() {
        return YSDKSystem.getInstance().getActivity();
    }

    /**
     * Every updateViewLayout goes through the current activity's WindowManager, so the icon view
     * must have been added to that same window manager.
     */
    private WindowManager getWindowManager() {
        return getCurrentActivity().getWindowManager();
    }
}
