/* App-store SDK internal (missing): builds the icon's touch strategy over the SDK's context. */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.framework.YSDKSystem;

public class IconViewTouchStrategyFactory {
    public static IconViewTouchStrategy getCommonTouchStrategy(YSDKSystem system, IconViewTouchStrategy.IconViewTouchCallback callback) {
        return new IconViewCommonTouchStrategy(system.getPluginContext(), callback);
    }
}
