/*
 * An interstitial ad that accepts an event listener and can be shown.
 */
package com.talrator.advertising;

public interface InterstitialAd {
    void setInterstitialAdListener(InterstitialAdListener listener);
    void show();
}
