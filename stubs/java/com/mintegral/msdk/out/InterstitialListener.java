/* Stand-in for the Mintegral ad network's interstitial callbacks (the ad service can't be had). */
package com.mintegral.msdk.out;

public interface InterstitialListener {
    void onInterstitialLoadSuccess();
    void onInterstitialLoadFail(String errorMessage);
    void onInterstitialShowSuccess();
    void onInterstitialShowFail(String errorMessage);
    void onInterstitialClosed();
    void onInterstitialAdClick();
}
