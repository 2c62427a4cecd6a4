/* App-store SDK internal (missing): three seconds after the icon settles, slides it half behind its edge and dims it. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;
import android.view.WindowManager;

public class HideIconViewAnimatorImpl implements IHideIconViewAnimator {
    private static final long HIDE_DELAY_MS = 3000;
    private final WindowManager.LayoutParams mParams;
    private Runnable mPending;

    public HideIconViewAnimatorImpl(WindowManager.LayoutParams params) {
        mParams = params;
    }

    @Override
    public void startHideAnimator(final IconViewInterface iconView) {
        final View view = iconView.getIconView();
        clearAnimator(view);
        mPending = new Runnable() {
            @Override
            public void run() {
                int edge = iconView.getEdge();
                float dx = edge == 0 ? -view.getWidth() / 2f : edge == 1 ? view.getWidth() / 2f : 0;
                float dy = edge == 2 ? -view.getHeight() / 2f : edge == 3 ? view.getHeight() / 2f : 0;
                view.animate().translationX(dx).translationY(dy).alpha(0.5f).setDuration(300).start();
            }
        };
        view.postDelayed(mPending, HIDE_DELAY_MS);
    }

    @Override
    public void clearAnimator(View view) {
        if (mPending != null) {
            view.removeCallbacks(mPending);
            mPending = null;
        }
        view.animate().cancel();
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1f);
    }
}
