/*
 * Stand-in for the Mintegral interstitial video (the ad service can't be had): load() succeeds on
 * the main thread; show() plays nothing and reports a shown and completed ad.
 */
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGInterstitialVideoHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String unitId;
    private InterstitialVideoListener listener;

    public MTGInterstitialVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> listener.onVideoLoadSuccess(unitId));
    }

    /**
     * show() never checks that load() ran in this stub, unlike the Mintegral SDK, which reports
     * onShowFail when no video is loaded.
     */
    public void show() {
        main.post(() -> {
            listener.onAdShow();
            listener.onAdClose(true);
        });
    }
}
