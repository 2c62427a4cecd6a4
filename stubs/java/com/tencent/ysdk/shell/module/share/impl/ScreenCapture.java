/* App-store SDK internal (missing): captures the screen through the capturer the game handed in; null without one. */
package com.tencent.ysdk.shell.module.share.impl;

import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

public class ScreenCapture {
    private IScreenImageCapturer mCapturer;

    public void setScreenImageCapturer(IScreenImageCapturer capturer) {
        mCapturer = capturer;
    }

    public Bitmap captureScreen() {
        return mCapturer == null ? null : mCapturer.captureImage();
    }
}
