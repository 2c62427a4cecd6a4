/*
 * Abstract base for an ad provider: the three permission checks read the shared Settings
 * singleton, while subclasses supply initialization, per-activity ad instances, teardown and
 * lifecycle handling. initFromApplication is an optional hook that does nothing unless a subclass
 * overrides it.
 */
package com.talrator.advertising;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.talrator.common.Settings;

public abstract class IAdSystem {

    public boolean isInterstitialAllowed() {
        return Settings.Instance.isInterstitialAllowed();
    }

    public boolean isRewardedVideoAllowed() {
        return Settings.Instance.isRewardedVideoAllowed();
    }

    public boolean isBannerAdAllowed() {
        return Settings.Instance.isBannerAdAllowed();
    }

    abstract void initialize(Context context);

    abstract RewardedVideoAd getRewardedVideoAdInstance(Activity activity);

    abstract InterstitialAd getInterstitialAdInstance(Activity activity);

    abstract BannerAd getBannerAdInstance(Activity activity);

    abstract void destroy();

    /**
     * event is an integer code; MyAdSystem forwards only the values 1 to 7 here.
     */
    abstract void onActivityLifeCycle(int event, Context context);

    public void initFromApplication(Application app) {
    }
}
