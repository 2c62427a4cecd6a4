/* App-store SDK internal (missing): the floating icon as IconManager and the bubble wrapper drive it. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Bitmap;
import android.view.View;

public interface IconViewInterface {
    View getIconView();

    View getIconBall();

    void setHideIconViewAnimator(IHideIconViewAnimator hideIconViewAnimator);

    void updateIconImage(Bitmap bitmap);

    void updateViewContent(boolean red);

    void setEdge(int edge);

    int getEdge();

    int getLayoutViewWidth();

    int getLayoutViewHeight();

    void clearViewAnimation();

    void startShadowIcon();

    void startHideIcon(boolean hide, IconViewInterface iconViewInterface);

    void clearIconLayoutAnimation();

    void onDestroy();

    IconViewTouchStrategy getIconViewTouchStrategy();

    int getCurrentIconViewMode();
}
