/* Stand-in for the Mintegral ad network's rewarded video callbacks (the ad service can't be had). */
package com.mintegral.msdk.out;

public interface RewardVideoListener {
    void onLoadSuccess(String unitId);
    void onVideoLoadSuccess(String unitId);
    void onVideoLoadFail(String errorMessage);
    void onAdShow();
    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);
    void onShowFail(String errorMessage);
    void onVideoAdClicked(String unitId);
}
