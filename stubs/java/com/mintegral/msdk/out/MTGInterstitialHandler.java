/*
 * Stand-in for the Mintegral interstitial (the ad service can't be had): preload() succeeds on the
 * main thread; show() shows nothing and reports a shown and closed ad.
 */
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MTGInterstitialHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialListener listener;

    public MTGInterstitialHandler(Activity activity, Map<String, Object> properties) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        main.post(() -> listener.onInterstitialLoadSuccess());
    }

    /**
     * show() never checks that preload() ran in this stub, unlike the Mintegral SDK, which reports
     * onInterstitialShowFail when nothing is loaded.
     */
    public void show() {
        main.post(() -> {
            listener.onInterstitialShowSuccess();
            listener.onInterstitialClosed();
        });
    }
}
