/*
 * Stand-in for the Mintegral interactive ad (the ad service can't be had): load() succeeds on the
 * main thread; show() shows nothing and reports a shown, completed and closed ad.
 */
package com.mintegral.msdk.interactiveads.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MTGInteractiveHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InteractiveAdsListener listener;

    public MTGInteractiveHandler(Activity activity, Map<String, Object> properties) {
    }

    public void setInteractiveAdsListener(InteractiveAdsListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            listener.onInteractivelLoadSuccess(0);
            listener.onInterActiveMaterialLoadSuccess();
        });
    }

    /**
     * show() never checks that load() ran in this stub, unlike the Mintegral SDK, which reports
     * onInteractiveShowFail when nothing is loaded.
     */
    public void show() {
        main.post(() -> {
            listener.onInteractiveShowSuccess();
            listener.onInteractivePlayingComplete(true);
            listener.onInteractiveClosed();
        });
    }
}
