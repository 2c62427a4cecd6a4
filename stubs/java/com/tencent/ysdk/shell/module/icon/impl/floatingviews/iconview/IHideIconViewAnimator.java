/* App-store SDK internal (missing): tucks the idle icon half behind its screen edge. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.view.View;

public interface IHideIconViewAnimator {
    void startHideAnimator(IconViewInterface iconView);

    void clearAnimator(View view);
}
