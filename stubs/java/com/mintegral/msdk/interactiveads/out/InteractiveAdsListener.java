/* Stand-in for the Mintegral ad network's interactive ad callbacks (the ad service can't be had). */
package com.mintegral.msdk.interactiveads.out;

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
