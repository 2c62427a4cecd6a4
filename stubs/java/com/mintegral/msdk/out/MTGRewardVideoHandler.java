/*
 * Stand-in for the Mintegral rewarded video (the ad service can't be had): load() succeeds on the
 * main thread; show() plays nothing and reports a completed view, after which it must load again.
 */
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            ready = true;
            listener.onVideoLoadSuccess(unitId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String rewardId) {
        main.post(() -> {
            if (!ready) {
                listener.onShowFail("not loaded");
                return;
            }
            ready = false;
            listener.onAdShow();
            // The reward name only echoes rewardId and the amount is always 1 in this stub,
            // whereas the Mintegral SDK reports the reward set up for the unit.
            listener.onAdClose(true, rewardId, 1);
        });
    }
}
