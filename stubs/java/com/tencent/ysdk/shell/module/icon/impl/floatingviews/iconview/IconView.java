/*
 * App-store SDK internal (missing): the floating icon (layout com_tencent_ysdk_icon_icon_view): a
 * ball with the game assistant's picture and a red point on the side away from its screen edge;
 * touches go to its touch strategy.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

public class IconView extends FrameLayout implements IconViewInterface {
    private static final int SIZE_DP = 44;
    private static final String[] RED_BY_EDGE = {"com_tencent_ysdk_icon_icon_redr", "com_tencent_ysdk_icon_icon_redl",
            "com_tencent_ysdk_icon_icon_redd", "com_tencent_ysdk_icon_icon_redu"};
    private final IconViewTouchStrategy mTouchStrategy;
    private final View mLayout;
    private final ImageView mBall;
    private IHideIconViewAnimator mHideAnimator;
    private int mEdge;
    private boolean mRed;

    public IconView(Context context, IconViewTouchStrategy touchStrategy) {
        super(context);
        mTouchStrategy = touchStrategy;
        LayoutInflater.from(context).inflate(Res.layout("com_tencent_ysdk_icon_icon_view"), this);
        mLayout = findViewById(Res.id("com_tencent_ysdk_icon_icon_layout"));
        mBall = (ImageView) findViewById(Res.id("com_tencent_ysdk_icon_icon"));
        setLayoutParams(new LayoutParams(getLayoutViewWidth(), getLayoutViewHeight()));
    }

    /** The strategy gets the ball: a click spins it inside this window. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchStrategy.handleTouchEvent(mBall, event);
        return true;
    }

    @Override
    public View getIconView() {
        return this;
    }

    @Override
    public View getIconBall() {
        return mBall;
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator) {
        mHideAnimator = hideIconViewAnimator;
    }

    @Override
    public void updateIconImage(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                mBall.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void updateViewContent(boolean red) {
        mRed = red;
        for (int i = 0; i < RED_BY_EDGE.length; i++) {
            findViewById(Res.id(RED_BY_EDGE[i])).setVisibility(red && i == mEdge ? VISIBLE : GONE);
        }
    }

    @Override
    public void setEdge(int edge) {
        mEdge = edge < 0 || edge >= RED_BY_EDGE.length ? 0 : edge;
        updateViewContent(mRed);
    }

    @Override
    public int getEdge() {
        return mEdge;
    }

    @Override
    public int getLayoutViewWidth() {
        return ViewUtils.dip2px(getContext(), SIZE_DP);
    }

    @Override
    public int getLayoutViewHeight() {
        return ViewUtils.dip2px(getContext(), SIZE_DP);
    }

    @Override
    public void clearViewAnimation() {
        clearAnimation();
        mBall.clearAnimation();
        if (mHideAnimator != null) {
            mHideAnimator.clearAnimator(this);
        }
    }

    /** The idle icon is shown dimmed until it is touched. */
    @Override
    public void startShadowIcon() {
        setAlpha(0.7f);
    }

    @Override
    public void startHideIcon(boolean hide, IconViewInterface iconViewInterface) {
        if (hide && mHideAnimator != null) {
            mHideAnimator.startHideAnimator(iconViewInterface);
        }
    }

    @Override
    public void clearIconLayoutAnimation() {
        mLayout.clearAnimation();
    }

    @Override
    public void onDestroy() {
        clearViewAnimation();
    }

    @Override
    public IconViewTouchStrategy getIconViewTouchStrategy() {
        return mTouchStrategy;
    }

    /** 0: the plain icon (the bubble wrapper has its own modes). */
    @Override
    public int getCurrentIconViewMode() {
        return 0;
    }
}
