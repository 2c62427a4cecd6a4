/* Stand-in for the Mintegral ad network's interstitial video callbacks (the ad service can't be had). */
package com.mintegral.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {
    void onLoadSuccess(String unitId);
    void onVideoLoadSuccess(String unitId);
    void onVideoLoadFail(String errorMessage);
    void onAdShow();
    void onAdClose(boolean isCompleteView);
    void onShowFail(String errorMessage);
    void onVideoAdClicked(String unitId);
}
