/*
 * Floating debug icon that lives in its own overlay window and can be dragged around the screen.
 * Touch is handled by hand: a press records the finger's position inside the view and on screen
 * and starts a spin, movement beyond 12 pixels from the press drags the window, and release either
 * snaps it to the left edge after a drag or counts as a tap. A tap opens the config view through
 * the manager. The window manager is fetched from DebugViewManager when showing and dropped on
 * close.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

public class DebugIconView extends LinearLayout implements View.OnClickListener {
    private static final String UI_LAYOUT_DEBUG_ICON_VIEW = "com_tencent_ysdk_debug_icon_view";
    private static final String UI_IMAGEVIEW_DEBUG_ICON_IMAGE = "com_tencent_ysdk_debug_icon_image";
    private ImageView mIconView;
    /**
     * Current pointer position on screen, with the status bar height subtracted from y, updated on
     * every touch event.
     */
    private float xInScreen;
    private float yInScreen;
    /**
     * Screen position of the last press, adjusted the same way; drag distance is always measured
     * from this point.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Offset of the press inside this view, so the same spot of the icon stays under the finger
     * while it is dragged.
     */
    private float xInView;
    private float yInView;
    private static int sStatusBarHeight;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private Animation mIconMovingAnim;
    private boolean mHasMoved;
    private static final int MOVEMENT = 12;
    /**
     * Extra upward shift applied to y while dragging.
     */
    private static final int DELTA_MOVEMENT = 60;

    public DebugIconView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_DEBUG_ICON_VIEW), this);
        mIconView = (ImageView) findViewById(Res.id(UI_IMAGEVIEW_DEBUG_ICON_IMAGE));
        mParams = new WindowManager.LayoutParams(1000);
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.START | Gravity.TOP;
        // Not focusable and not touch modal: the overlay never takes key focus, and touches
        // outside it pass to the windows below.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        setOnClickListener(this);
        initIconMovingAnim();
    }

    @Override
    public void onClick(View v) {
        DebugViewManager.getInstance().showDebugConfigView();
    }

    private void initIconMovingAnim() {
        if(mIconMovingAnim == null){
            // Rotates from 359 to 0 degrees around the image centre, so the icon spins
            // counterclockwise once every 800 ms until the animation is cleared on release.
            mIconMovingAnim = new RotateAnimation(
                    359.0f,0.0f, Animation.RELATIVE_TO_SELF,0.5f,
                    Animation.RELATIVE_TO_SELF,0.5f);
            mIconMovingAnim.setInterpolator(new LinearInterpolator());
            mIconMovingAnim.setDuration(800);
            mIconMovingAnim.setRepeatCount(Animation.INFINITE);
        }
    }

    public void showDebugIconView() {
        mWindowManager = DebugViewManager.getInstance().getWindowManager();
        setVisibility(VISIBLE);
        // Adding a view that is already attached fails, so an attached icon only gets its layout
        // refreshed.
        if (getParent() == null) {
            mWindowManager.addView(this, mParams);
        } else {
            mWindowManager.updateViewLayout(this, mParams);
        }

    }

    public void closeDebugIconView() {
        setVisibility(GONE);
        // Nulling the field afterwards makes a second close call skip removeView.
        if (mWindowManager != null) {
            mWindowManager.removeView(this);
        }
        mWindowManager = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        xInScreen = event.getRawX();
        yInScreen = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIconView.startAnimation(mIconMovingAnim);
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a press at raw (500, 800) with a 60-pixel status bar gives a down point
                // of (500, 740). A move to raw (505, 810) differs by 5 and 10, both within 12, so
                // nothing moves. A move to raw (520, 810) differs by 20 in x and starts the drag.
                if(needUpdateViewPosition()) {
                    updateViewPosition();
                    mHasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mIconView.clearAnimation();
                if(mHasMoved){
                    // mHasMoved stays true for the rest of a drag even if the finger comes back
                    // near the press point, so that release still snaps instead of clicking.
                    moveToEdge();
                    mHasMoved = false;
                }else {
                    performClick();
                }
                break;
            default:
                // Other actions, such as a cancel, forget any drag in progress.
                mHasMoved = false;
                break;
        }
        return true;
    }

    private void moveToEdge() {
        // With START gravity, x 0 is the left screen edge; y keeps its dragged value.
        mParams.x = 0;
        mWindowManager.updateViewLayout(this,mParams);
        setAlpha(1f);
    }

    private boolean needUpdateViewPosition() {
        return Math.abs(xInScreen - xDownInScreen) > MOVEMENT
                || Math.abs(yInScreen - yDownInScreen) > MOVEMENT;
    }

    private void updateViewPosition() {
        // Continuing the example with a press at (30, 40) inside the view: x = 520 - 30 = 490 and
        // y = 750 - 40 - 60 = 650.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView) - DELTA_MOVEMENT;
        mWindowManager.updateViewLayout(this, mParams);
    }


    private int getStatusBarHeight() {
        // The height is cached in a static field shared by every instance; if the resource is not
        // found it stays 0 and the lookup repeats on each call.
        if (sStatusBarHeight == 0) {
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                sStatusBarHeight = getResources().getDimensionPixelSize(
                        resourceId);
            }
        }
        return sStatusBarHeight;
    }

}
