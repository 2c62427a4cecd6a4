/* App-store SDK public API (missing): the game hands in how to capture its screen (GL games draw outside the view tree). */
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
    Bitmap captureImage();
}
