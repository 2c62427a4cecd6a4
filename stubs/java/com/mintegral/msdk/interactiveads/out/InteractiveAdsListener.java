package com.mintegral.msdk.interactiveads.out;

/** Stand-in for the Mintegral ad network's interactive ad callbacks (the ad service can't be had). */
public interface InteractiveAdsListener {
    void onInteractivelLoadSuccess(int unitId);
    void onInterActiveMaterialLoadSuccess();
    void onInteractiveLoadFail(String unitId);
    void onInteractiveShowSuccess();
    void onInteractiveShowFail(String errorMessage);
    void onInteractiveClosed();
    void onInteractiveAdClick();
    void onInteractivePlayingComplete(boolean complete);
}
