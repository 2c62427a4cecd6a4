/*
 * A banner ad that can be shown and reports events through an interstitial listener.
 */
package com.talrator.advertising;

public interface BannerAd {
    void show();
    void setBannerAdListener(InterstitialAdListener listener);
}
