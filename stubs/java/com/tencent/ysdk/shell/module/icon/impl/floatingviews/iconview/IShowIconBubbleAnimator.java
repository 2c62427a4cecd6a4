/* App-store SDK internal (missing): grows the icon into a message bubble and back. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

public interface IShowIconBubbleAnimator {
    interface OnShowHideBubbleCallback {
        void onBubbleShowStart();

        void onBubbleStretchOrShrinkStart();

        void onBubbleStretchOrShrinkEnd();

        void onBubbleStretchingOrShrinking(int width);

        void onBubbleShowCompleted();

        void onBubbleHideCompleted();
    }

    void setOnShowHideBubbleCallback(OnShowHideBubbleCallback callback);

    void showBubbleAndMsg(IconViewInterface iconViewInterface, String iconViewMsg);

    void clearAnimator(IconViewInterface iconViewInterface);

    void reset(IconViewInterface iconViewInterface);

    boolean isAnimatorRunning();
}
